/*
 * Reads the photo tags under tags, not result, next to the authrezed flag.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.ImageTag;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The photo tags the company uses.
 */
public class GetTagsResponse {
    /**
     * Null when the tags key is absent.
     */
    @SerializedName("tags")
    private List<ImageTag> imageTags;

    public List<ImageTag> getImageTags() {
        return imageTags;
    }

    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;

    public Boolean getAuthrezed() {
        return authrezed;
    }
}
