package au.jallemex.app.api.respone.Location;

/**
 * A reply of the server, read by Gson.
 */
public class LocationResponse {
}
