package au.jallemex.app.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import au.jallemex.app.app.MainApplication;

/**
 * Runtime permission checks. Request codes are the ones the screens' onRequestPermissionsResult
 * handle (3 for location).
 */
public class CheckAndRequestPermission {

    public static boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(MainApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
    }
}
