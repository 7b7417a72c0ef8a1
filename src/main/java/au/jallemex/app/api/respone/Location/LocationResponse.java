/*
 * Routes hold legs, and each leg's duration value gives seconds. getRoutes is null when the routes
 * key is absent.
 */
package au.jallemex.app.api.respone.Location;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A directions reply: its routes.
 */
public class LocationResponse {
    @SerializedName("routes")
    private List<RoutesResponse> routes;

    public List<RoutesResponse> getRoutes() {
        return routes;
    }
}
