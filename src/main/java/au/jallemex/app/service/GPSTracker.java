/*
 * Reads the device's last known position and offers a dialog that opens the system location
 * settings. The GPS provider's fix is preferred, and the network provider's is used when GPS has
 * none. The constructor reads once, so canGetLocation has an answer straight away. getLatitude and
 * getLongitude read again before answering, while canGetLocation only checks the result of the
 * latest read. A refused permission, or no fix from either provider, leaves the stored location
 * null.
 */
package au.jallemex.app.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's last known position, read again by each getter, and a prompt to turn location
 * services on.
 */
public class GPSTracker {
    private final Context mContext;
    private Location location;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    public Location getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The network provider is asked only when GPS has no fix, and its answer may be null
            // as well.
            location = gps != null ? gps : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            // A refused location permission is treated like having no fix instead of being thrown
            // on.
            location = null;
        }
        return location;
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        getLocation();
        // With no fix this returns 0, which can't be told apart from a real 0, so check
        // canGetLocation when that matters.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        getLocation();
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * Asks the user to open the location settings.
     */
    public void enablingGPS() {
        new AlertDialog.Builder(mContext)
                .setMessage("Location services are off. Turn them on?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
