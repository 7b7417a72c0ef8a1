/*
 * Binds each question to an EditText and, on every edit, rebuilds the host's answer records: a map
 * keyed by question id, a list mirroring that map, and the ids of mandatory questions still
 * unanswered. The host is chosen at runtime: a ChangeStatusBookingDetailsDialog passed as host, or
 * otherwise the context, which must then be a StartJobBookingDetailsActivity. answers() and
 * saveAnswer pick the host by the same test, so both always touch one set of collections.
 */
package au.jallemex.app.adapter.bookingdetails;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.activity.bookingDetails.StartJobBookingDetailsActivity;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.app.db.table.UpdateBookingQuestions;
import au.jallemex.app.dialog.bookingdetailsdialogs.ChangeStatusBookingDetailsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The booking questions of a screen, each with its answer box. An answer is kept in the host's
 * answers (the change-status dialog, or the start-job screen of the photo step); a mandatory
 * question is required until it has an answer.
 */
public class UpdateBookingQuestionsAdapter extends RecyclerView.Adapter<UpdateBookingQuestionsAdapter.ViewHolder> {
    private final Context context;
    private final Object host;
    private final List<UpdateBookingQuestions> questions;

    public UpdateBookingQuestionsAdapter(Context context, Object host, List<UpdateBookingQuestions> questions) {
        this.context = context;
        this.host = host;
        this.questions = questions;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_update_booking_question, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final UpdateBookingQuestions question = questions.get(position);
        // Mandatory questions get a trailing " *"; for example, a mandatory "Gate code?" shows as
        // "Gate code? *".
        holder.tv_question.setText(question.getQuestion() + (question.getMandatory() ? " *" : ""));
        UpdateBookingAnswer answer = answers().get(question.getId());
        // The old watcher is removed before setText because it is bound to the question this
        // holder showed last; restoring this question's answer would otherwise be saved under that
        // other question's id.
        if (holder.watcher != null)
            holder.et_answer.removeTextChangedListener(holder.watcher);
        // With no stored answer the box is emptied, so a recycled row does not carry text over
        // from another question.
        holder.et_answer.setText(answer != null ? answer.getAnswers() : "");
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                saveAnswer(question, s.toString());
            }
        };
        holder.et_answer.addTextChangedListener(holder.watcher);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    /**
     * Any host other than the dialog falls through to casting the context, which throws
     * ClassCastException if the context is not a StartJobBookingDetailsActivity.
     */
    private HashMap<Integer, UpdateBookingAnswer> answers() {
        if (host instanceof ChangeStatusBookingDetailsDialog)
            return ((ChangeStatusBookingDetailsDialog) host).updateBookingAnswerHashMap;
        return ((StartJobBookingDetailsActivity) context).updateBookingAnswerHashMap;
    }

    private void saveAnswer(UpdateBookingQuestions question, String text) {
        List<UpdateBookingAnswer> answerList;
        ArrayList<String> mandatoryQuestions;
        if (host instanceof ChangeStatusBookingDetailsDialog) {
            answerList = ((ChangeStatusBookingDetailsDialog) host).updateBookingAnswerList;
            mandatoryQuestions = ((ChangeStatusBookingDetailsDialog) host).mandatoryQuestions;
        } else {
            answerList = ((StartJobBookingDetailsActivity) context).updateBookingAnswerList;
            mandatoryQuestions = ((StartJobBookingDetailsActivity) context).mandatoryQuestions;
        }
        // Each edit creates a fresh answer, always of type text, and replaces the map entry for
        // the question id, so the map holds one answer per question.
        UpdateBookingAnswer answer = new UpdateBookingAnswer();
        answer.setQuestion_id(question.getId());
        answer.setQuestion_type("text");
        answer.setAnswers(text);
        answers().put(question.getId(), answer);
        // The list is cleared and refilled from the map's values, so it matches the map entry for
        // entry, in HashMap order rather than question order.
        answerList.clear();
        answerList.addAll(answers().values());
        // Ids are kept as strings, and removing first means an edit never adds a second copy. For
        // example, mandatory question 7 typed as "  " trims to empty and "7" is put back; typed as
        // "Yes", it stays removed.
        mandatoryQuestions.remove(question.getId() + "");
        if (question.getMandatory() && text.trim().isEmpty())
            mandatoryQuestions.add(question.getId() + "");
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_question;
        EditText et_answer;
        TextWatcher watcher;

        ViewHolder(View itemView) {
            super(itemView);
            tv_question = itemView.findViewById(R.id.tv_question);
            et_answer = itemView.findViewById(R.id.et_answer);
        }
    }
}
