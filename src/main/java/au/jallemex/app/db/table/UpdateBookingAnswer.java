/*
 * Represents an answer to a booking question, which is both stored in its own rows and carried
 * inside a booking's answer list. The static delete method works on the stored rows. getFormIdList
 * and getAnswersByFormId work on the booking's list, which getAnswers fetches by parsing the
 * booking id and loading that booking.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * An answer to a booking question, as stored with the booking or given on a screen.
 */
public class UpdateBookingAnswer extends Table {
    @SerializedName("id")
    private int id;
    @SerializedName("booking_id")
    private int booking_id;
    @SerializedName("question_id")
    private int question_id;
    @SerializedName("question_type")
    private String question_type;
    @SerializedName("answer_text")
    private String answer_text;
    @SerializedName("answers")
    private String answers;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBooking_id() {
        return booking_id;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public String getAnswer_text() {
        return answer_text;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    @Override
    protected String rowKey() {
        // Booking 12 and question 5 give the key "12_5", so each booking has one stored answer per
        // question.
        return booking_id + "_" + question_id;
    }

    public void setBooking(Booking booking) {
        // Only the booking's id is kept; the Booking object itself is not held.
        this.booking_id = booking.getId();
    }

    /**
     * Removes the stored answers of a booking.
     */
    public static void delete(int bookingId) {
        // Every stored answer is read and checked, not just the answers of one booking.
        for (UpdateBookingAnswer answer : all(UpdateBookingAnswer.class))
            if (answer.booking_id == bookingId)
                answer.delete();
    }

    /**
     * The form fields are filled from JSON and are read by the static form methods below.
     */
    @SerializedName("form_id")
    private int form_id;
    @SerializedName("form_name")
    private String form_name;
    @SerializedName("question")
    private String question;
    @SerializedName("answer")
    private String answer;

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
            // contains boxes the int and compares by value, so form ids 3, 7, 3 give [3, 7].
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
        // A bookingId that is not a decimal number makes parseInt throw NumberFormatException. An
        // unknown booking, or one with no answers, gives an empty list.
        Booking booking = Booking.getByID(Integer.parseInt(bookingId));
        if (booking == null || booking.getUpdateBookingAnswers() == null)
            return new ArrayList<>();
        // The booking's own list is returned, and the two callers above only read it.
        return booking.getUpdateBookingAnswers();
    }
}
