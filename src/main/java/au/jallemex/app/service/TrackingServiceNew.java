/*
 * A started service that runs a Runnable on a Handler once a minute. Each run looks up today's
 * visits that still have pending actions and sends the device's last known position for each one;
 * when none are left, the service stops itself. The Handler runs the loop on the thread that
 * created the service, and each batch of sends runs on a new thread. onStartCommand resets the
 * schedule so that repeated starts don't stack loops, and onDestroy removes the pending run.
 */
package au.jallemex.app.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;

import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.db.table.BookingMultipleDays;

import io.nlopez.smartlocation.SmartLocation;

import java.util.List;

/**
 * Runs while the contractor has visits with pending actions today; stopped once none are left.
 * Every INTERVAL it sends the device's current fix for each of those visits.
 */
public class TrackingServiceNew extends Service {
    /**
     * 60 × 1000 ms, so one minute passes between runs.
     */
    public static final long INTERVAL = 60 * 1000;

    private final Handler handler = new Handler();
    private final Runnable sendLocation = new Runnable() {
        @Override
        public void run() {
            final List<BookingMultipleDays> visits = BookingMultipleDays.getTodayDatesWithAction();
            if (visits.isEmpty()) {
                // Returning before postDelayed also ends the loop, because nothing is posted
                // again.
                stopSelf();
                return;
            }
            // Without the location permission or with location services off nothing is sent.
            final GPSTracker gps = new GPSTracker(TrackingServiceNew.this);
            if (CheckAndRequestPermission.hasLocationPermission() && gps.canGetLocation()
                    && SmartLocation.with(TrackingServiceNew.this).location().state().locationServicesEnabled()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Read again on the worker thread; if the fix has gone since
                        // canGetLocation was checked, 0, 0 is sent.
                        final Location location = gps.getLocation();
                        final double latitude = location != null ? location.getLatitude() : 0;
                        final double longitude = location != null ? location.getLongitude() : 0;
                        for (BookingMultipleDays visit : visits)
                            RequestWrapper.sendContractorLocation(latitude, longitude, visit.getBooking_id(), visit.getId(), visit.is_base());
                    }
                }).start();
            }
            // Rescheduled even when nothing was sent, so polling goes on until no visits remain.
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dropping any pending run before posting keeps a single loop when the service is started
        // again.
        handler.removeCallbacks(sendLocation);
        handler.post(sendLocation);
        // After a kill the system recreates the service and calls onStartCommand again, which
        // restarts the loop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(sendLocation);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
