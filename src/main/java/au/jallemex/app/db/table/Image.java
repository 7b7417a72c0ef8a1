package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A photo of a booking as the server lists it: its file and thumbnail ("0" when it has none),
 * comment, service and tag (photo type).
 */
public class Image {
    @SerializedName("image_path")
    private String imagePath;
    @SerializedName("thumbnail_path")
    private String thumbnailPath;
    @SerializedName("comment")
    private String imageComment;
    @SerializedName("service_id")
    private int service;
    @SerializedName("tag_id")
    private int tag;
    private transient Booking booking;

    public String getImagePath() {
        return imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getImageComment() {
        return imageComment;
    }

    public int getService() {
        return service;
    }

    public int getTag() {
        return tag;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }
    @SerializedName("id")
    private int id;
    @SerializedName("path")
    private String path;

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public Booking getBooking() {
        return booking;
    }
}
