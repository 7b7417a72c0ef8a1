/*
 * Opens a date picker on tomorrow. Once a day is chosen, it sends a new visit for the booking on
 * that day, with start and end times copied from the booking's own start and end. The request runs
 * on a background thread, and the result goes to the GeneralCallback on the UI thread of
 * MainApplication.sLastActivity. The booking and callback are held only in fields set by
 * newInstance, so the dialog must be made through newInstance.
 */
package au.jallemex.app.dialog.bookingdetailsdialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.bookingDetails.AddEditScheduledVisitResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.interfaces.GeneralCallback;

import java.util.Calendar;

import okhttp3.FormBody;

/**
 * Adds the booking's next visit on a chosen day, at the booking's own hours. The caller hears
 * onSuccess once the server has it, and onFailed when it could not be added.
 */
public class AddNextScheduleVisitDialog extends DialogFragment {
    private Booking booking;
    private GeneralCallback generalCallback;

    public static AddNextScheduleVisitDialog newInstance(Booking booking, GeneralCallback generalCallback) {
        AddNextScheduleVisitDialog dialog = new AddNextScheduleVisitDialog();
        dialog.booking = booking;
        dialog.generalCallback = generalCallback;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Sets only the picker's initial day; any date can still be chosen, and month is 0-based
        // as in Calendar.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                addVisit(year, month, dayOfMonth);
            }
        }, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
    }

    private void addVisit(int year, int month, int dayOfMonth) {
        // With no booking there is nothing to send, and neither callback is called.
        if (booking == null)
            return;
        final Calendar start = Calendar.getInstance();
        final Calendar end = Calendar.getInstance();
        if (booking.getBooking_start() != null)
            start.setTime(booking.getBooking_start());
        if (booking.getBooking_end() != null)
            end.setTime(booking.getBooking_end());
        // set(year, month, day) replaces only the date and keeps the time of day. A booking from
        // 09:00 to 11:30, picked on a new day, gives that day from 09:00 to 11:30. Without a
        // stored start or end, the current time is kept.
        start.set(year, month, dayOfMonth);
        end.set(year, month, dayOfMonth);
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder visitBody = new FormBody.Builder();
                visitBody.add("booking_id", booking.getId() + "");
                visitBody.add("start_date", Utils.sdfDateToSend.format(start.getTime()));
                visitBody.add("start_time", Utils.sdfTimeSecToSend.format(start.getTime()));
                visitBody.add("end_date", Utils.sdfDateToSend.format(end.getTime()));
                visitBody.add("end_time", Utils.sdfTimeSecToSend.format(end.getTime()));
                visitBody.add("is_base", "0");
                // Offline, no request is made, and the null reply leads to onFailed.
                final AddEditScheduledVisitResponse response = MainApplication.isConnected ? RequestWrapper.addScheduledVisit(visitBody) : null;
                // Uses the application's last activity rather than this fragment's, so the
                // callback can still run after the dialog has closed.
                if (MainApplication.sLastActivity == null)
                    return;
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Needs all three: a reply, an authorised session and a success type.
                        // Anything else, including being offline, calls onFailed.
                        if (response != null && response.isAuthrezed() && response.getType() == Utils.MessageType.success) {
                            if (response.getBooking() != null && response.getBooking().getBookings() != null)
                                Booking.saveBookings(response.getBooking().getBookings());
                            if (generalCallback != null)
                                generalCallback.onSuccess();
                        } else if (generalCallback != null) {
                            generalCallback.onFailed();
                        }
                    }
                });
            }
        }).start();
    }
}
