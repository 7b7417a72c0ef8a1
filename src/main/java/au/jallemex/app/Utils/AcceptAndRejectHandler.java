/*
 * Collects the stored booking's services that are not accepted yet, sends them to the server
 * marked as accepted in one request, and on success saves the bookings the reply carries before
 * calling the listener. All of this runs on a new thread. A non-success reply shows the server's
 * message in a dialog on the UI thread.
 */
package au.jallemex.app.Utils;

import android.app.Activity;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AcceptStatusResponse;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.interfaces.OnAcceptServices;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Accepts a booking's services at the server on the contractor's behalf, stores the booking as
 * it comes back and tells the caller.
 */
public class AcceptAndRejectHandler {
    private final int bookingId;
    private final Activity activity;

    public AcceptAndRejectHandler(int bookingId, Activity activity) {
        this.bookingId = bookingId;
        this.activity = activity;
    }

    /**
     * Accepts every service of the booking that is not accepted yet (rejected ones included).
     */
    public void acceptTheRejectedServices(final OnAcceptServices onAcceptServices) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The booking is read again from the local store on each call, so the request
                    // follows the services as stored at that moment.
                    Booking booking = Booking.getByID(bookingId);
                    // With no stored booking or no service list, it returns without a request and
                    // without calling the listener.
                    if (booking == null || booking.getBookingService() == null)
                        return;
                    JSONArray services = new JSONArray();
                    for (BookingService service : booking.getBookingService()) {
                        // For example, with three services and one already accepted, two items are
                        // sent, each {"id": n, "is_accepted": 1}.
                        if (!service.getIs_accepted()) {
                            JSONObject item = new JSONObject();
                            item.put("id", service.getId());
                            item.put("is_accepted", 1);
                            services.put(item);
                        }
                    }
                    final AcceptStatusResponse response = RequestWrapper.getAcceptBooking(services, bookingId);
                    // A missing reply or reply type ends the call with no message and no callback.
                    if (response == null || response.getType() == null)
                        return;
                    switch (response.getType()) {
                        case success:
                            // The bookings are saved before onSuccess, so a listener that reads
                            // the store sees the accepted state. onSuccess runs on this worker
                            // thread, not on the UI thread.
                            if (response.getResultAllBookingObject() != null && response.getResultAllBookingObject().getBookings() != null)
                                Booking.saveBookings(response.getResultAllBookingObject().getBookings());
                            onAcceptServices.onSuccess();
                            break;
                        default:
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MsgWrapper.MsgShowValidationDialog(response.getMsg());
                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                    // Failures while building the JSON or making the request are only logged, and
                    // the listener is not called.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
