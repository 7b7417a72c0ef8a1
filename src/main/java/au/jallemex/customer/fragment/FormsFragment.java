package au.jallemex.customer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.CustomerRatingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.adapter.CustomerQuestionsAdapter;
import au.jallemex.customer.interfaces.IOnNextClickListener;
import au.jallemex.customer.interfaces.IOnPrevClickListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

/**
 * The forms page of the booking wizard, shown when the company asks its customers for forms: the
 * questions of the company's customer forms (RequestWrapper.getCustomerForms), each answered by
 * text, picked choices or photos. Next waits until every mandatory question is answered. A photo
 * comes back from the camera through MakeBookingActivity (request 368, with "QuestionsId"). Once
 * the booking is saved, saveAnswers sends the answers and the photos (upload service code 11).
 */
public class FormsFragment extends Fragment implements IOnNextClickListener, IOnPrevClickListener {
    private LinearLayout ll_questions;
    private CustomerQuestionsAdapter questionsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_forms, container, false);
        ll_questions = view.findViewById(R.id.ll_questions);
        return view;
    }

    public void refresh() {
        if (MainApplication.sLastActivity instanceof MakeBookingActivity) {
            ((MakeBookingActivity) MainApplication.sLastActivity).setOnNextClickListener(this);
            ((MakeBookingActivity) MainApplication.sLastActivity).setOnPrevClickListener(this);
        }
        if (questionsAdapter == null) {
            loadQuestions();
        }
    }

    /**
     * The questions for the signed-in customer, or for a guest (no token yet).
     */
    private void loadQuestions() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        SharedPreferences settings = activity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final int customerId = settings.getInt("customer_id", 0);
        final String accessToken = settings.getString("access_code", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CustomerRatingResponse response = RequestWrapper.getCustomerForms(customerId, accessToken, "customer");
                if (response != null && response.getQuestions() != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            questionsAdapter = new CustomerQuestionsAdapter(activity, ll_questions, response.getQuestions());
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 368 && data != null && questionsAdapter != null) {
            questionsAdapter.addPhoto(data.getIntExtra("QuestionsId", 0), data.getStringExtra("file_path_arg"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the answers of the saved booking, from the caller's worker thread, with the customer's
     * id and token that the booking's save returned.
     */
    public void saveAnswers(int bookingId, int customerId, String accessToken) {
        if (questionsAdapter == null) {
            return;
        }
        try {
            RequestWrapper.saveCustomerForms(String.valueOf(bookingId), customerId, accessToken, questionsAdapter.getAnswers());
            questionsAdapter.uploadPhotos(bookingId, customerId, accessToken, true);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onNextClick() {
        if (questionsAdapter == null || !questionsAdapter.isAnswered()) {
            MsgWrapper.showSnackBar(ll_questions, getString(R.string.answer_the_questions));
            return false;
        }
        return true;
    }

    @Override
    public void onNextClick(MakeBookingActivity makeBookingActivity) {
        makeBookingActivity.onNextClick(onNextClick());
    }

    @Override
    public boolean onPrevClick() {
        return true;
    }

    @Override
    public void onPrevClick(MakeBookingActivity makeBookingActivity) {
        makeBookingActivity.onPrevClick(true);
    }
}
