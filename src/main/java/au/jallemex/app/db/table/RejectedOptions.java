package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

/**
 * An option of a multiple-choice reject question.
 */
public class RejectedOptions extends Table {
    @SerializedName("id")
    private int id;
    @SerializedName("option")
    private String option;

    public int getId() {
        return id;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }

    /**
     * The names of the options whose ids are listed (comma separated), joined with commas.
     */
    public static String getListRejectedOptionsByOptionsID(String optionIds) {
        if (optionIds == null)
            return null;
        StringBuilder names = new StringBuilder();
        for (String optionId : optionIds.split(",")) {
            RejectedOptions option = find(RejectedOptions.class, optionId.trim());
            if (option != null)
                names.append(names.length() == 0 ? "" : ", ").append(option.option);
        }
        return names.toString();
    }
}
