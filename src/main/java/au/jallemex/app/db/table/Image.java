package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A photo of a booking as the server lists it.
 */
public class Image implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("path")
    private String path;
    @SerializedName("thumbnail_path")
    private String thumbnailPath;
    @SerializedName("tag")
    private String tag;

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getTag() {
        return tag;
    }

    private transient Booking booking;

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }
}
