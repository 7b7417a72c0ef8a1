package au.jallemex.app.api.respone;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The company's currency as the server sends it in its settings.
 */
public class Currency implements Serializable {
    @SerializedName("currency_symbol")
    private String currency_symbol;
    @SerializedName("currency_acronym")
    private String currency_acronym;

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public String getCurrency_acronym() {
        return currency_acronym;
    }
}
