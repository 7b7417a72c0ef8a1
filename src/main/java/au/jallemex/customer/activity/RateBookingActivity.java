/*
 * Loads what a booking is rated on in the background, then builds one name label and one five-star
 * bar per tag into ll_rating_tags and hands the questions to CustomerQuestionsAdapter, which owns
 * their views and answers. Save does nothing until that load has set rate. It then requires every
 * question answered, reads the bars back by position, and posts ratings, comment and answers on a
 * new thread. Only after the server reports success does it upload the question photos and close
 * with RESULT_OK. Camera results are routed to the adapter by question id.
 */
package au.jallemex.customer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.customer.CustomerRatingResponse;
import au.jallemex.app.models.RatingObject;
import au.jallemex.customer.adapter.CustomerQuestionsAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rating of a completed booking (extra "booking_id"), offered by the customer's booking
 * details: what the company rates a booking on (RequestWrapper.getCustomerRate: tags given 1 to 5
 * stars, and questions), and a comment, saved with saveCustomerRate. The photo answers then go
 * through the upload service (code 11), whose notification leads back to the booking.
 */
public class RateBookingActivity extends CustomerBaseActivity {
    private LinearLayout ll_rating_tags;
    /**
     * Stays null until the load succeeds; it is set on the UI thread in the same step that creates
     * questionsAdapter, so a non-null rate means the adapter exists too.
     */
    private CustomerRatingResponse rate;
    private CustomerQuestionsAdapter questionsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_rate_booking);
        ll_rating_tags = findViewById(R.id.ll_rating_tags);
        final LinearLayout ll_questions = findViewById(R.id.ll_questions);
        final EditText ed_comment = findViewById(R.id.ed_comment);
        // Missing settings or extras fall back to an empty token and to 0 for the customer and
        // booking ids, which are still sent to the server.
        SharedPreferences settings = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String accessToken = settings.getString("access_code", "");
        final int customerId = settings.getInt("customer_id", 0);
        final int bookingId = getIntent().getIntExtra("booking_id", 0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final CustomerRatingResponse response = RequestWrapper.getCustomerRate(bookingId, customerId, accessToken);
                // Both lists must be present to build the screen; if either is missing and there
                // is no message, nothing is shown and rate stays null, so Save does nothing.
                if (response != null && response.getRating_tags() != null && response.getQuestions() != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned here, on the UI thread, so the click handler never sees
                            // rate set before the tag views and the adapter exist.
                            rate = response;
                            for (CustomerRatingResponse.RatingTag tag : rate.getRating_tags()) {
                                TextView name = new TextView(RateBookingActivity.this);
                                name.setText(tag.getTag_name());
                                ll_rating_tags.addView(name);
                                RatingBar ratingBar = new RatingBar(RateBookingActivity.this);
                                ratingBar.setNumStars(5);
                                // Whole steps keep each rating between 0 and 5 stars; an untouched
                                // bar reads 0.
                                ratingBar.setStepSize(1);
                                ratingBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                ll_rating_tags.addView(ratingBar);
                            }
                            questionsAdapter = new CustomerQuestionsAdapter(RateBookingActivity.this, ll_questions, rate.getQuestions());
                        }
                    });
                } else if (response != null && response.getMsg() != null) {
                    MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), response.getMsg());
                }
            }
        }).start();

        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards a tap that comes before the load finished or after it failed.
                if (rate == null) {
                    return;
                }
                if (!questionsAdapter.isAnswered()) {
                    MsgWrapper.showSnackBar(v, getString(R.string.answer_the_questions));
                    return;
                }
                // The stars follow each tag's name: tag i's bar is the row at 2 * i + 1.
                final List<RatingObject> ratings = new ArrayList<>();
                for (int i = 0; i < rate.getRating_tags().size(); i++) {
                    // For three tags, bars are read at children 1, 3 and 5; adding any other view
                    // to ll_rating_tags would shift these indexes.
                    ratings.add(new RatingObject(rate.getRating_tags().get(i).getTag_id(), ((RatingBar) ll_rating_tags.getChildAt(2 * i + 1)).getRating()));
                }
                // Read on the UI thread before the worker starts, since views must not be touched
                // from the worker thread.
                final String comment = ed_comment.getText().toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MsgTypeResponse response = RequestWrapper.saveCustomerRate(ratings, bookingId, rate.getContractor_id(), customerId, comment, accessToken, questionsAdapter.getAnswers());
                            if (response != null && response.getType() == Utils.MessageType.success) {
                                // Photos go up only after the rating was saved, and before the
                                // screen closes; this runs on the worker thread.
                                questionsAdapter.uploadPhotos(bookingId, customerId, accessToken, false);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                });
                            } else if (response != null) {
                                MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), response.getMsg());
                            } else {
                                // A null response gets the generic server error instead of a
                                // message.
                                MsgWrapper.MsgWrongFromServer();
                            }
                        } catch (Exception e) {
                            // Any exception in the save or the upload is recorded to Crashlytics
                            // and the screen stays open.
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * A photo from the camera (request 200) for the question named by "QuestionsId".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing question id or path arrives as 0 or null; the adapter must exist, which it
        // does only after a successful load.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null && questionsAdapter != null) {
            questionsAdapter.addPhoto(data.getIntExtra("QuestionsId", 0), data.getStringExtra("file_path_arg"));
        }
    }
}
