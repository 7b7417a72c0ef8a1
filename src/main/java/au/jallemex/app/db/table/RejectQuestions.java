package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A question asked when a booking is rejected.
 */
public class RejectQuestions extends Table {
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
    public static void saveAll(List<RejectQuestions> rows) {
        deleteAll(RejectQuestions.class);
        for (RejectQuestions row : rows)
            row.save();
    }

    public static List<RejectQuestions> getAll() {
        return all(RejectQuestions.class);
    }
}
