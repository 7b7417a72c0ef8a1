/*
 * The constructor inflates one row per question into the container and keeps two lists parallel to
 * questions by index: rows (the row views) and photos (the paths taken so far). addPhoto appends
 * to photos when the camera result comes back. isAnswered and getAnswers read the text fields and
 * checkboxes through answer(i), and photo questions count only through photos. uploadPhotos turns
 * every stored path into one upload item for the booking.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.jallemex.app.annca.internal.ui.CameraActivity;
import au.jallemex.app.api.respone.customer.CustomerRatingResponse;
import au.jallemex.app.entities.ImageRequestObjectBookingDetails;
import au.jallemex.app.service.UploadImageService;

import com.rsvp.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of the company's customer forms (the booking wizard's forms page, a booking's
 * rating), one row each in a LinearLayout: a text answer, the options to pick, or photos. A
 * photo is taken with the app's camera, which the host activity opens for request 200 with the
 * question's "QuestionsId" and which hands it back with the photo ("file_path_arg").
 */
public class CustomerQuestionsAdapter {
    private final Activity activity;
    private final List<CustomerRatingResponse.Question> questions;
    /**
     * rows, photos and questions share indexes: entry i of each belongs to question i.
     */
    private final List<View> rows = new ArrayList<>();
    private final List<ArrayList<String>> photos = new ArrayList<>();

    public CustomerQuestionsAdapter(final Activity activity, LinearLayout container, List<CustomerRatingResponse.Question> questions) {
        this.activity = activity;
        this.questions = questions;
        // Clears the container first, so building a new adapter on the same container replaces the
        // old rows.
        container.removeAllViews();
        for (final CustomerRatingResponse.Question question : questions) {
            View row = LayoutInflater.from(activity).inflate(R.layout.customer_item_question, container, false);
            ((TextView) row.findViewById(R.id.tv_question)).setText(question.getQuestion() + (question.isMandatory() ? " *" : ""));
            // The text field is only shown for "text" questions, but answer(i) still reads it for
            // any non-choice type.
            row.findViewById(R.id.ed_answer).setVisibility("text".equals(question.getType()) ? View.VISIBLE : View.GONE);
            // A choice question with null options gets no checkboxes, so its answer is always
            // empty.
            if ("choice".equals(question.getType()) && question.getOptions() != null) {
                for (String option : question.getOptions()) {
                    CheckBox checkBox = new CheckBox(activity);
                    checkBox.setText(option);
                    ((LinearLayout) row.findViewById(R.id.ll_choices)).addView(checkBox);
                }
            }
            TextView tv_add_photo = row.findViewById(R.id.tv_add_photo);
            tv_add_photo.setVisibility("photo".equals(question.getType()) ? View.VISIBLE : View.GONE);
            // The label starts at a count of 0 and is updated by addPhoto.
            tv_add_photo.setText(activity.getString(R.string.question_add_photo, 0));
            tv_add_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CameraActivity.class);
                    // The question id goes to the camera, which returns it with the photo path for
                    // addPhoto.
                    intent.putExtra("QuestionsId", question.getId());
                    activity.startActivityForResult(intent, 200);
                }
            });
            rows.add(row);
            // One empty photo list per question, added even for non-photo questions, to keep the
            // indexes aligned.
            photos.add(new ArrayList<String>());
            container.addView(row);
        }
    }

    /**
     * A photo the camera took for the question.
     */
    public void addPhoto(int questionId, String path) {
        // Every question with a matching id gets the photo. An unknown id or a null path changes
        // nothing.
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getId() == questionId && path != null) {
                photos.get(i).add(path);
                ((TextView) rows.get(i).findViewById(R.id.tv_add_photo)).setText(activity.getString(R.string.question_add_photo, photos.get(i).size()));
            }
        }
    }

    /**
     * The text typed, or the options picked joined by ", ". Photos are not part of it.
     */
    private String answer(int i) {
        if ("choice".equals(questions.get(i).getType())) {
            LinearLayout choices = rows.get(i).findViewById(R.id.ll_choices);
            StringBuilder picked = new StringBuilder();
            for (int j = 0; j < choices.getChildCount(); j++) {
                CheckBox checkBox = (CheckBox) choices.getChildAt(j);
                if (checkBox.isChecked())
                    picked.append(picked.length() > 0 ? ", " : "").append(checkBox.getText());
            }
            return picked.toString();
        }
        // Surrounding whitespace is trimmed, so an answer of only spaces counts as empty.
        return ((EditText) rows.get(i).findViewById(R.id.ed_answer)).getText().toString().trim();
    }

    /**
     * True when every mandatory question has its answer (a photo question: a photo).
     */
    public boolean isAnswered() {
        for (int i = 0; i < questions.size(); i++) {
            // Photo questions count as answered once they hold a photo; all others once their
            // answer is non-empty.
            boolean answered = "photo".equals(questions.get(i).getType()) ? !photos.get(i).isEmpty() : !answer(i).isEmpty();
            if (questions.get(i).isMandatory() && !answered)
                return false;
        }
        // Also true when there are no questions.
        return true;
    }

    /**
     * The answers given, e.g. [{"question_id":31,"answer":"Key under the mat"}].
     */
    public JSONArray getAnswers() throws JSONException {
        JSONArray answers = new JSONArray();
        for (int i = 0; i < questions.size(); i++) {
            // Photo questions and empty answers are left out, so the array can be shorter than the
            // question list, or empty.
            if (!"photo".equals(questions.get(i).getType()) && !answer(i).isEmpty()) {
                JSONObject answer = new JSONObject();
                answer.put("question_id", questions.get(i).getId());
                answer.put("answer", answer(i));
                answers.put(answer);
            }
        }
        return answers;
    }

    /**
     * Sends the photos taken for the booking's questions through the upload service (code 11).
     */
    public void uploadPhotos(int bookingId, int customerId, String accessToken, boolean fromMakeBooking) {
        ArrayList<ImageRequestObjectBookingDetails> images = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            // Each path becomes one upload item tagged with its question's id; questions with no
            // photos add nothing.
            for (String path : photos.get(i)) {
                ImageRequestObjectBookingDetails image = new ImageRequestObjectBookingDetails();
                image.setBookingId(String.valueOf(bookingId));
                image.setQuestion_id(String.valueOf(questions.get(i).getId()));
                image.setImageFile(path);
                images.add(image);
            }
        }
        // With no photos taken, no service is started.
        if (!images.isEmpty()) {
            Intent intent = new Intent(activity, UploadImageService.class);
            intent.putExtra("imgList", images);
            intent.putExtra("bookingID", bookingId);
            intent.putExtra("access_token", accessToken);
            intent.putExtra("customer_id", customerId);
            intent.putExtra("from_make_booking", fromMakeBooking);
            intent.putExtra("UploadImageLocation", 11);
            activity.startService(intent);
        }
    }
}
