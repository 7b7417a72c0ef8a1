/*
 * Shows one of three dialogs for a period on the day list, depending on the mode a factory method
 * sets. DELETE gives a confirmation, while ADD and UPDATE give a form with title, postcode, and
 * start and end times. The factory methods store the mode, date and period in fields, and
 * onCreateDialog builds the dialog from them. Pressing Save or Delete calls send, which runs a
 * RequestWrapper call on a worker thread and updates the local store according to the mode. It
 * then asks ContractorDashBoardNew to refresh.
 */
package au.jallemex.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.GetUnavailableResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Unavailable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;
import java.util.Date;

/**
 * The dialogs of the day list's unavailable periods: add one on a date, change one, or confirm
 * deleting one. Each sends the change to the server and refreshes the dashboard.
 */
public class MyDialog extends DialogFragment {
    /**
     * The factory methods set one of these modes; send copies it into a final before its thread
     * starts.
     */
    private static final int ADD = 0, UPDATE = 1, DELETE = 2;
    private int mode;
    private Date date;
    private Unavailable unavailable;

    public static MyDialog newInstanceOFUnavailableDialog(Date date) {
        MyDialog dialog = new MyDialog();
        dialog.mode = ADD;
        dialog.date = date;
        // An empty period that Save fills in from the form.
        dialog.unavailable = new Unavailable();
        return dialog;
    }

    public static MyDialog newInstanceOFUpdateUnavailableDialog(Unavailable unavailable, Date date) {
        MyDialog dialog = new MyDialog();
        dialog.mode = UPDATE;
        dialog.date = date;
        // Save edits the passed object itself, so the caller's reference sees the changes.
        dialog.unavailable = unavailable;
        return dialog;
    }

    public static MyDialog newInstanceOFDialogConfirmDeleteUnavailable(Unavailable unavailable) {
        MyDialog dialog = new MyDialog();
        dialog.mode = DELETE;
        dialog.unavailable = unavailable;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After the system recreates this fragment, no newInstance method has run, so there is no
        // period to add, change or delete and the dialog closes itself.
        if (unavailable == null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        if (mode == DELETE) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.delete_unavailable_confirm)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            send();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
        View view = View.inflate(getActivity(), R.layout.dialog_unavailable, null);
        final EditText etTitle = view.findViewById(R.id.et_title);
        final EditText etPostcode = view.findViewById(R.id.et_postcode);
        final TextView tvStart = view.findViewById(R.id.tv_start_time);
        final TextView tvEnd = view.findViewById(R.id.tv_end_time);
        final Calendar start = Calendar.getInstance();
        final Calendar end = Calendar.getInstance();
        // Updating needs both dates set, because Calendar.setTime does not accept null.
        if (mode == UPDATE) {
            etTitle.setText(unavailable.getTitle());
            etPostcode.setText(unavailable.getPostcode());
            start.setTime(unavailable.getStartDate());
            end.setTime(unavailable.getEndDate());
        } else {
            start.setTime(date);
            // A new period starts at 09:00 on the chosen day and ends at 10:00. Seconds and
            // milliseconds are kept from date as they were.
            start.set(Calendar.HOUR_OF_DAY, 9);
            start.set(Calendar.MINUTE, 0);
            end.setTime(start.getTime());
            end.add(Calendar.HOUR_OF_DAY, 1);
        }
        tvStart.setText(Utils.getTimeFormat().format(start.getTime()));
        tvEnd.setText(Utils.getTimeFormat().format(end.getTime()));
        // Both pickers change the Calendar objects captured here, so Save reads whichever times
        // were picked last.
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(start, tvStart);
            }
        });
        tvEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(end, tvEnd);
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.unavailable)
                .setView(view)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The period changes only when Save is pressed; Cancel just closes the
                        // dialog and leaves it as it was.
                        unavailable.setTitle(etTitle.getText().toString().trim());
                        unavailable.setPostcode(etPostcode.getText().toString().trim());
                        unavailable.setStartDate(start.getTime());
                        unavailable.setEndDate(end.getTime());
                        send();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void pickTime(final Calendar time, final TextView shown) {
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker picker, int hour, int minute) {
                // Only hour and minute change and the day stays as it was loaded. The false
                // argument below opens the picker in 12-hour mode.
                time.set(Calendar.HOUR_OF_DAY, hour);
                time.set(Calendar.MINUTE, minute);
                shown.setText(Utils.getTimeFormat().format(time.getTime()));
            }
        }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), false).show();
    }

    /**
     * Sends the change on a worker thread; the stored periods follow the server's answer.
     */
    private void send() {
        // These finals are copied before the thread starts and are read by it.
        final Unavailable changed = unavailable;
        final int action = mode;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (action == ADD) {
                        // For a new period, the copy that is stored is the one the server sends
                        // back, not the local object.
                        GetUnavailableResponse response = RequestWrapper.postSaveUnavailable(changed);
                        if (response != null && response.getUnavailable() != null)
                            response.getUnavailable().save();
                    } else if (action == UPDATE) {
                        // For an edit, the local row is written first and the request is sent
                        // after it.
                        changed.save();
                        RequestWrapper.postUpdateUnavailable(changed);
                    } else if (RequestWrapper.deleteUnavailable(changed)) {
                        changed.delete();
                    }
                } catch (Exception e) {
                    // Failures are recorded to Crashlytics, and the refresh below runs either way.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                // The dashboard refreshes only if it is the last activity. onRefresh is posted to
                // its UI thread because this code runs on the worker thread.
                if (MainApplication.sLastActivity instanceof ContractorDashBoardNew) {
                    final ContractorDashBoardNew dashboard = (ContractorDashBoardNew) MainApplication.sLastActivity;
                    dashboard.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dashboard.onRefresh();
                        }
                    });
                }
            }
        }).start();
    }
}
