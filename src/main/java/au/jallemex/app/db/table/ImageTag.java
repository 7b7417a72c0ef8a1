/*
 * Stores a tag a photo can carry as a local row keyed by the tag's server id, with a getter and a
 * setter for each field.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

/**
 * A tag that a photo can carry.
 */
public class ImageTag extends Table {
    @SerializedName("tag_id")
    private int actualImageTagId;
    @SerializedName("tag_name")
    private String iamgeTagName;

    public int getActualImageTagId() {
        return actualImageTagId;
    }

    public void setActualImageTagId(int actualImageTagId) {
        this.actualImageTagId = actualImageTagId;
    }

    public String getIamgeTagName() {
        return iamgeTagName;
    }

    public void setIamgeTagName(String iamgeTagName) {
        this.iamgeTagName = iamgeTagName;
    }

    @Override
    protected String rowKey() {
        // A tag saved again with the same id replaces the earlier row, not adds one.
        return String.valueOf(actualImageTagId);
    }
}
