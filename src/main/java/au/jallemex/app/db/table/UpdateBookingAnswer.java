package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer given on an update-booking form; it comes with its booking from the server.
 */
public class UpdateBookingAnswer {
    @SerializedName("id")
    private int id;
    @SerializedName("booking_id")
    private int booking_id;
    @SerializedName("form_id")
    private int form_id;
    @SerializedName("form_name")
    private String form_name;
    @SerializedName("question")
    private String question;
    @SerializedName("answer")
    private String answer;

    public int getId() {
        return id;
    }

    public int getBooking_id() {
        return booking_id;
    }

    public int getForm_id() {
        return form_id;
    }

    public String getForm_name() {
        return form_name;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * The ids of the forms answered for the booking, in order of first answer.
     */
    public static List<Integer> getFormIdList(String bookingId) {
        List<Integer> formIds = new ArrayList<>();
        for (UpdateBookingAnswer answer : getAnswers(bookingId)) {
            if (!formIds.contains(answer.form_id))
                formIds.add(answer.form_id);
        }
        return formIds;
    }

    public static List<UpdateBookingAnswer> getAnswersByFormId(int formId, String bookingId) {
        List<UpdateBookingAnswer> answers = new ArrayList<>();
        for (UpdateBookingAnswer answer : getAnswers(bookingId)) {
            if (answer.form_id == formId)
                answers.add(answer);
        }
        return answers;
    }

    private static List<UpdateBookingAnswer> getAnswers(String bookingId) {
        Booking booking = Booking.getByID(Integer.parseInt(bookingId));
        if (booking == null || booking.getUpdateBookingAnswers() == null)
            return new ArrayList<>();
        return booking.getUpdateBookingAnswers();
    }
}
