package au.jallemex.app.api.respone.Location;

import com.google.gson.annotations.SerializedName;

/**
 * One leg of a route: how long it takes.
 */
public class LegsResponse {
    @SerializedName("duration")
    private DurationResponse duration;

    public DurationResponse getDuration() {
        return duration;
    }
}
