/*
 * Stores reject questions as local rows keyed by id, each with its text and the kind of answer it
 * takes. saveAll replaces the whole set, and the two lookups by id read one row and return its
 * kind or its text.
 */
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
        // Clearing first drops questions absent from the new list.
        deleteAll(RejectQuestions.class);
        for (RejectQuestions row : rows)
            row.save();
    }

    public static List<RejectQuestions> getAll() {
        return all(RejectQuestions.class);
    }

    public enum RejectQuestionsType {
        text, multiple
    }

    @SerializedName("type")
    private RejectQuestionsType type;

    public RejectQuestionsType getType() {
        return type;
    }

    /**
     * The kind of answer the question takes.
     */
    public static RejectQuestionsType getRejectedQuestionsTypeByQuestionsID(int questionId) {
        RejectQuestions question = find(RejectQuestions.class, questionId);
        // Null when no question is stored under the id.
        return question == null ? null : question.type;
    }

    public static String getListRejectedQuestionsByQuestionsID(int questionId) {
        RejectQuestions question = find(RejectQuestions.class, questionId);
        // Returns an empty string, not null, for an id that is not stored; a stored row without
        // text still gives null.
        return question == null ? "" : question.question;
    }
}
