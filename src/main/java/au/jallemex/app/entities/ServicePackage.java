package au.jallemex.app.entities;

import java.util.ArrayList;

/**
 * A service package chosen for a booking: how many bookings it holds (number), the days it lasts
 * (expiry), and how often they recur (every frequency × frequency_duration: 1 day, 2 week,
 * 3 month, 4 years, 5 bi-weekly, on the selected_days ids for weeks).
 */
public class ServicePackage {
    private int number;
    private int expiry;
    private int frequency;
    private int frequency_duration;
    private ArrayList<Integer> selected_days;

    public int getNumber() {
        return number;
    }

    public int getExpiry() {
        return expiry;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getFrequency_duration() {
        return frequency_duration;
    }

    public void setFrequency_duration(int frequency_duration) {
        this.frequency_duration = frequency_duration;
    }

    public ArrayList<Integer> getSelected_days() {
        return selected_days;
    }

    public void setSelected_days(ArrayList<Integer> selected_days) {
        this.selected_days = selected_days;
    }
}
