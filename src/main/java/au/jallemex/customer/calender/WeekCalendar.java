/*
 * Draws one horizontal row: a previous arrow, seven day cells and a next arrow, showing one
 * Monday-to-Sunday week. weekPosition is a page index where CURRENT_WEEK_POSITION means this week.
 * firstDayOfShownWeek turns that index into a date, used both for drawing and for day clicks. The
 * selected day is the static Config.selectionDate, shared by every instance; onDayClick and
 * setSelectedDate update it and redraw. Moving to another week or picking a day calls the optional
 * WeekListener.
 */
package au.jallemex.customer.calender;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.jallemex.app.interfaces.SelectedTimeCallback;
import au.jallemex.customer.calender.common.Config;
import au.jallemex.customer.calender.common.Utils;

import org.joda.time.DateTime;

import java.util.Date;

/**
 * A one-week strip of days (Monday to Sunday) with arrows to the weeks before and after. A tap on
 * a day selects it and tells the WeekListener.
 */
public class WeekCalendar extends LinearLayout {
    /**
     * Page index of the current week; other indexes are offsets from it. For example, 51 is last
     * week and 54 is the week after next.
     */
    public static final int CURRENT_WEEK_POSITION = 52;

    public interface WeekListener {
        void onDateSelected(DateTime dateTime);

        void onCalendarScroll(DateTime dateTime);

        void onChangeViewPager(Config.ViewPagerType viewPagerType);
    }

    private WeekListener weekListener;
    private SelectedTimeCallback selectedTimeCallback;
    /**
     * Starts on the current week.
     */
    private int weekPosition = CURRENT_WEEK_POSITION;
    /**
     * Cells for Monday to Sunday in order. Cell i is i days after the shown week's first day.
     */
    private final TextView[] days = new TextView[7];

    public WeekCalendar(Context context) {
        this(context, null);
    }

    public WeekCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TextView prev = makeCell("<");
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page with no lower bound; a position below zero just means an
                // earlier week.
                setWeekViewPagerPosition(weekPosition - 1, true);
            }
        });
        addView(prev);
        for (int i = 0; i < 7; i++) {
            days[i] = makeCell("");
            // Copied into a final local so each listener keeps its own day offset.
            final int index = i;
            days[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The date is computed at click time from the shown week, so it follows arrow
                    // navigation.
                    onDayClick(firstDayOfShownWeek().plusDays(index));
                }
            });
            addView(days[i]);
        }
        TextView next = makeCell(">");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWeekViewPagerPosition(weekPosition + 1, true);
            }
        });
        addView(next);
        // Fills the day cells at once, before any listener can be set.
        showWeek();
    }

    private TextView makeCell(String text) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        // Zero width with weight 1 splits the row equally among the nine cells (two arrows and
        // seven days).
        textView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return textView;
    }

    private DateTime firstDayOfShownWeek() {
        // For example, with weekPosition 50 this is the Monday two weeks before this week's
        // Monday.
        return Utils.firstDayOfWeek(new DateTime()).plusWeeks(weekPosition - CURRENT_WEEK_POSITION);
    }

    private void showWeek() {
        DateTime first = firstDayOfShownWeek();
        for (int i = 0; i < 7; i++) {
            DateTime day = first.plusDays(i);
            days[i].setText(day.dayOfWeek().getAsShortText() + "\n" + day.getDayOfMonth());
            // isEqual compares instants, so a cell is marked only when the selection sits at the
            // start of its day. The setters in this class store it that way.
            days[i].setTextColor(day.isEqual(Config.selectionDate) ? Color.BLUE : Color.DKGRAY);
        }
    }

    public void setWeekListener(WeekListener weekListener) {
        this.weekListener = weekListener;
    }

    public void setOnShareClickedListener(SelectedTimeCallback selectedTimeCallback) {
        this.selectedTimeCallback = selectedTimeCallback;
    }

    /**
     * Selects the day and tells the listener.
     */
    public void onDayClick(DateTime dateTime) {
        // Stored at the start of the day so it matches a day cell in showWeek.
        Config.selectionDate = dateTime.withTimeAtStartOfDay();
        showWeek();
        if (weekListener != null) {
            weekListener.onDateSelected(Config.selectionDate);
        }
    }

    /**
     * Marks the day selected without telling the listener.
     */
    public void setSelectedDate(Date date) {
        Config.selectionDate = new DateTime(date).withTimeAtStartOfDay();
        // Moves to the week holding the date. This still calls onCalendarScroll; only
        // onDateSelected is skipped.
        setWeekViewPagerPosition(Utils.weekPositionFromFirstDateOfWeek(Config.selectionDate), false);
    }

    /**
     * Sets the shown week, redraws the cells and reports the week's Monday to onCalendarScroll.
     */
    public void setWeekViewPagerPosition(int position, boolean smoothScroll) {
        weekPosition = position;
        showWeek();
        if (weekListener != null) {
            weekListener.onCalendarScroll(firstDayOfShownWeek());
        }
    }
}
