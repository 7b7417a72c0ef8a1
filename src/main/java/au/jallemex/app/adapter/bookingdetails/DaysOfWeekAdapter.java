/*
 * Lists the week's days as check boxes built in code, one per WeekDays object, and writes each
 * tick back into that object. After each change the callback receives the adapter's own list, so
 * the receiver sees every day's current state and not only the day that changed.
 */
package au.jallemex.app.adapter.bookingdetails;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.customer.entities.WeekDays;

import java.util.ArrayList;

/**
 * A grid of the days of the week, each a check box; every tick or untick hands the whole list
 * back to CheckBoxSelected.
 */
public class DaysOfWeekAdapter extends RecyclerView.Adapter<DaysOfWeekAdapter.DayViewHolder> {

    public interface CheckBoxSelected {
        void isSelected(ArrayList<WeekDays> weekDays);
    }

    private final ArrayList<WeekDays> weekDays;
    private final Activity activity;
    private final CheckBoxSelected checkBoxSelected;

    public DaysOfWeekAdapter(ArrayList<WeekDays> weekDays, Activity activity, CheckBoxSelected checkBoxSelected) {
        this.weekDays = weekDays;
        this.activity = activity;
        this.checkBoxSelected = checkBoxSelected;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No layout is inflated; the bare CheckBox is the whole row.
        return new DayViewHolder(new CheckBox(activity));
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        final WeekDays weekDay = weekDays.get(position);
        // The listener is cleared before the state is restored. A recycled box still holds the
        // previous day's listener, and setChecked would otherwise mark that other day and fire the
        // callback during binding.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(weekDay.getName());
        holder.checkBox.setChecked(weekDay.isSelected());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // weekDay is the object captured by this bind, so the change lands on the day the
                // box shows now.
                weekDay.setSelected(isChecked);
                checkBoxSelected.isSelected(weekDays);
            }
        });
    }

    @Override
    public int getItemCount() {
        return weekDays.size();
    }

    static class DayViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        DayViewHolder(CheckBox checkBox) {
            super(checkBox);
            this.checkBox = checkBox;
        }
    }
}
