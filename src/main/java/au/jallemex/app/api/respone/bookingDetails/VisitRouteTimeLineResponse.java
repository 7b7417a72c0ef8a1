package au.jallemex.app.api.respone.bookingDetails;

/**
 * A reply of the server, read by Gson.
 */
public class VisitRouteTimeLineResponse {
}
