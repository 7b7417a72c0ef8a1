/*
 * Runs the app under Robolectric against a freshly started BackendServer and saves a PNG of the
 * screen it ends on. start() builds the launcher activity and, when asked, hands it to
 * walkAsGuest. walkAsGuest clicks through the screens and uses next() to build each activity that
 * the previous one started. start() then renders the final activity's window into a bitmap, and
 * the native graphics mode on the class is what makes that draw produce real pixels.
 */
package au.jallemex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.backend.BackendServer;
import au.jallemex.customer.Wait;
import au.jallemex.customer.activity.CustomerOnboardingActivity;

import com.rsvp.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the backend stand-in, opens the launcher under Robolectric
 * with the app pointed at the stand-in, and leaves a screenshot of the screen reached (system
 * property "screenshot", default target/screenshot.png). With -Dwalk=guest it goes on as a new
 * customer would: through the onboarding, on as a guest, to the first category's services.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        // setup() runs create, start and resume, so the onboarding screen is live before any click
        // is made on it.
        Activity activity = Robolectric.buildActivity(CustomerOnboardingActivity.class).setup().get();
        if ("guest".equals(System.getProperty("walk")))
            activity = walkAsGuest(activity);
        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out the decor at exactly 1080 by 1920 makes the drawn window match
        // the bitmap created below; otherwise the window would draw at whatever size it last had.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/screenshot.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the file written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Activity walkAsGuest(Activity onboarding) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Pages 1 to 3 give three clicks on Next, which moves the onboarding along to the page
        // that holds Finish.
        for (int page = 1; page < 4; page++)
            onboarding.findViewById(R.id.tv_Next).performClick();
        onboarding.findViewById(R.id.tv_FINISH).performClick();
        Activity signIn = next(onboarding);
        signIn.findViewById(R.id.btn_continue_as_guest).performClick();
        Activity categories = next(signIn);
        RecyclerView list = categories.findViewById(R.id.rv_category_list);
        // The categories arrive asynchronously, so the walk waits for more than one child before
        // child 1 can be clicked.
        Wait.until(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        Activity services = next(categories);
        Wait.until(() -> services.findViewById(R.id.lvServices) != null && services.findViewById(R.id.lvServices).isShown());
        return services;
    }

    private static Activity next(Activity activity) {
        // Precondition: the activity must already have started another one; otherwise this intent
        // is null and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        try {
            // The started intent is passed to the builder so the new activity sees the same extras
            // it was launched with.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
