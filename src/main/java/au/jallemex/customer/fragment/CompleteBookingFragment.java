/*
 * Final booking screen: shows the booking number and confirmation email from static state in
 * MakeBookingActivity and CustomerUtils.newBooking, and offers resending the confirmation, reading
 * the FAQ, making another booking or going to the booking. setData reads that shared state on each
 * call; refresh first calls CustomerUtils.resetCompleteBooking and then redraws. The email resend
 * runs its request on a new thread and returns to the UI thread through
 * MainApplication.sLastActivity. onResume hides MakeBookingActivity's navigation arrows when that
 * activity hosts the fragment.
 */
package au.jallemex.customer.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.AllCategoriesActivity;
import au.jallemex.customer.activity.FAQActivity;
import au.jallemex.customer.activity.LoginWithBookingNumber;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.customer.activity.SearchAddressOnMapActivity;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

public class CompleteBookingFragment extends Fragment {

    /**
     * Root view kept from onCreateView so setData can find views again on refresh; it also anchors
     * the snackbars from the email request.
     */
    View viewLayout;
    /**
     * Booking email captured in setData and used to prefill the resend dialog; it may be null, in
     * which case the field starts empty.
     */
    String email;

    public CompleteBookingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewLayout = inflater.inflate(R.layout.customer_fragment_complete_booking, container, false);
        return viewLayout;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setData();
    }

    /**
     * Can run more than once through refresh. Each run finds the views again and sets new click
     * listeners, which replace the earlier ones.
     */
    private void setData() {
        TextView tvBookingNum = viewLayout.findViewById(R.id.tv_booking_num);
        TextView tvEmail = viewLayout.findViewById(R.id.tv_email);
        final TextView tvSendAnotherEmail = viewLayout.findViewById(R.id.tv_send_another_email);
        final TextView tvReadFaq = viewLayout.findViewById(R.id.tv_readFAQ);
        final TextView btnGoToMyBooking = viewLayout.findViewById(R.id.btn_go_to_my_booking);
        final TextView btnMakeAnotherBooking = viewLayout.findViewById(R.id.btn_make_another_booking);
        TextView tvBookingConfirmation=viewLayout.findViewById(R.id.tv_booking_confirmation);
        tvBookingNum.setText(MakeBookingActivity.bokNo);
        email = CustomerUtils.newBooking.getEmail1();
        // A non-blank email shows the address and the confirmation line, and the link offers
        // sending to another email. A null or whitespace-only email, such as "  ", which trims to
        // empty, hides both, and the link offers sending a confirmation email instead.
        if(CustomerUtils.newBooking.getEmail1()!=null && !CustomerUtils.newBooking.getEmail1().trim().isEmpty()) {
            tvEmail.setVisibility(View.VISIBLE);
            tvBookingConfirmation.setVisibility(View.VISIBLE);
            tvSendAnotherEmail.setText(getString(R.string.send_to_another_email));
            tvEmail.setText(CustomerUtils.newBooking.getEmail1());
        }else {
            tvEmail.setVisibility(View.GONE);
            tvBookingConfirmation.setVisibility(View.GONE);
            tvSendAnotherEmail.setText(getString(R.string.send_confirmation_email));
        }
        tvSendAnotherEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBookingConfirmationAsEmail();
            }
        });

        tvReadFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainApplication.sLastActivity, FAQActivity.class);
                // The FAQ screen gets its customer id from CustomerUtils.response, which has to be
                // set before this tap.
                intent.putExtra("customer_id", CustomerUtils.response.getCustomerId());
                startActivity(intent);
            }
        });

        btnMakeAnotherBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeAnotherBooking();
            }
        });

        btnGoToMyBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The email is read before resetCompleteBookingWithCustomer runs, so the value
                    // passed on is this booking's, whatever the reset does to the shared state.
                    String email = CustomerUtils.newBooking.getEmail1();
                    CustomerUtils.resetCompleteBookingWithCustomer();
                    // Logged in with an account: the menu screen opens with CLEAR_TOP, dropping
                    // any activities above an existing instance of it. Otherwise the
                    // booking-number login opens with this booking's number and email.
                    if (CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(MainApplication.getContext())) {
                        Intent intent = new Intent(getActivity(), MenuItemsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginWithBookingNumber.class);
                        // Above API level M, NEW_TASK with CLEAR_TASK replaces the whole back
                        // stack. On M and below those flags are not set; instead finishAffinity on
                        // the last activity closes the current task after the start.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                        intent.putExtra("bokNo", MakeBookingActivity.bokNo);
                        intent.putExtra("email", email);
                        if (getActivity() != null)
                            getActivity().startActivity(intent);
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
                            MainApplication.sLastActivity.finishAffinity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Needs a connection and a chosen street that is not the enter_location placeholder text. It
     * then zeroes the booking's start time and opens the category list with isAddEdit 0. A missing
     * or placeholder street shows the unknown-place dialog, and being offline shows the
     * no-connection message.
     */
    public void makeAnotherBooking() {
        if (MainApplication.isConnected) {
            if (MakeBookingActivity.street != null && !MakeBookingActivity.street.equalsIgnoreCase(getString(R.string.enter_location))) {
                CustomerUtils.newBooking.setStartTime(0L);
                Intent intent = new Intent(MainApplication.sLastActivity, AllCategoriesActivity.class);
                intent.putExtra("isAddEdit", 0);
                startActivity(intent);
            } else
                showUnknownPlaceDialog();
        } else {
            MsgWrapper.MsgNoInternetConnection();
        }
    }

    /**
     * Built on the UI thread through the last activity and skipped when that is null. The dialog
     * cannot be cancelled, so the user must choose: Dismiss finishes the last activity, and View
     * area opens the map address search if still online.
     */
    private void showUnknownPlaceDialog() {
        try {
            if(MainApplication.sLastActivity!=null){
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity);
                        builder.setTitle(MainApplication.sLastActivity.getString(R.string.apologies));
                        builder.setMessage(MainApplication.sLastActivity.getString(R.string.apologies_msg));
                        builder.setPositiveButton(MainApplication.sLastActivity.getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MainApplication.sLastActivity.finish();
                            }
                        });
                        builder.setNegativeButton(MainApplication.sLastActivity.getResources().getString(R.string.view_area), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (MainApplication.isConnected) {
                                    Intent intent = new Intent(MainApplication.sLastActivity, SearchAddressOnMapActivity.class);
                                    intent.putExtra("isAddEdit", 0);
                                    startActivity(intent);
                                } else {
                                    MsgWrapper.MsgInternetIsOfflinePayments();
                                }
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();
                    }
                });

            }

        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Reuses the reset-password dialog layout with a new title, prefills the booking email, checks
     * the entry and sends the confirmation for MakeBookingActivity.booking_id. Exceptions while
     * building the dialog are reported to Crashlytics, and no dialog is shown then.
     */
    private void sendBookingConfirmationAsEmail() {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = View.inflate(getActivity(), R.layout.customer_dialog_reset_password, null);

            final TextInputLayout tin_current_email = view.findViewById(R.id.tin_current_email);
            final EditText ed_current_email = view.findViewById(R.id.ed_current_email);

            final TextView tv_save = view.findViewById(R.id.tv_save);
            TextView tvCancel = view.findViewById(R.id.tv_cancel);
            TextView tvTitle=view.findViewById(R.id.tv_title);
            final ProgressBar pb_loading = view.findViewById(R.id.pb_loading);

            final AlertDialog dialog = builder.create();
            dialog.setView(view);
            tvTitle.setText(MainApplication.sLastActivity.getString(R.string.booking_confirmation_as_email));
            if(email!=null){
                ed_current_email.setText(email);
            }

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomerUtils.hideMyKeyboard(v);
                    dialog.dismiss();
                }
            });

            tv_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Text that is blank after trimming gets the empty-email error. Non-blank text
                    // that isValidEmail rejects gets the invalid-address error. The untrimmed text
                    // is the value checked and sent.
                    if (!ed_current_email.getText().toString().trim().equalsIgnoreCase("")) {

                        if (CustomerUtils.isValidEmail(ed_current_email.getText().toString())) {
                            tin_current_email.setError(null);
                            tin_current_email.setErrorEnabled(false);
                            // Save is disabled and greyed before the request so repeated taps send
                            // nothing more. A non-success reply, a failed request or being offline
                            // re-enables it here.
                            tv_save.setEnabled(false);
                            tv_save.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_d6));

                            final String current_email = ed_current_email.getText().toString();

                            if (MainApplication.isConnected) {
                                // The network call runs on a plain new thread; button colour and
                                // state changes go back through runOnUiThread on the last
                                // activity.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            MsgWrapper.showRingProgress(pb_loading, tv_save);
                                            final MsgTypeResponse msgTypeResponse = RequestWrapper.sendBookingConfirmationAsEmail(MakeBookingActivity.booking_id, current_email);
                                            if (msgTypeResponse != null) {
                                                // Only the message "Sent Successfully", matched
                                                // ignoring case, counts as success: the message is
                                                // shown and the dialog closes. Any other message
                                                // also closes the dialog, after showing the message
                                                // and re-enabling Save on the UI thread.
                                                if (msgTypeResponse.getMsg().equalsIgnoreCase("Sent Successfully")) {
                                                    MsgWrapper.showSnackBar(viewLayout, msgTypeResponse.getMsg());
                                                    dialog.dismiss();
                                                } else {
                                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            tv_save.setEnabled(true);
                                                            tv_save.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.colorPrimary));
                                                            MsgWrapper.showSnackBar(viewLayout, msgTypeResponse.getMsg());
                                                        }
                                                    });
                                                    dialog.dismiss();
                                                }
                                            } else {
                                                // A null response stops the progress ring and
                                                // re-enables Save, and the dialog stays open.
                                                MsgWrapper.dismissRingProgress(pb_loading, tv_save);
                                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        tv_save.setEnabled(true);
                                                        tv_save.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.colorPrimary));
                                                    }
                                                });
                                            }
                                        }catch (Exception e){
                                            // On an exception the progress ring stops, a
                                            // server-error message is shown, and Save is
                                            // re-enabled, while the dialog stays open for another
                                            // try.
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                            MsgWrapper.dismissRingProgress(pb_loading, tv_save);
                                            MsgWrapper.MsgWrongFromServer();
                                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    tv_save.setEnabled(true);
                                                    tv_save.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.colorPrimary));
                                                }
                                            });
                                        }

                                    }
                                }).start();
                            } else {
                                // Offline, no thread starts: Save is re-enabled at once and the
                                // no-connection message is shown.
                                tv_save.setEnabled(true);
                                tv_save.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.colorPrimary));
                                MsgWrapper.MsgNoInternetConnection();
                            }

                            // The keyboard is hidden after every valid submission, whether or not
                            // a request was started.
                            CustomerUtils.hideMyKeyboard(v);
                        } else {
                            tin_current_email.setErrorEnabled(true);
                            tin_current_email.setError(MainApplication.sLastActivity.getString(R.string.invalid_email_address));
                        }
                    } else {
                        tin_current_email.setError(MainApplication.sLastActivity.getString(R.string.email_is_empty));
                        tin_current_email.setErrorEnabled(true);
                    }
                }
            });
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * The reset runs before setData so the redraw reads the state the reset leaves behind.
     */
    public void refresh() {
        CustomerUtils.resetCompleteBooking();
        setData();

    }

    @Override
    public void onResume() {
        // The arrows are hidden only when MakeBookingActivity hosts this fragment, and it is done
        // before the superclass call on each resume.
        if (getActivity() != null && getActivity() instanceof MakeBookingActivity) {
            ((MakeBookingActivity) getActivity()).hideNextArrow();
            ((MakeBookingActivity) getActivity()).hidePrevArrow();
        }
        super.onResume();
    }
}
