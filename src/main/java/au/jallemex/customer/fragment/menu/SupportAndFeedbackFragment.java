/*
 * Builds the support screen from the customer settings. It shows one contact line made of the
 * company email and phone, and a chat row that opens ChatWithOfficeActivity. The tap passes the
 * customer id, access token, mobile, phone, company name and logo, all read from the same
 * preferences through the keys in CustomerSharedPreferenceConstant.
 */
package au.jallemex.customer.fragment.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.customer.activity.chatWithOffice.ChatWithOfficeActivity;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;

import com.rsvp.app.R;

/**
 * Support and feedback: how to reach the company (its email and phone, as stored at sign-in), and
 * the chat with its office.
 */
public class SupportAndFeedbackFragment extends Fragment {

    /**
     * The customer id goes into the fragment arguments, which survive the system recreating the
     * fragment. onCreateView itself takes every value from the preferences.
     */
    public static SupportAndFeedbackFragment newInstance(MenuItemsActivity activity, int customerId) {
        SupportAndFeedbackFragment fragment = new SupportAndFeedbackFragment();
        Bundle args = new Bundle();
        args.putInt("customer_id", customerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_support_feedback, container, false);
        // getActivity is expected to be non-null here because onCreateView only runs while the
        // fragment is attached.
        final SharedPreferences settings = getActivity().getSharedPreferences(CustomerSharedPreferenceConstant.SHARED_PREFERENCE_CUSTOMER_SETTING, Context.MODE_PRIVATE);
        String email = settings.getString(CustomerSharedPreferenceConstant.KEY_CUSTOMER_SETTING_COMPANY_EMAIL, "");
        final String phone = settings.getString(CustomerSharedPreferenceConstant.KEY_CUSTOMER_SETTING_PHONE_1_UPDATED, "");
        ((TextView) view.findViewById(R.id.tv_contact)).setText(getString(R.string.contact_the_company, email, phone));
        view.findViewById(R.id.tv_chat_with_office).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChatWithOfficeActivity.class);
                // Most extras are read when the row is tapped, so a sign-in made after the view
                // was built is picked up. The phone, though, is the value captured when the view
                // was created.
                intent.putExtra("customer_id", settings.getInt(CustomerSharedPreferenceConstant.KEY_CUSTOMER_SETTING_CUSTOMER_ID, 0));
                intent.putExtra("access_token", settings.getString(CustomerSharedPreferenceConstant.KEY_CUSTOMER_SETTING_ACCESS_TOKEN, ""));
                intent.putExtra("mobile", settings.getString(CustomerSharedPreferenceConstant.KEY_CUSTOMER_SETTING_MOBILE_1_UPDATED, ""));
                intent.putExtra("phone", phone);
                intent.putExtra("company_name", settings.getString(CustomerSharedPreferenceConstant.KEY_CUSTOMER_SETTING_COMPANY_NAME, ""));
                intent.putExtra("company_avatar", settings.getString(CustomerSharedPreferenceConstant.KEY_CUSTOMER_SETTING_COMPANY_LOGO, ""));
                startActivity(intent);
            }
        });
        return view;
    }
}
