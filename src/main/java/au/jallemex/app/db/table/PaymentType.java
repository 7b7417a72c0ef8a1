package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A way a payment can be received.
 */
public class PaymentType extends Table {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }

    /**
     * Replaces the stored rows with the server's list.
     */
    public static void saveAll(List<PaymentType> rows) {
        deleteAll(PaymentType.class);
        for (PaymentType row : rows)
            row.save();
    }

    public static List<PaymentType> getAll() {
        return all(PaymentType.class);
    }
}
