/*
 * Reads the property-type list under result, next to the authrezed flag and a typed message, and
 * offers it through two getters.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.AllPropertyType;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of the AllPropertyType sync: the server's list.
 */
public class GetAllPropertyTypeResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    /**
     * Null when the reply has no result key.
     */
    @SerializedName("result")
    private ArrayList<AllPropertyType> result;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public ArrayList<AllPropertyType> getResult() {
        return result;
    }


    /**
     * The property types of the reply (its result).
     */
    public ArrayList<AllPropertyType> getAllPropertyTypes() {
        // Returns the same list object as getResult, not a copy, so a change made through either
        // getter shows in both.
        return result;
    }
}
