package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

/**
 * A message of the contractor's discussion with the office.
 */
public class ContractorDiscussion extends Table {
    @SerializedName("id")
    private int id;
    @SerializedName("user_message")
    private String user_message;

    public int getId() {
        return id;
    }

    public String getUser_message() {
        return user_message;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }
}
