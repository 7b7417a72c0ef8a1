/*
 * Reads the authrezed flag and the one Unavailable the server returns under result.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.Unavailable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of adding an unavailable period.
 */
public class GetUnavailableResponse {
    /**
     * A single object, unlike the list GetAllUnavailablesResponse reads under the same key. Null
     * when the key is absent.
     */
    @SerializedName("result")
    private Unavailable unavailable;

    public Unavailable getUnavailable() {
        return unavailable;
    }

    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;

    public Boolean getAuthrezed() {
        return authrezed;
    }
}
