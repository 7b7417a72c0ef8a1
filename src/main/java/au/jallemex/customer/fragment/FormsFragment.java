package au.jallemex.customer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.interfaces.IOnNextClickListener;
import au.jallemex.customer.interfaces.IOnPrevClickListener;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

/**
 * The forms page of the booking wizard, shown when the company asks its customers for forms: one
 * answer, kept with the booking as its instructions note. Answers picked on another screen come
 * back through onActivityResult (request 368).
 */
public class FormsFragment extends Fragment implements IOnNextClickListener, IOnPrevClickListener {
    private EditText ed_form_answer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_forms, container, false);
        ed_form_answer = view.findViewById(R.id.ed_form_answer);
        return view;
    }

    public void refresh() {
        if (MainApplication.sLastActivity instanceof MakeBookingActivity) {
            ((MakeBookingActivity) MainApplication.sLastActivity).setOnNextClickListener(this);
            ((MakeBookingActivity) MainApplication.sLastActivity).setOnPrevClickListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 368 && data != null && data.getStringExtra("answer") != null) {
            ed_form_answer.setText(data.getStringExtra("answer"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onNextClick() {
        CustomerUtils.newBooking.setInstructions_note(ed_form_answer.getText().toString());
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
