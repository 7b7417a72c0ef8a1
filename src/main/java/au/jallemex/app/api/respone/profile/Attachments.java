package au.jallemex.app.api.respone.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A photo attached to a licence or an insurance policy.
 */
public class Attachments implements Serializable {
    @SerializedName("attachment_id")
    private int attachment_id;
    @SerializedName("path")
    private String path;

    public int getAttachment_id() {
        return attachment_id;
    }

    public String getPath() {
        return path;
    }
}
