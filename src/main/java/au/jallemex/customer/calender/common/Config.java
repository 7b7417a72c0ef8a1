package au.jallemex.customer.calender.common;

import org.joda.time.DateTime;

/**
 * The week calendar's shared state: the day selected last and which pager a change came from.
 */
public class Config {
    public enum ViewPagerType {
        WEEK
    }

    public static DateTime selectionDate = new DateTime().withTimeAtStartOfDay();
}
