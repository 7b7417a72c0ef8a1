/*
 * Gson model of the authorisation flag plus a list of ContractorDiscussion rows under "result".
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.ContractorDiscussion;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A reply of the server, read by Gson.
 */
public class ContractorDiscussionResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    /**
     * Null, not empty, when "result" is missing; the rows are the db table objects themselves.
     */
    @SerializedName("result")
    private ArrayList<ContractorDiscussion> result;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public ArrayList<ContractorDiscussion> getResult() {
        return result;
    }
}
