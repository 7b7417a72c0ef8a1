/*
 * Gson model of a reply holding the authorisation flag, a message type and one
 * ContractorDiscussion under "contractor_discussion".
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.ContractorDiscussion;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * A reply of the server, read by Gson.
 */
public class AddContractorDiscussion {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    @SerializedName("type")
    private Utils.MessageType type;
    /**
     * Parsed straight into the db table class, so that class's own serialized names decide which
     * nested keys are read.
     */
    @SerializedName("contractor_discussion")
    private ContractorDiscussion contractorDiscussion;

    public Utils.MessageType getType() {
        return type;
    }

    public ContractorDiscussion getContractorDiscussion() {
        return contractorDiscussion;
    }
}
