/*
 * Holds the cities the server returns for a search, as a list of City entries each with an id, a
 * name and a state; CustomerCityResponse reuses City for a single lookup. Gson fills the private
 * fields by their serialized names, so the getters only read.
 */
package au.jallemex.customer.response;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The cities of a state that match a search.
 */
public class CustomerSearchCitiesResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    /**
     * Gson maps the value to a MessageType constant, and a value matching none gives null.
     */
    @SerializedName("type")
    private Utils.MessageType type;
    @SerializedName("result")
    private List<City> cities;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public List<City> getCities() {
        return cities;
    }

    /**
     * Serializable lets a chosen City go into an Intent or Bundle as an extra.
     */
    public static class City implements Serializable {
        @SerializedName("city_id")
        private int city_id;
        @SerializedName("city_name")
        private String city_name;
        @SerializedName("state")
        private String state;

        public int getCity_id() {
            return city_id;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getState() {
            return state;
        }
    }
}
