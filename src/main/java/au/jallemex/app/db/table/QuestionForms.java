/*
 * Stores the server's question forms as local rows keyed by id and picks the questions a screen
 * must ask. getFilteredQuestions walks every stored form and keeps those whose name matches and
 * whose status and service lists allow the booking. It looks up each listed question id through
 * UpdateBookingQuestions and returns the questions in order without repeats.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * A form of booking questions: the questions asked on one screen ("Check in", "Change Status"), for some booking statuses and services (none listed: all).
 */
public class QuestionForms extends Table {
    @SerializedName("id")
    private int id;
    @SerializedName("form_name")
    private String form_name;
    @SerializedName("booking_statuses")
    private ArrayList<String> booking_statuses;
    @SerializedName("service_ids")
    private ArrayList<Integer> service_ids;
    @SerializedName("question_ids")
    private ArrayList<Integer> question_ids;

    public int getId() {
        return id;
    }

    public String getForm_name() {
        return form_name;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }

    public static void saveAll(List<QuestionForms> rows) {
        // Clearing first drops forms absent from the new list.
        deleteAll(QuestionForms.class);
        for (QuestionForms row : rows)
            row.save();
    }

    /**
     * The questions of the forms with this name that apply to the status and to one of the
     * services, each once, in form order.
     */
    public static List<UpdateBookingQuestions> getFilteredQuestions(String formName, String status, ArrayList<Integer> serviceIds) {
        List<UpdateBookingQuestions> questions = new ArrayList<>();
        List<Integer> added = new ArrayList<>();
        for (QuestionForms form : all(QuestionForms.class)) {
            // The name test ignores case; a null formName matches no form.
            if (form.form_name == null || !form.form_name.equalsIgnoreCase(formName))
                continue;
            // An empty or missing status list lets every status through. Otherwise the status must
            // appear in it, ignoring case, so a null status passes no such form.
            if (form.booking_statuses != null && !form.booking_statuses.isEmpty() && !containsIgnoreCase(form.booking_statuses, status))
                continue;
            // A form with services is skipped only when it shares none with the booking. A null or
            // empty serviceIds passes every form. Form services [4, 7] and booking services [7]
            // share 7, so the form counts.
            if (form.service_ids != null && !form.service_ids.isEmpty() && serviceIds != null && !serviceIds.isEmpty()
                    && java.util.Collections.disjoint(form.service_ids, serviceIds))
                continue;
            if (form.question_ids == null)
                continue;
            for (Integer questionId : form.question_ids) {
                UpdateBookingQuestions question = UpdateBookingQuestions.getByID(questionId);
                // Ids with no stored question are skipped. The added list makes a question listed
                // by two forms appear once, where the first form placed it.
                if (question != null && !added.contains(questionId)) {
                    added.add(questionId);
                    questions.add(question);
                }
            }
        }
        return questions;
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String item : list)
            if (item != null && item.equalsIgnoreCase(value))
                return true;
        return false;
    }
}
