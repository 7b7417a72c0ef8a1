package au.jallemex.app.api.respone.Location;

import com.google.gson.annotations.SerializedName;

/**
 * A leg's duration: value in seconds.
 */
public class DurationResponse {
    @SerializedName("value")
    private int value;

    public int getValue() {
        return value;
    }
}
