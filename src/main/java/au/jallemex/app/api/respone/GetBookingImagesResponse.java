package au.jallemex.app.api.respone;

import java.util.List;
import au.jallemex.app.db.table.Image;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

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
    @SerializedName("result")
    private List<Image> result;

    public List<Image> getResult() {
        return result;
    }
}
