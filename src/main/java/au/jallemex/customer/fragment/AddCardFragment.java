package au.jallemex.customer.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.AddCustomerBillingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.activity.PaymentDetailsActivity;
import au.jallemex.customer.utils.CustomerUtils;

import com.eway.payment.sdk.data.beans.NVPair;
import com.eway.payment.sdk.data.entities.EncryptItemsResponse;
import com.eway.payment.sdk.presentation.RapidAPI;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Adds a card to the customer's payment methods (PaymentDetailsActivity, fragmentType 4). The card
 * is checked as the gateway screens check it, its number and CVC are encrypted with eWAY as the
 * eWAY screen does, and it is saved with add-customer-billing-info. The saved card goes back to
 * the activity, which returns it to its caller. On the booking wizard's payment page
 * (CustomerPaymentMethodsFragment) the form is the page's and the wizard's Save button saves it.
 */
public class AddCardFragment extends Fragment {

    private EditText ed_card_name, ed_card_number, ed_expiry_month, ed_expiry_year, ed_cvn;
    private TextView tv_error, tv_save;
    private ProgressBar pb_save;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_fragment_add_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ed_card_name = view.findViewById(R.id.ed_card_name);
        ed_card_number = view.findViewById(R.id.ed_card_number);
        ed_expiry_month = view.findViewById(R.id.ed_expiry_month);
        ed_expiry_year = view.findViewById(R.id.ed_expiry_year);
        ed_cvn = view.findViewById(R.id.ed_cvn);
        tv_error = view.findViewById(R.id.tv_error);
        tv_save = view.findViewById(R.id.tv_save);
        pb_save = view.findViewById(R.id.pb_save);

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkCard()) {
                    if (MainApplication.isConnected)
                        saveCard(pb_save, tv_save);
                    else
                        MsgWrapper.MsgNoInternetConnection();
                }
            }
        });
        if (getParentFragment() != null)
            tv_save.setVisibility(View.GONE);
    }

    /**
     * Shows the first failing check's message; true when the card can be saved.
     */
    boolean checkCard() {
        String error = checkData();
        tv_error.setText(error);
        return error.equals("");
    }

    /**
     * The first failing check gives its message; "" when the card can be saved. The number must
     * pass cardNumberValidation, the month be two digits up to 12 and the year two digits.
     */
    private String checkData() {
        if (ed_card_name.getText().toString().trim().length() <= 0)
            return getString(R.string.please_enter_the_cardholder_name);
        if (ed_card_number.getText().toString().length() <= 0)
            return getString(R.string.please_fill_in_card_number);
        if (CustomerUtils.cardNumberValidation(ed_card_number.getText().toString()).equals(""))
            return getString(R.string.card_number_is_invalid);
        String month = ed_expiry_month.getText().toString();
        String year = ed_expiry_year.getText().toString();
        if (!month.matches("[0-9]{2}") || Integer.parseInt(month) > 12 || !year.matches("[0-9]{2}"))
            return getString(R.string.month_and_year_should_be_written_with_2_digits);
        if (ed_cvn.getText().toString().length() < 3)
            return getString(R.string.the_security_code_entered_is_invalid);
        return "";
    }

    /**
     * Off the main thread: encrypts the number and CVC, posts the card with its expiry as Unix
     * seconds (day 3 of the month, as the eWAY screen sends it) and hands a saved card to the
     * activity. A reply without a card shows its message. A guest in the booking wizard has no
     * stored token: the one the contacts step gave is used.
     */
    void saveCard(final ProgressBar pb_save, final TextView tv_save) {
        MsgWrapper.showRingProgress(pb_save, tv_save);
        final String cardName = ed_card_name.getText().toString().trim();
        final String cardNumber = ed_card_number.getText().toString().replace(" ", "");
        final String cvn = ed_cvn.getText().toString();
        final Calendar expiryCal = Calendar.getInstance();
        expiryCal.set(Calendar.YEAR, Integer.parseInt(CustomerUtils.getFullYear(ed_expiry_year.getText().toString())));
        expiryCal.set(Calendar.MONTH, Integer.parseInt(ed_expiry_month.getText().toString()) - 1);
        expiryCal.set(Calendar.DATE, 3);
        final String cardTitle = getString(R.string.personal);
        SharedPreferences pref = requireContext().getSharedPreferences("CUSTOMER_SETTING", 0);
        final String accessToken = pref.getString("access_code", "").equals("") ? CustomerUtils.newBooking.getAccessToken() : pref.getString("access_code", "");
        final int customerId = pref.getInt("customer_id", 0) == 0 ? CustomerUtils.newBooking.getCustomer_id() : pref.getInt("customer_id", 0);
        RapidAPI.setPublicAPIKey(pref.getString("publicAPIKey", ""));
        RapidAPI.setRapidEndpoint("https://api.ewaypayments.com/");
        new Thread(new Runnable() {
            @Override
            public void run() {
                AddCustomerBillingResponse response = null;
                try {
                    List<NVPair> itemList = new ArrayList<NVPair>();
                    itemList.add(new NVPair("Card", cardNumber));
                    itemList.add(new NVPair("CVN", cvn));
                    EncryptItemsResponse encrypted = RapidAPI.encryptValues(itemList).body();
                    if (encrypted != null && encrypted.getErrors() == null)
                        response = RequestWrapper.getAddCustomerBillingInfo(customerId, cardName, encrypted.getItems().get(0).getValue(), encrypted.getItems().get(1).getValue(), expiryCal.getTimeInMillis() / 1000 + "", cardTitle, "", accessToken, "1", CustomerUtils.cardNumberValidation(cardNumber));
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                final AddCustomerBillingResponse saved = response;
                MsgWrapper.dismissRingProgress(pb_save, tv_save);
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_save.setEnabled(true);
                        if (saved != null && saved.getResult() != null && getActivity() instanceof PaymentDetailsActivity)
                            ((PaymentDetailsActivity) getActivity()).onCardAdded(saved);
                        else if (saved != null && saved.getResult() != null && getActivity() instanceof MakeBookingActivity)
                            ((MakeBookingActivity) getActivity()).updatePaymentMethodList(saved);
                        else if (saved != null && saved.getMsg() != null && !saved.getMsg().equals(""))
                            tv_error.setText(saved.getMsg());
                        else
                            tv_error.setText(getString(R.string.add_card_not_saved));
                    }
                });
            }
        }).start();
    }
}
