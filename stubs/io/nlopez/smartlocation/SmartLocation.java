package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the smartlocation library, which is not served here. It answers from the
 * platform's LocationManager: whether a location provider is on, and the last known fix.
 */
public class SmartLocation {
    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl();
    }

    public class LocationControl {
        private LocationManager manager() {
            return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        public LocationState state() {
            return new LocationState(manager());
        }

        /**
         * This stub reads just the platform's last known fix, GPS before network, and gives null
         * without location permission; the library instead asks its configured location provider.
         */
        public Location getLastLocation() {
            try {
                Location gps = manager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
                return gps != null ? gps : manager().getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException e) {
                return null;
            }
        }
    }

    public static class LocationState {
        private final LocationManager manager;

        LocationState(LocationManager manager) {
            this.manager = manager;
        }

        public boolean locationServicesEnabled() {
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }
}
