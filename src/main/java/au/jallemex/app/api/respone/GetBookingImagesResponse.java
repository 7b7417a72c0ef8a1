/*
 * Reads the authrezed flag and, under result, a booking's images as db table Image rows.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import java.util.List;
import au.jallemex.app.db.table.Image;

/**
 * A reply of the server, read by Gson.
 */
public class GetBookingImagesResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    /**
     * Null when result is absent. Image's own field mapping decides which keys of each image are
     * read.
     */
    @SerializedName("result")
    private java.util.List<au.jallemex.app.db.table.Image> result;

    public java.util.List<au.jallemex.app.db.table.Image> getResult() {
        return result;
    }
}
