/*
 * Checks the customer onboarding pager: Next turns its four pages, the last page swaps Next for
 * Finish, and Finish opens CustomerLoginNewActivity and closes onboarding. Next on the first page
 * asks for fine location before it turns the page, and a refusal still lets the pager move on.
 */
package au.jallemex.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.rsvp.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomerOnboardingActivityTest {

    @Test
    public void pagesTurnAndFinishOpensSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so Next on page 0 turns the page at once instead of stopping for a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<CustomerOnboardingActivity> controller = Robolectric.buildActivity(CustomerOnboardingActivity.class).setup();
        CustomerOnboardingActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager_introduction);
        assertEquals(4, pager.getAdapter().getCount());

        // Each click moves one page, from page 1 up to the last page, index 3.
        for (int page = 1; page < 4; page++) {
            activity.findViewById(R.id.tv_Next).performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.tv_Next).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_FINISH).getVisibility());

        activity.findViewById(R.id.tv_FINISH).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerLoginNewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextOnFirstPageAsksForLocationFirst() {
        CustomerOnboardingActivity activity = Robolectric.buildActivity(CustomerOnboardingActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager_introduction);
        activity.findViewById(R.id.tv_Next).performClick();
        // Without the permission, the first Next only requests it and leaves the pager on page 0.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);

        // -1 is PackageManager.PERMISSION_DENIED; the pager turns even though location was
        // refused.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        assertEquals(1, pager.getCurrentItem());
    }
}
