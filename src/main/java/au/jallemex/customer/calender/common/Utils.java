package au.jallemex.customer.calender.common;

import org.joda.time.DateTime;
import org.joda.time.Weeks;

/**
 * Week arithmetic of the week calendar. Week pages are counted from the week of today (page
 * WeekCalendar.CURRENT_WEEK_POSITION), a week starting on Monday.
 */
public class Utils {

    public static DateTime firstDayOfWeek(DateTime dateTime) {
        return dateTime.withTimeAtStartOfDay().withDayOfWeek(1);
    }

    /**
     * The page of the week that holds the given day.
     */
    public static int weekPositionFromFirstDateOfWeek(DateTime dateTime) {
        DateTime thisWeek = firstDayOfWeek(new DateTime());
        return au.jallemex.customer.calender.WeekCalendar.CURRENT_WEEK_POSITION
                + Weeks.weeksBetween(thisWeek, firstDayOfWeek(dateTime)).getWeeks();
    }
}
