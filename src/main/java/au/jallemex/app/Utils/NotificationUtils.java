package au.jallemex.app.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import au.jallemex.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.service.LockScreenService;

/**
 * The app's notification channel, and ending the leave-now alert.
 */
public class NotificationUtils {
    public static final String CHANNEL_ID = "jallemex_alerts";
    // LockScreenService shows its foreground notification under this id.
    public static final int LOCK_SCREEN_NOTIFICATION_ID = 232323;

    /**
     * Makes the channel (once; later calls change nothing) and returns its id.
     */
    public static String createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        return CHANNEL_ID;
    }

    /**
     * Stops the leave-now alert; with cancelNotification its notification goes too.
     */
    public static void stopLockScreen(boolean cancelNotification) {
        Context context = MainApplication.getContext();
        context.stopService(new Intent(context, LockScreenService.class));
        if (cancelNotification) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(LOCK_SCREEN_NOTIFICATION_ID);
        }
    }
}
