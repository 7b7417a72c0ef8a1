package au.jallemex.app.api.respone;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One selectable value of a customer property.
 */
public class CustomerProperitiesValues implements Serializable {
    @SerializedName("value_id")
    private int value_id;
    @SerializedName("value")
    private String value;
}
