/*
 * Checks that the hours list adapter, given its start hours and a job length, reports a tapped
 * half-past slot as a start and end time through its SelectedTimeCallback. The test builds a bare
 * activity holding a RecyclerView and makes it MainApplication.sLastActivity. It then attaches the
 * adapter and forces a measure and layout, so the view holders exist before the click.
 */
package au.jallemex.app.adapter.newbooking;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.interfaces.SelectedTimeCallback;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HoursAvailabilityAdapterTest {
    /**
     * Filled by the callback when a slot is clicked; both stay null if no click reaches it.
     */
    private String start, end;

    @Test
    public void halfPastStartOfATwoHourJobEndsAtHalfPast() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        MainApplication.sLastActivity = activity;
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list, new FrameLayout.LayoutParams(1080, 1920));
        // 9.0, 9:30 (9.3) as the app's hours list gives them
        HoursAvailabilityAdapter adapter = new HoursAvailabilityAdapter(Arrays.asList(9.0, 9.3), 2.0, activity);
        adapter.setOnShareClickedListener(new SelectedTimeCallback() {
            @Override
            public void selectTime(String start_time, String end_time) {
                start = start_time;
                end = end_time;
            }

            @Override
            public void setDateToPicker(DateTime utcExpiryDate) {
            }
        });
        list.setAdapter(adapter);
        // Measure and layout run synchronously here, so findViewHolderForAdapterPosition(1)
        // returns a bound holder instead of null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        // Position 1 is the 9.3 entry; tapping its tv_min_30 cell with the 2.0-hour length must
        // give 9:30 to 11:30.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_min_30).performClick();
        assertEquals("9:30", start);
        assertEquals("11:30", end);
    }
}
