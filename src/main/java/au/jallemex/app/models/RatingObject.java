/*
 * One tag's rating, which Gson writes and reads under the keys "tag_id" and "rate". The values are
 * fixed when the object is made, as there are no setters.
 */
package au.jallemex.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * One rating given to a tag.
 */
public class RatingObject {
    @SerializedName("tag_id")
    private int tag_id;
    @SerializedName("rate")
    private float rate;

    public RatingObject(int tag_id, float rate) {
        this.tag_id = tag_id;
        this.rate = rate;
    }

    public int getTag_id() {
        return tag_id;
    }

    public float getRate() {
        return rate;
    }
}
