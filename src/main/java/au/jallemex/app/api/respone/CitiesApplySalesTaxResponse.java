package au.jallemex.app.api.respone;

/**
 * A reply of the server, read by Gson.
 */
public class CitiesApplySalesTaxResponse {
}
