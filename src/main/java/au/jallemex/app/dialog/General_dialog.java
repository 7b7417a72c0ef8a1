/*
 * Shows a one-button message dialog whose title, subtitle and spacing are chosen by boolean flags
 * in the fragment's arguments, and reports the OK tap to the host activity. onAttach stores the
 * host as a DialogAction or a DialogActionBookingList, and the OK handler later picks which of the
 * two to call. onCreateDialog reads the flags, walks one if/else chain to fill the views, wires
 * the touch and click listeners, then sets the content view and shows the dialog itself. Arguments
 * must be set before the dialog is created, because they are read only there.
 */
package au.jallemex.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.interfaces.DialogAction;
import au.jallemex.app.interfaces.DialogActionBookingList;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class General_dialog extends DialogFragment {
    /**
     * message fills the subtitle in every branch; okButtonMessage replaces the OK label only in
     * the plain isMsgWrapper branch.
     */
    private String message, okButtonMessage;
    TextView tvSubTitle, tvTitle;
    TextView tvOk;
    LinearLayout llOk;
    DialogAction dialogAction;
    DialogActionBookingList dialogActionBookingList;
    /**
     * Title text read from the "type" argument in the branches that show a caller-supplied title.
     */
    String type;
    boolean isSuccess = false;
    /**
     * All flags start false and are overwritten from the arguments in onCreateDialog, so a missing
     * key reads as false.
     */
    boolean isBooking = false, isOffline = false, isError = false, isMsgWrapper = false, isMsgWrapperWithoutTitle = false, isSendEmail = false, isAddComplaint = false, isInsurance = false, isSignUp = false, isEditCustomer = false, isOwner = false, isCheckOut = false, isSharePhoto = false, isNewBookingServiceList = false, isTimeAvailability = false, isServerError = false, isCustomerSignature = false,isPayInvoice = false;
    /**
     * Zero means no booking: it stays 0 unless the isCheckOut branch runs, and the OK handler
     * treats 0 as "use dialogAction instead".
     */
    int bookingId = 0;


    /**
     * Adds nothing to the superclass; the visible content is put on the dialog's window in
     * onCreateDialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The else-if makes the two listeners exclusive: a host implementing both interfaces
            // gets only dialogAction, so dialogActionBookingList stays null and a checkout with a
            // bookingId gets no callback.
            if (context instanceof DialogAction)
                dialogAction = (DialogAction) context;
            else if (context instanceof DialogActionBookingList)
                dialogActionBookingList = (DialogActionBookingList) context;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Same instanceof choice as the Context overload, so whichever overload runs leaves the
        // same listener set.
        try {
            if (activity instanceof DialogAction)
                dialogAction = (DialogAction) activity;
            else if (activity instanceof DialogActionBookingList)
                dialogActionBookingList = (DialogActionBookingList) activity;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);e.printStackTrace();

        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated from getActivity(), while the Dialog below uses MainApplication.sLastActivity,
        // a static field, as its context.
        View view = View.inflate(getActivity(), R.layout.general_dialog, null);
        Dialog dialog = new Dialog(MainApplication.sLastActivity);
        dialog.setCanceledOnTouchOutside(true);
        // Android requires requestFeature before any content is added, which is why this comes
        // before setContentView further down.
        if (dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // The transparent window background lets the layout's own shape be the only visible frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        try {
            tvTitle = view.findViewById(R.id.Title);
            tvSubTitle = view.findViewById(R.id.subTitle);
            tvOk = view.findViewById(R.id.ok);
            llOk = view.findViewById(R.id.ll_ok);

            // The subtitle is forced visible in every case; only the title's visibility varies by
            // branch.
            tvSubTitle.setVisibility(View.VISIBLE);

            Bundle bundle = getArguments();
            // With no arguments, none of the branches run and both title and subtitle keep the
            // layout's defaults.
            if (bundle != null) {
                isBooking = bundle.getBoolean("isBooking", false);

                isSuccess = bundle.getBoolean("isSuccess", false);
                isOffline = bundle.getBoolean("isOffline", false);
                isMsgWrapper = bundle.getBoolean("isMsgWrapper", false);
                isMsgWrapperWithoutTitle = bundle.getBoolean("isMsgWrapperWithoutTitle", false);
                isSendEmail = bundle.getBoolean("isSendEmail", false);
                isAddComplaint = bundle.getBoolean("isAddComplaint", false);
                isCustomerSignature = bundle.getBoolean("isCustomerSignature", false);
                isSignUp = bundle.getBoolean("isSignUp", false);
                // This key is spelled with a capital I, unlike the others, so callers must put
                // "IsEditCustomer" exactly.
                isEditCustomer = bundle.getBoolean("IsEditCustomer", false);
                isInsurance = bundle.getBoolean("isInsurance", false);
                isOwner = bundle.getBoolean("isOwner", false);
                isCheckOut = bundle.getBoolean("isCheckOut", false);
                isSharePhoto = bundle.getBoolean("isSharePhoto", false);
                isNewBookingServiceList = bundle.getBoolean("isNewBookingServiceList", false);
                isTimeAvailability = bundle.getBoolean("isTimeAvailability", false);
                isServerError = bundle.getBoolean("isServerError", false);
                isError = bundle.getBoolean("isError", false);
                isPayInvoice=bundle.getBoolean("isPayInvoice", false);
                okButtonMessage = bundle.getString("okButtonMessage");
                // Only the first true flag in this chain is used, in this order: isMsgWrapper,
                // isMsgWrapperWithoutTitle, isBooking, isSendEmail, isInsurance, isAddComplaint,
                // isCustomerSignature, isTimeAvailability, isPayInvoice, isSignUp, isEditCustomer,
                // isOwner, isCheckOut, isSharePhoto, isNewBookingServiceList, isServerError,
                // isError. For example, isBooking and isSendEmail both true runs only the booking
                // branch, though the OK handler still sees both flags.
                if (isMsgWrapper) {
                    if (isSuccess) {
                        type = bundle.getString("type");
                        message = bundle.getString("message");
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(type);
                        // setPadding takes pixels, so this is a 20 px gap under the visible title;
                        // branches without a title leave or set zero.
                        tvSubTitle.setPadding(0, 20, 0, 0);
                        tvSubTitle.setText(message);
                    } else if (isOffline) {
                        type = bundle.getString("type");
                        message = bundle.getString("message");
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(type);
                        tvSubTitle.setPadding(0, 20, 0, 0);
                        tvSubTitle.setText(message);
                    } else {
                        type = bundle.getString("type");
                        message = bundle.getString("message");
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(type);
                        tvSubTitle.setPadding(0, 20, 0, 0);
                        tvSubTitle.setText(message);
                        // A null or empty okButtonMessage keeps the layout's OK text and padding.
                        if (okButtonMessage != null && !okButtonMessage.equals("")) {
                            tvOk.setText(okButtonMessage);
                            // The right padding is three times the others, all passed through
                            // Utils.dp2pxInt.
                            llOk.setPadding(Utils.dp2pxInt(8), Utils.dp2pxInt(8), Utils.dp2pxInt(24), Utils.dp2pxInt(8));
                        }
                    }
                } else if (isMsgWrapperWithoutTitle) {
                    message = bundle.getString("message");
                    // GONE removes the title from layout entirely, and the zero padding pulls the
                    // message to the top.
                    tvTitle.setVisibility(View.GONE);
                    tvSubTitle.setPadding(0, 0, 0, 0);
                    tvSubTitle.setText(message);
                } else if (isBooking) {
                    if (isSuccess || isOffline) {
                        if (isSuccess) {
                            type = bundle.getString("type");
                            message = bundle.getString("message");
                            tvTitle.setVisibility(View.VISIBLE);
                            tvTitle.setText(type);
                            tvSubTitle.setPadding(0, 20, 0, 0);
                            tvSubTitle.setText(message);
                        } else if (isOffline) {
                            type = bundle.getString("type");
                            message = bundle.getString("message");
                            tvSubTitle.setPadding(0, 20, 0, 0);
                            tvTitle.setText(type);
                            tvSubTitle.setText(message);
                            tvTitle.setVisibility(View.VISIBLE);
                        }
                    } else {
                        type = bundle.getString("type");
                        message = bundle.getString("message");
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(type);
                        tvSubTitle.setPadding(0, 20, 0, 0);
                        tvSubTitle.setText(message);
                    }
                } else if (isSendEmail) {
                    // The success case uses the fixed Success string as title; the failure case
                    // leaves the title's visibility and the subtitle's padding as the layout
                    // defines them and sets only the message.
                    if (isSuccess) {
                        message = bundle.getString("message");
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(getResources().getString(R.string.Success));
                        tvSubTitle.setPadding(0, 20, 0, 0);
                        tvSubTitle.setText(message);
                    } else {
                        message = bundle.getString("message");
                        tvSubTitle.setText(message);
                    }
                } else if (isInsurance) {
                    if (isSuccess) {
                        message = bundle.getString("message");
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(getResources().getString(R.string.Success));
                        tvSubTitle.setPadding(0, 20, 0, 0);
                        tvSubTitle.setText(message);
                    } else {
                        message = bundle.getString("message");
                        tvSubTitle.setText(message);
                    }
                } else if (isAddComplaint) {
                    if (isSuccess) {
                        message = bundle.getString("message");
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(getResources().getString(R.string.Success));
                        tvSubTitle.setPadding(0, 20, 0, 0);
                        tvSubTitle.setText(message);
                    } else {
                        message = bundle.getString("message");
                        tvSubTitle.setText(message);
                    }
                } else if (isCustomerSignature) {
                    if (isSuccess) {
                        message = bundle.getString("message");
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(getResources().getString(R.string.Success));
                        tvSubTitle.setPadding(0, 20, 0, 0);
                        tvSubTitle.setText(message);
                        // The only branch that makes the fragment non-cancelable, overriding the
                        // cancel-on-touch-outside set above.
                        setCancelable(false);
                    } else {
                        message = bundle.getString("message");
                        tvSubTitle.setText(message);
                    }
                } else if (isTimeAvailability) {
                    if (isSuccess) {
                        message = bundle.getString("message");
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(getResources().getString(R.string.Success));
                        tvSubTitle.setPadding(0, 20, 0, 0);
                        tvSubTitle.setText(message);
                    } else {
                        message = bundle.getString("message");
                        tvSubTitle.setText(message);
                    }
                } else if (isPayInvoice) {
                    if (isSuccess) {
                        type = bundle.getString("type");
                        message = bundle.getString("message");
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(type);
                        tvSubTitle.setPadding(0, 20, 0, 0);
                        tvSubTitle.setText(message);
                    } else {
                        type = bundle.getString("type");
                        message = bundle.getString("message");
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(type);
                        tvSubTitle.setPadding(0, 20, 0, 0);
                        tvSubTitle.setText(message);
                    }
                } else if (isSignUp) {
                    message = bundle.getString("message");
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(getResources().getString(R.string.Success));
                    tvSubTitle.setPadding(0, 20, 0, 0);
                    tvSubTitle.setText(message);
                } else if (isEditCustomer) {
                    message = bundle.getString("message");
                    tvTitle.setVisibility(View.VISIBLE);
                    // The one branch with the Saved string as its title instead of Success.
                    tvTitle.setText(getResources().getString(R.string.Saved));
                    tvSubTitle.setPadding(0, 20, 0, 0);
                    tvSubTitle.setText(message);
                } else if (isOwner) {
                    message = bundle.getString("message");
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(getResources().getString(R.string.Success));
                    tvSubTitle.setPadding(0, 20, 0, 0);
                    tvSubTitle.setText(message);
                } else if (isCheckOut) {
                    message = bundle.getString("message");
                    // getInt returns 0 when the key is missing, which the OK handler treats as no
                    // booking; if a flag earlier in the chain is also true, this line never runs
                    // and bookingId stays 0.
                    bookingId = bundle.getInt("bookingId");
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(getResources().getString(R.string.Success));
                    tvSubTitle.setPadding(0, 20, 0, 0);
                    tvSubTitle.setText(message);
                } else if (isSharePhoto) {
                    type = bundle.getString("type");
                    message = bundle.getString("message");
                    tvSubTitle.setPadding(0, 20, 0, 0);
                    tvTitle.setText(type);
                    tvSubTitle.setText(message);
                    tvTitle.setVisibility(View.VISIBLE);
                } else if (isNewBookingServiceList) {
                    type = bundle.getString("type");
                    message = bundle.getString("message");
                    tvSubTitle.setPadding(0, 20, 0, 0);
                    tvTitle.setText(type);
                    tvSubTitle.setText(message);
                    tvTitle.setVisibility(View.VISIBLE);
                } else if (isServerError) {
                    type = bundle.getString("type");
                    message = bundle.getString("message");
                    tvSubTitle.setPadding(0, 20, 0, 0);
                    tvTitle.setText(type);
                    tvSubTitle.setText(message);
                    tvTitle.setVisibility(View.VISIBLE);
                } else if (isError) {
                    type = bundle.getString("type");
                    message = bundle.getString("message");
                    tvSubTitle.setPadding(0, 20, 0, 0);
                    tvTitle.setText(type);
                    tvSubTitle.setText(message);
                    tvTitle.setVisibility(View.VISIBLE);
                } else {
                    // Fallback when no flag matches: only the message is set, with the title as
                    // the layout leaves it.
                    message = bundle.getString("message");
                    tvSubTitle.setText(message);
                }
            }

            LinearLayout generalDialog = view.findViewById(R.id.generalDialog);
            generalDialog.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Hides the soft keyboard on press and release anywhere in the dialog body.
                    if (event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_UP == event.getAction()) {
                        Utils.hideMyKeyboard(v);
                    }
                    // Returning false leaves the event unconsumed so child views still get their
                    // touches.
                    return false;
                }
            });


            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any match calls dialogAction.okLister() when that listener exists. Failure
                    // cases that are not listed, such as isBooking without isSuccess or isOffline,
                    // or isAddComplaint without isSuccess, skip every callback and only dismiss.
                    if ((isBooking && isSuccess) || (isBooking && isOffline) || isInsurance || isSendEmail || isSignUp || isEditCustomer || isOwner || isSharePhoto || (isAddComplaint && isSuccess) || isCustomerSignature || isNewBookingServiceList || (isTimeAvailability && isSuccess) || (isServerError && isError) || isError||(isPayInvoice && isSuccess)||(isMsgWrapper && isSuccess)) {
                        if (dialogAction != null)
                            dialogAction.okLister();
                    } else if (isCheckOut && bookingId != 0) {
                        if (dialogActionBookingList != null)
                            dialogActionBookingList.okLister(bookingId);
                    } else {
                        if (isCheckOut && dialogAction != null)
                            dialogAction.okLister();
                    }

                    // Dismisses after any callback, whether or not a listener was called.
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            dialog.getWindow().setContentView(view);
            // Full width at the dialog's gravity, and only as tall as the content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned after show() has already been called on it here.
        return dialog;
    }


}
