/*
 * Reports whether the active network is connected, and maps that to the online or offline string
 * resource.
 */
package au.jallemex.app.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import au.jallemex.app.R;

/**
 * The connection state as the user's status words ("online" or "offline").
 */
public class NetworkUtil {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, counts as offline.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static String getConnectivityStatusString(Context context) {
        return context.getString(isConnected(context) ? R.string.online : R.string.offline);
    }
}
