package au.jallemex.app.service;

import android.os.AsyncTask;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;

import org.json.JSONObject;

/**
 * Sends the bookings changed while offline (not in step with the server) once the app is online.
 */
public class SendOfflineAsyncTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        if (MainApplication.getLoginUser() == null)
            return null;
        for (Booking booking : Booking.getAll()) {
            if (!booking.isSyncStatus()) {
                try {
                    RequestWrapper.postSaveBookingAndroid(new JSONObject(MainApplication.gson.toJson(booking)), booking.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
