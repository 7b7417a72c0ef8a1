/*
 * Stores answers given to reject questions as local rows keyed by answer id, each tied to a
 * booking and a question. getAllRejectedAnswersByBookingID reads every stored answer and keeps
 * those of one booking.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer the customer gave to a question when rejecting a booking.
 */
public class RejectedAnswers extends Table {
    @SerializedName("id")
    private int id;
    @SerializedName("booking_id")
    private int booking_id;
    @SerializedName("question_id")
    private int question_id;
    @SerializedName("answers")
    private String answers;
    @SerializedName("others")
    private String others;

    public int getId() {
        return id;
    }

    public int getBooking_id() {
        return booking_id;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public String getAnswers() {
        return answers;
    }

    public String getOthers() {
        return others;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }

    public static List<RejectedAnswers> getAllRejectedAnswersByBookingID(int bookingId) {
        List<RejectedAnswers> answers = new ArrayList<>();
        // Reads and parses every stored answer on each call. The result is an empty list, not
        // null, when none matches the booking.
        for (RejectedAnswers answer : all(RejectedAnswers.class)) {
            if (answer.booking_id == bookingId)
                answers.add(answer);
        }
        return answers;
    }
}
