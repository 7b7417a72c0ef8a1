/*
 * Shows General_dialog on a host activity with different argument bundles and checks its texts and
 * what its ok button does. The Host activity implements DialogAction and counts okLister calls, so
 * a test can tell whether the ok click reached the host or only closed the dialog. show() adds the
 * fragment, runs the main looper and returns the platform Dialog for the views to be read.
 */
package au.jallemex.app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import au.jallemex.app.R;
import au.jallemex.app.interfaces.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class General_dialogTest {

    public static class Host extends AppCompatActivity implements DialogAction {
        /**
         * Number of okLister calls: 1 after the success-message click, 0 after the plain message.
         */
        int okCalls;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // An AppCompat theme is set before super.onCreate, so AppCompat widgets have their
            // theme when the dialog inflates.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void okLister() {
            okCalls++;
        }
    }

    private Dialog show(Host host, Bundle args) {
        General_dialog dialog = new General_dialog();
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "general");
        // The fragment show is committed later on the main looper, so the looper is run before
        // getLatestDialog is asked.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void messageShownAndOkReachesHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Bundle args = new Bundle();
        args.putBoolean("isMsgWrapper", true);
        args.putBoolean("isSuccess", true);
        args.putString("type", "Done");
        args.putString("message", "Booking saved");
        Dialog dialog = show(host, args);

        assertEquals("Done", ((TextView) dialog.findViewById(R.id.Title)).getText().toString());
        assertEquals("Booking saved", ((TextView) dialog.findViewById(R.id.subTitle)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(1, host.okCalls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void plainMessageOnlyDismisses() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Bundle args = new Bundle();
        // Unlike the first test, isSuccess and type are left out here, and okButtonMessage
        // relabels the button.
        args.putBoolean("isMsgWrapper", true);
        args.putString("message", "Not found");
        args.putString("okButtonMessage", "Retry");
        Dialog dialog = show(host, args);

        assertEquals("Retry", ((TextView) dialog.findViewById(R.id.ok)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(0, host.okCalls);
        assertTrue(!dialog.isShowing());
    }
}
