/*
 * Asks whether to invoice the customer for a booking, and on Yes opens that booking's invoice
 * unless it is part of a merged invoice. The booking is loaded by ID in getInstance, and onCreate
 * loads it again from the fragment arguments when the field is empty, as after the system
 * recreates the fragment. onCreateDialog builds a Yes/No view whose Yes button colour follows the
 * booking's status.
 */
package au.jallemex.app.dialog.bookingdetailsdialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.activity.InvoicesDetailesActivity;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.Booking;

public class CollectPaymentBookingDetailsDialog extends DialogFragment {
    private Booking booking;

    /**
     * The ID goes into the arguments as well as being loaded now, because only arguments survive
     * recreation, and onCreate reads them back.
     */
    public static DialogFragment getInstance(int bookingID) {
        CollectPaymentBookingDetailsDialog dialogFragment = new CollectPaymentBookingDetailsDialog();
        Bundle args = new Bundle();
        args.putInt("bookingID", bookingID);
        dialogFragment.setArguments(args);
        dialogFragment.setData(bookingID);
        return dialogFragment;
    }

    public void setData(int bookingID) {
        this.booking = Booking.getByID(bookingID);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        //transparent background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reload happens only when the field is null and the argument exists, so a booking
        // already set by getInstance is kept.
        if (booking == null && getArguments() != null && getArguments().containsKey("bookingID")) {
            booking = Booking.getByID(getArguments().getInt("bookingID"));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(MainApplication.sLastActivity);
        LayoutInflater inflater = MainApplication.sLastActivity.getLayoutInflater();
        // The job_in_progress_layout is reused with its address row hidden; tv_navigate acts as
        // Yes and tv_cancel as No.
        View view = inflater.inflate(R.layout.job_in_progress_layout, null);
        TextView tv_navigate = view.findViewById(R.id.tv_navigate);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        LinearLayout ll_address = (LinearLayout) view.findViewById(R.id.ll_address);
        ll_address.setVisibility(View.GONE);
        tv_title.setText(R.string.collect_payment);
        tv_msg.setText(R.string.invoice_customer);
        tv_cancel.setText(R.string.no);
        tv_navigate.setText(R.string.yes);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // getStatus on a null booking throws, and so does parseColor on a malformed colour string;
        // either way the catch leaves the layout's default text colour.
        try {
            AllowedBookingStatus allowedBookingStatus = MainApplication.getAllowedBookingStatusByName(booking.getStatus());
            if (allowedBookingStatus != null) {
                tv_navigate.setTextColor(Color.parseColor(allowedBookingStatus.getColor()));
            } else {
                tv_navigate.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.colorPrimary));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A merged invoice id of 0 means the invoice stands alone and is opened; any other
                // value shows a snackbar instead. With no booking or no invoice, nothing opens.
                if (booking != null && booking.getInvoices() != null) {
                    if (booking.getInvoices().getMerged_invoice_id() == 0) {
                        Intent intent = new Intent(getActivity(), InvoicesDetailesActivity.class);
                        intent.putExtra("invoiceID", booking.getInvoices().getId());
                        MainApplication.sLastActivity.startActivity(intent);
                    } else {
                        MsgWrapper.showSnackBar(MainApplication.sLastActivity.findViewById(android.R.id.content), MainApplication.sLastActivity.getString(R.string.part_of_merged_invoce));
                    }
                }
                // The dialog closes after every Yes tap, whatever branch ran.
                dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            // The title bar is removed before the content view is set, as Android requires.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }


}
