package au.jallemex.app.interfaces;

import org.joda.time.DateTime;

/**
 * A host of an hours list: told the start and end of the chosen slot ("HH:mm"), and the date the
 * date picker may go up to.
 */
public interface SelectedTimeCallback {
    void selectTime(String start_time, String end_time);

    void setDateToPicker(DateTime utcExpiryDate);
}
