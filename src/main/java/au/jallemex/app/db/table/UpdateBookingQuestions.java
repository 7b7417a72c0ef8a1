/*
 * Describes one question asked when a booking is updated, along with its mandatory and photo
 * flags. The server's full list is kept in the local store, keyed by question id. saveAll replaces
 * that stored set, while getAll and getByID read it back.
 */
package au.jallemex.app.db.table;

import java.util.ArrayList;

import com.google.gson.annotations.JsonAdapter;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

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
        // Clearing first drops questions the server no longer sends, and an empty list leaves no
        // questions stored.
        deleteAll(UpdateBookingQuestions.class);
        for (UpdateBookingQuestions row : rows)
            row.save();
    }

    public static List<UpdateBookingQuestions> getAll() {
        return all(UpdateBookingQuestions.class);
    }

    /**
     * Both flags are read through NumberToBooleanAdapter instead of Gson's default boolean
     * handling.
     */
    @SerializedName("mandatory")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean mandatory;
    @SerializedName("require_photos")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean require_photos;
    // Photos given with the answer on the screen, to be uploaded after the answers are sent.
    @SerializedName("answer_attachment")
    private ArrayList<AnswerAttachment> answer_attachment = new ArrayList<>();

    public boolean getMandatory() {
        return mandatory;
    }

    public boolean getRequire_photos() {
        return require_photos;
    }

    public ArrayList<AnswerAttachment> getAnswer_attachment() {
        // The live list is returned, so anything a caller adds stays with this question object.
        return answer_attachment;
    }

    public static UpdateBookingQuestions getByID(int id) {
        return find(UpdateBookingQuestions.class, id);
    }
}
