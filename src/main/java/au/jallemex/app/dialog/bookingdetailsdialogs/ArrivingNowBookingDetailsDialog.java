/*
 * Shows an "arriving now" confirmation for one booking visit and, on confirm, records the visit as
 * arrived with job status 3. getInstance stores the booking, visit day and callback through
 * setData, onCreateDialog builds the view, and the confirm button checks location permission,
 * location services and connectivity in that order. When online, changeVisitOnline sends two
 * requests on a worker thread and posts each outcome back to the UI thread. A missing server
 * reply, or no connection at all, goes to changeVisitOfflineErrorAction, which saves the arrival
 * locally. The booking, visitDay, gps and view fields are shared by the UI thread and the worker
 * thread.
 */
package au.jallemex.app.dialog.bookingdetailsdialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BookingDetailesActivityNew;
import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.BookingTodayScheduledVisitJobStatus;
import au.jallemex.app.db.table.SmsJobStatus;
import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.app.receiver.ArrivedJobAlarmReceiver;
import au.jallemex.app.service.GPSTracker;
import au.jallemex.app.service.TrackingServiceNew;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.nlopez.smartlocation.SmartLocation;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

public class ArrivingNowBookingDetailsDialog extends DialogFragment {

    private Booking booking;
    private BookingMultipleDays visitDay;
    private GeneralCallback generalCallback;
    /**
     * Created in setData; its latitude and longitude are read whenever the arrival is saved, on
     * both the online path and the local path.
     */
    private GPSTracker gps;
    private TextView tv_cancel, tv_confirm;
    private ProgressBar progressBar3;

    /**
     * Only this factory calls setData, so a dialog created any other way has no booking or visit
     * and closes itself in onCreateDialog.
     */
    public static DialogFragment getInstance(Booking booking, BookingMultipleDays visitDay, GeneralCallback generalCallback) {
        ArrivingNowBookingDetailsDialog dialogFragment = new ArrivingNowBookingDetailsDialog();
        dialogFragment.setData(booking, visitDay, generalCallback);
        return dialogFragment;
    }

    public void setData(Booking booking, BookingMultipleDays visitDay, GeneralCallback generalCallback) {
        this.booking = booking;
        this.visitDay = visitDay;
        this.generalCallback = generalCallback;
        // Bound to the activity that is current when setData runs, not to the activity this
        // fragment later attaches to.
        gps = new GPSTracker(MainApplication.sLastActivity);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the soft keyboard and makes the window background transparent, so only the
        // inflated layout's own background shows.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            //transparent background
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After the system recreates this fragment, setData has not run, so there is no visit to
        // confirm and the dialog closes itself.
        if (booking == null || visitDay == null) {
            // Uses the allowing-state-loss variant because this can run while state is being
            // restored; the super call still returns a dialog, so the method never returns null.
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        // The dialog and its inflater come from MainApplication.sLastActivity, and the shared
        // navigate_layout is reused with its address row and progress bar hidden.
        Dialog dialog = new Dialog(MainApplication.sLastActivity);
        LayoutInflater inflater = MainApplication.sLastActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.navigate_layout, null);
        tv_confirm = view.findViewById(R.id.tv_navigate);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        LinearLayout ll_address = (LinearLayout) view.findViewById(R.id.ll_address);
        progressBar3 = (ProgressBar) view.findViewById(R.id.progressBar3);
        ll_address.setVisibility(View.GONE);
        progressBar3.setVisibility(View.GONE);
        tv_confirm.setVisibility(View.VISIBLE);
        // The confirm text is coloured with the colour string of the allowed status whose name
        // matches the booking's status; with no match it falls back to colorPrimary.
        AllowedBookingStatus allowedBookingStatus = MainApplication.getAllowedBookingStatusByName(booking.getStatus());
        if (allowedBookingStatus != null) {
            tv_confirm.setTextColor(Color.parseColor(allowedBookingStatus.getColor()));
        } else {
            tv_confirm.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.colorPrimary));
        }
        tv_confirm.setText(MainApplication.sLastActivity.getString(R.string.confirm));
        tv_msg.setText(MainApplication.sLastActivity.getString(R.string.arriving_now_message));
        tv_title.setText(MainApplication.sLastActivity.getString(R.string.arriving_now));

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each early return leaves the dialog open, so the user can tap confirm again
                // after granting permission or turning on location.
                if (!CheckAndRequestPermission.hasLocationPermission()) {
                    CheckAndRequestPermission.requestLocationPermission(getActivity());
                    return;
                }
                if (!SmartLocation.with(tv_confirm.getContext()).location().state().locationServicesEnabled()) {
                    GPSTracker gps = new GPSTracker(tv_confirm.getContext());
                    gps.enablingGPS();
                    return;
                }
                if (MainApplication.isConnected) {
                    // Cancel is disabled while the requests run, and every UI outcome of
                    // changeVisitOnline enables it again.
                    tv_cancel.setEnabled(false);
                    changeVisitOnline();
                } else {
                    changeVisitOfflineErrorAction(true);
                }

            }
        });

        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            // requestFeature must be called before setContentView, or Android throws.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setContentView(view);
            // The dialog takes the full screen width, and its height wraps the content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    // Stores the arrival locally; when isOffline is true the change is also queued for a later SMS to the customer
    private void changeVisitOfflineErrorAction(boolean isOffline) {

        Date currentDate = Calendar.getInstance().getTime();
        // One local status row (status 3, the visit and booking ids, the current time and GPS
        // position, and a 12-hour time string) is written whether or not an SMS is queued.
        BookingTodayScheduledVisitJobStatus.saveBookingTodayScheduledVisitJobStatus(3, visitDay.is_base(), visitDay.getId(), booking.getId(),
                currentDate, gps.getLatitude(), gps.getLongitude(), null, Utils.sdfTime12Hours.format(currentDate), 1);
        // For a base visit the booking's own status and time are updated too; for other visits
        // only the visit day changes. The visit day stores the coordinates in both cases.
        if (visitDay.is_base()) {
            visitDay.setScheduled_visit_job_status(3);
            visitDay.setJob_status_time(new Date());
            booking.setScheduled_visit_job_status(3);
            booking.setJob_status_time(new Date());
            visitDay.setVisit_latitude(gps.getLatitude());
            visitDay.setVisit_longitude(gps.getLongitude());
            BookingMultipleDays.createOrupdateDate(visitDay);
        } else {
            visitDay.setScheduled_visit_job_status(3);
            visitDay.setJob_status_time(new Date());
            visitDay.setVisit_latitude(gps.getLatitude());
            visitDay.setVisit_longitude(gps.getLongitude());
            BookingMultipleDays.createOrupdateDate(visitDay);
        }
        if (isOffline) {
            // Both paths store the booking the same way (updateBooking on the instance or the
            // static Booking.updateBooking); only the queued path also queues the SMS.
            booking.updateBooking();
            SmsJobStatus.saveSmsJobStatus(booking.getId(), Calendar.getInstance().getTime(), "arrived", visitDay.is_base(), visitDay.getId());
            // The snackbar is anchored to the viewPager of the current activity, cast to
            // BookingDetailesActivityNew.
            Snackbar snackbar = Snackbar.make(((BookingDetailesActivityNew) MainApplication.sLastActivity).viewPager, MainApplication.sLastActivity.getString(R.string.No_Internet_Connection), Snackbar.LENGTH_LONG);
            snackbar.show();
        } else {
            Booking.updateBooking(booking);
        }
        // Clears this booking's arrival alarm and notification and prepares the start-job alarm,
        // the same steps the online success path takes.
        ArrivedJobAlarmReceiver.stopAlarmAndNotification(MainApplication.sLastActivity, booking.getId());
        ContractorDashBoardNew.prepareStartJobAlarm();
        // The callback runs before the dismiss so the caller can refresh. The dismiss allows state
        // loss because this can be reached from a posted runnable.
        if (generalCallback != null) {
            generalCallback.onSuccess();
        }
        dismissAllowingStateLoss();
    }

    private void changeVisitOnline() {
        if (MainApplication.sLastActivity != null) {
            // The tracking service is started, if not already running, before any request is sent.
            if (!Utils.isMyServiceRunning(TrackingServiceNew.class)) {
                MainApplication.sLastActivity.startService(new Intent(MainApplication.sLastActivity, TrackingServiceNew.class));
            }
            // The confirm button is swapped for the progress bar until one of the outcome
            // runnables restores it.
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar3.setVisibility(View.VISIBLE);
                    tv_confirm.setVisibility(View.GONE);
                }
            });
        }
        // Both network calls run on this thread; every view change is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One timestamp is used for both requests and for the local updates, so they all
                // record the same arrival time.
                Date currentDate = Calendar.getInstance().getTime();

                // Asks the server to notify the customer of the arrival. Its reply is only read on
                // the success branch, to decide what to tell the user.
                final MsgResponse msgResponse = RequestWrapper.postContractorLocationToCustomer(booking.getId(), "arrived", Utils.sdfTime12Hours.format(currentDate), 0, visitDay.is_base(), visitDay.getId());

                // Sends status 3 with the date-time, GPS position and an empty JSON array; the
                // type of this reply alone chooses the branch below.
                final MsgTypeResponse msgTypeResponse = RequestWrapper.getTodayScheduledVisitJobStatus(3, visitDay.is_base(), visitDay.getId(), booking.getId(),
                        Utils.sdfDateTimeToSend.format(currentDate), gps.getLatitude(), gps.getLongitude(), new JSONArray(), null, Utils.sdfTime12Hours.format(currentDate), 1, "");
                // A null reply or a reply with no type is handled by the else branch, which saves
                // the arrival locally without queuing an SMS.
                if (msgTypeResponse != null && msgTypeResponse.getType() != null) {
                    switch (msgTypeResponse.getType()) {
                        case success:
                            // Local tables are changed only after the server accepts the status,
                            // and for a base visit the booking row is updated as well.
                            if (visitDay.is_base()) {
                                Booking.updateTodayScheduledVisitJobStatus(3, booking.getId(), currentDate);
                                BookingMultipleDays.updateTodayScheduledVisitJobStatus(3, visitDay.getId(), currentDate, booking.getId(), visitDay.is_base());
                            } else {
                                BookingMultipleDays.updateTodayScheduledVisitJobStatus(3, visitDay.getId(), currentDate, booking.getId(), visitDay.is_base());
                            }
                            ArrivedJobAlarmReceiver.stopAlarmAndNotification(MainApplication.sLastActivity, booking.getId());
                            ContractorDashBoardNew.prepareStartJobAlarm();
                            if (MainApplication.sLastActivity != null) {
                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            progressBar3.setVisibility(View.GONE);
                                            tv_confirm.setVisibility(View.VISIBLE);
                                            if (generalCallback != null) {
                                                generalCallback.onSuccess();
                                            }

                                            // A reply of "success" shows that the customer was
                                            // notified, and "error" is only logged. Any other
                                            // reply that carries SMS text offers to send it by
                                            // hand, otherwise a failure snackbar shows, and so
                                            // does a null reply.
                                            if (msgResponse != null && msgResponse.getMsg() != null) {
                                                if (msgResponse.getMsg().equalsIgnoreCase("success")) {
                                                    Snackbar snackbar = Snackbar.make(((BookingDetailesActivityNew) MainApplication.sLastActivity).viewPager, MainApplication.sLastActivity.getString(R.string.customer_successfully_notified), Snackbar.LENGTH_LONG);
                                                    snackbar.show();
                                                } else if (msgResponse.getMsg().equalsIgnoreCase("error")) {
                                                    Log.i("sms", "updated, no need for sms end time passed");
                                                } else {
                                                    if (msgResponse.getSms() != null) {
                                                        showNotifyCustomerDialog(msgResponse.getSms(), msgResponse.getMobile1_formatted());
                                                    } else {
                                                        Snackbar snackbar = Snackbar.make(((BookingDetailesActivityNew) MainApplication.sLastActivity).viewPager, MainApplication.sLastActivity.getString(R.string.failed_notify_customer), Snackbar.LENGTH_LONG);
                                                        snackbar.show();
                                                    }
                                                }
                                            } else {
                                                Snackbar snackbar = Snackbar.make(((BookingDetailesActivityNew) MainApplication.sLastActivity).viewPager, MainApplication.sLastActivity.getString(R.string.failed_notify_customer), Snackbar.LENGTH_LONG);
                                                snackbar.show();
                                            }
                                            // The dialog closes only after the notification result
                                            // has been shown or handed to
                                            // showNotifyCustomerDialog.
                                            dismiss();
                                            tv_cancel.setEnabled(true);
                                        } catch (Exception e) {
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            break;
                        // When the server rejects the status, nothing is saved locally and the
                        // dialog stays open with confirm restored, so the user can retry.
                        case error:
                            if (MainApplication.sLastActivity != null) {
                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            progressBar3.setVisibility(View.GONE);
                                            tv_confirm.setVisibility(View.VISIBLE);
                                            Snackbar snackbar = Snackbar.make(((BookingDetailesActivityNew) MainApplication.sLastActivity).viewPager, MainApplication.sLastActivity.getString(R.string.please_try_again_later), Snackbar.LENGTH_LONG);
                                            snackbar.show();
                                            tv_cancel.setEnabled(true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            break;
                    }
                } else {
                    if (MainApplication.sLastActivity != null) {
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    tv_cancel.setEnabled(true);
                                    progressBar3.setVisibility(View.GONE);
                                    tv_confirm.setVisibility(View.VISIBLE);
                                    // Passing false stores the arrival locally but queues no SMS,
                                    // then closes the dialog.
                                    changeVisitOfflineErrorAction(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Offers to open the messaging app with the server-supplied text and the customer number; the
     * user sends the message themselves. The builder runs on the UI thread.
     */
    private void showNotifyCustomerDialog(final String msg, final String phoneNumber) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new AlertDialog.Builder(MainApplication.sLastActivity)
                                .setTitle(getString(R.string.notify_customer_sms))
                                .setMessage(getString(R.string.notify_customer_sms_msg))
                                .setPositiveButton(getString(R.string.send_capital), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Redirect to messaging
                                        try {
                                            // ACTION_SENDTO with a smsto: URI addresses a
                                            // messaging app, and sms_body prefills its text. If no
                                            // app can handle it, startActivity throws and the
                                            // catch records it.
                                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                                            intent.putExtra("sms_body", msg);
                                            MainApplication.sLastActivity.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }
    }
}
