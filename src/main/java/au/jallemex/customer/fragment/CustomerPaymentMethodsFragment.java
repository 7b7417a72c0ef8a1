/*
 * Lists the stored payment methods as radio buttons and, on Next, stores the checked one on
 * CustomerUtils.newBooking. Each button's view id is set to its method's id, so the group's
 * checked id is the method id itself. refresh registers this page for Next, Prev and back, asks
 * the activity to fetch the methods again and redraws; the activity calls updatePaymentMethodList,
 * deletePaymentMethodList or selectedPaymentMethodList when the list changes. The card form lives
 * in the fl_add_card child container: openPaymentMethods puts it there, and
 * checkNewCreditCardData, addNewCreditCard and closeNewCreditCard expect it to be there.
 */
package au.jallemex.customer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.jallemex.app.api.respone.customer.CustomerAddBillingInfoDataResponse;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethod;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.dialog.AddNewPaymentMethodsDialog;
import au.jallemex.customer.interfaces.IOnBackPressedFragment;
import au.jallemex.customer.interfaces.IOnNextClickListener;
import au.jallemex.customer.interfaces.IOnPrevClickListener;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.snackbar.Snackbar;
import com.rsvp.app.R;

import java.io.Serializable;

/**
 * The payment-method page of the booking wizard: the customer's stored methods
 * (MakeBookingActivity.newBookingPaymentMethods), one to choose; the chosen id goes with the
 * booking. "Add a payment method" opens AddNewPaymentMethodsDialog; a credit card is added with
 * AddCardFragment's form on this page, saved by the activity's Save button.
 */
public class CustomerPaymentMethodsFragment extends Fragment implements IOnNextClickListener, IOnPrevClickListener,
        IOnBackPressedFragment {
    private RadioGroup rg_payment_methods;
    private TextView tv_no_payment_methods;

    public static CustomerPaymentMethodsFragment newInstance(Context context) {
        return new CustomerPaymentMethodsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_payment_methods, container, false);
        rg_payment_methods = view.findViewById(R.id.rg_payment_methods);
        tv_no_payment_methods = view.findViewById(R.id.tv_no_payment_methods);
        view.findViewById(R.id.tv_add_payment_method).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is given the wizard activity; this cast expects the page to be inside
                // MakeBookingActivity.
                AddNewPaymentMethodsDialog.newInstance((MakeBookingActivity) getActivity()).show(getActivity().getSupportFragmentManager(), "AddNewPaymentMethodsDialog");
            }
        });
        return view;
    }

    public void refresh() {
        if (MainApplication.sLastActivity instanceof MakeBookingActivity) {
            ((MakeBookingActivity) MainApplication.sLastActivity).setOnNextClickListener(this);
            ((MakeBookingActivity) MainApplication.sLastActivity).setOnPrevClickListener(this);
            ((MakeBookingActivity) MainApplication.sLastActivity).setOnBackPressedFragment(this);
            // Fetched again here: a guest has a token only since the contacts step.
            ((MakeBookingActivity) MainApplication.sLastActivity).getPaymentMethod(true);
        }
        updatePaymentMethodList();
    }

    /**
     * Redraws the list from the activity's methods, the default (or the one chosen before)
     * checked.
     */
    public void updatePaymentMethodList() {
        // Nothing is drawn before the view exists or outside the wizard.
        if (rg_payment_methods == null || !(getActivity() instanceof MakeBookingActivity)) {
            return;
        }
        // All buttons are removed first, so a redraw does not duplicate them.
        rg_payment_methods.removeAllViews();
        for (Serializable method : ((MakeBookingActivity) getActivity()).newBookingPaymentMethods) {
            int id;
            String cardNumber;
            boolean isDefault = false;
            // A stored method carries a default flag; a card added through the billing-info
            // response has a masked number and is never the default.
            if (method instanceof CustomerPaymentMethod) {
                id = ((CustomerPaymentMethod) method).getId();
                cardNumber = ((CustomerPaymentMethod) method).getCard_number();
                isDefault = ((CustomerPaymentMethod) method).isIs_default();
            } else {
                id = ((CustomerAddBillingInfoDataResponse) method).getId();
                cardNumber = ((CustomerAddBillingInfoDataResponse) method).getMaskedCard();
            }
            RadioButton radioButton = new RadioButton(getActivity());
            // A method with id 17 becomes button 17; checking it makes Next store 17 as the
            // payment method id.
            radioButton.setId(id);
            radioButton.setText(cardNumber);
            rg_payment_methods.addView(radioButton);
            // Checked when it is the chosen id, or when none is chosen (0) and it is the default;
            // RadioGroup keeps one button checked, so a later match wins.
            if (id == CustomerUtils.newBooking.getPayment_method_id() || (CustomerUtils.newBooking.getPayment_method_id() == 0 && isDefault)) {
                rg_payment_methods.check(id);
            }
        }
        // The empty message shows only when no button was added.
        tv_no_payment_methods.setVisibility(rg_payment_methods.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public void deletePaymentMethodList(int id) {
        // Deleting the chosen method clears the choice to 0, so the redraw falls back to the
        // default.
        if (CustomerUtils.newBooking.getPayment_method_id() == id) {
            CustomerUtils.newBooking.setPayment_method_id(0);
        }
        updatePaymentMethodList();
    }

    public void selectedPaymentMethodList() {
        updatePaymentMethodList();
    }

    /**
     * Shows the card form (a credit card is the only kind offered).
     */
    public void openPaymentMethods(int selectedMethods) {
        // replace keeps at most one form in the container, and commitNow attaches it at once so
        // the lookups below find it.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_add_card, new AddCardFragment()).commitNow();
    }

    /**
     * The card form's checks; its message shows on the form.
     */
    public boolean checkNewCreditCardData() {
        // Returns the form's own check; it expects the form to be open.
        return ((AddCardFragment) getChildFragmentManager().findFragmentById(R.id.fl_add_card)).checkCard();
    }

    /**
     * Saves the form's card; the saved card comes back through
     * MakeBookingActivity.updatePaymentMethodList.
     */
    public void addNewCreditCard(ProgressBar pb_save, TextView tv_save_payment_method) {
        ((AddCardFragment) getChildFragmentManager().findFragmentById(R.id.fl_add_card)).saveCard(pb_save, tv_save_payment_method);
    }

    /**
     * The card is saved: its form closes.
     */
    public void closeNewCreditCard() {
        // Removes the form so the container is empty until the next open.
        getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentById(R.id.fl_add_card)).commitNow();
    }

    @Override
    public boolean onNextClick() {
        // -1 is RadioGroup's value for nothing checked.
        if (rg_payment_methods.getCheckedRadioButtonId() == -1) {
            Snackbar.make(rg_payment_methods, R.string.select_payment_method, Snackbar.LENGTH_SHORT).show();
            return false;
        }
        CustomerUtils.newBooking.setPayment_method_id(rg_payment_methods.getCheckedRadioButtonId());
        return true;
    }

    @Override
    public void onNextClick(MakeBookingActivity makeBookingActivity) {
        makeBookingActivity.onNextClick(onNextClick());
    }

    @Override
    public boolean onPrevClick() {
        // Prev is always allowed from this page.
        return true;
    }

    @Override
    public void onPrevClick(MakeBookingActivity makeBookingActivity) {
        makeBookingActivity.onPrevClick(true);
    }

    @Override
    public void onBackPressedFragment() {
        // The back key acts like Prev when the page is inside the wizard.
        if (getActivity() instanceof MakeBookingActivity) {
            ((MakeBookingActivity) getActivity()).onPrevClick(true);
        }
    }
}
