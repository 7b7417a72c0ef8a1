/*
 * Holds the estimated end time and the note for starting a job, and gives them to the host through
 * saveNote and saveEndTime; setNote can preset the note. The end time is loaded from the visit's
 * end date until the user picks a time. After a pick, timeChanged stops the loaded value from
 * being applied again and shows ll_changed_time. The values live in fields rather than in the
 * views, so they survive a new onCreateView.
 */
package au.jallemex.app.fragment.bookingdetials.startJob;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.BookingMultipleDays;

import java.util.Calendar;

/**
 * Step one of starting a job (arguments "booking_id", "booking_multi_id", "is_base"): when the
 * job is expected to end, the visit's end unless changed here (ll_changed_time then shows), and a
 * note.
 */
public class EstimateTimeBookingDetailsFragment extends Fragment {
    public View ll_changed_time;
    private TextView tv_end_time;
    private EditText et_note;
    /**
     * Defaults to the moment the fragment is made when no visit or end date is found. The picker
     * changes only the hour and minute, so the date stays: a visit ending 5:00 PM with 18:30
     * picked becomes 6:30 PM on the same day.
     */
    private final Calendar endTime = Calendar.getInstance();
    private String note = "";
    private boolean timeChanged = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_start_estimate_time, container, false);
        tv_end_time = view.findViewById(R.id.tv_end_time);
        et_note = view.findViewById(R.id.et_note);
        ll_changed_time = view.findViewById(R.id.ll_changed_time);
        Bundle args = getArguments();
        // After the user has picked a time, recreating the view keeps that time instead of
        // reloading the visit's end.
        if (args != null && !timeChanged) {
            BookingMultipleDays visit = BookingMultipleDays.getByID(args.getInt("booking_multi_id"), args.getBoolean("is_base"), args.getInt("booking_id"));
            if (visit != null && visit.getDateEnd() != null)
                endTime.setTime(visit.getDateEnd());
        }
        tv_end_time.setText(Utils.sdfTime12Hours.format(endTime.getTime()));
        if (timeChanged)
            ll_changed_time.setVisibility(View.VISIBLE);
        et_note.setText(note);
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        endTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        endTime.set(Calendar.MINUTE, minute);
                        timeChanged = true;
                        tv_end_time.setText(Utils.sdfTime12Hours.format(endTime.getTime()));
                        ll_changed_time.setVisibility(View.VISIBLE);
                    }
                }, endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE), false).show();
            }
        });
        return view;
    }

    /**
     * The note as typed.
     */
    public String saveNote() {
        // Reads the field while the view exists; otherwise it returns the note last read or set,
        // which is "" at first.
        if (et_note != null)
            note = et_note.getText().toString();
        return note;
    }

    /**
     * The estimated end.
     */
    public Calendar saveEndTime() {
        // Returns the fragment's own Calendar, so a later pick also changes a value the caller
        // kept.
        return endTime;
    }

    public void setNote(String note) {
        this.note = note;
        if (et_note != null)
            et_note.setText(note);
    }
}
