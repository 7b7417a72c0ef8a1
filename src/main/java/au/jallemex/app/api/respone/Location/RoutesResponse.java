package au.jallemex.app.api.respone.Location;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One route of a directions reply: its legs.
 */
public class RoutesResponse {
    @SerializedName("legs")
    private List<LegsResponse> legs;

    public List<LegsResponse> getLegs() {
        return legs;
    }
}
