/*
 * Wraps the runtime permission checks and requests the screens use. The has methods ask the system
 * whether every listed permission is granted. The request methods start the system prompt under a
 * fixed request code, and the answer comes back to the screen's or fragment's
 * onRequestPermissionsResult. After a denial, isFoundPermissionDenied reads the results and
 * isNeverAskSelected tells whether the prompt can still appear. If it can't, the settings dialog
 * sends the user to the app's details page.
 */
package au.jallemex.app.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import au.jallemex.app.app.MainApplication;
import au.jallemex.app.R;
import android.content.Context;

/**
 * Runtime permission checks. Request codes are the ones the screens' onRequestPermissionsResult
 * handle (3 for location, 9 for the microphone).
 */
public class CheckAndRequestPermission {

    /**
     * Only fine location is checked, against the application context, so no screen is needed.
     */
    public static boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(MainApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermission(Activity activity) {
        // Coarse location is asked for together with fine, but hasLocationPermission checks fine
        // only.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
    }

    public static boolean hasRecordAudioPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestMicrophonePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 9);
    }

    /**
     * True when a permission was denied with "don't ask again": the system no longer asks, so
     * only the app's settings can grant it.
     */
    public static boolean isNeverAskSelected(String[] permissions, Activity activity) {
        // shouldShowRequestPermissionRationale is false both before the first ask and after "don't
        // ask again". An unasked permission therefore also counts as never-ask, so call this only
        // after a denial, such as from onRequestPermissionsResult.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return true;
        }
        return false;
    }

    /**
     * This is true if any result is not granted. An empty array, as from a cancelled request,
     * gives false.
     */
    public static boolean isFoundPermissionDenied(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return true;
        }
        return false;
    }

    /**
     * Tells the user why the permission is needed and offers the app's settings page.
     */
    public static void requestPermissionWithSettingsActionDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this package's page in the system settings, where the user grants
                        // the permission by hand. Nothing is reported back, so check the
                        // permission again when the screen returns.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * This is true only when every listed permission is granted; an empty array gives true.
     */
    public static boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    public static void requestCameraAndStoragePermission(Activity activity) {
        // Camera and both storage permissions go under request code 8, the same code the fragment
        // version uses.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
    }

    /**
     * This is the same check for any Context, so a service or the application context can use it.
     * With no arguments it returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Asks for reading and writing storage; the answer comes to onRequestPermissionsResult as 2.
     */
    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    /**
     * As requestCameraAndStoragePermission, with the answer going to the fragment.
     */
    public static void requestCameraAndStoragePermissionFromFragment(androidx.fragment.app.Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
    }
}
