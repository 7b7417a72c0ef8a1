package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A question the contractor answers when updating a booking.
 */
public class UpdateBookingQuestions extends Table {
    @SerializedName("id")
    private int id;
    @SerializedName("question")
    private String question;

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }

    /**
     * Replaces the stored rows with the server's list.
     */
    public static void saveAll(List<UpdateBookingQuestions> rows) {
        deleteAll(UpdateBookingQuestions.class);
        for (UpdateBookingQuestions row : rows)
            row.save();
    }

    public static List<UpdateBookingQuestions> getAll() {
        return all(UpdateBookingQuestions.class);
    }
}
