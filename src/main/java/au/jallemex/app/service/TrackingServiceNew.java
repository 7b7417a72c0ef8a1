package au.jallemex.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while the contractor has visits with pending actions today; stopped once none are left.
 */
public class TrackingServiceNew extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
