/*
 * Plain Serializable holder: each setter stores its argument unchecked and each getter returns it,
 * with no other logic.
 */
package au.jallemex.app.entities;

import java.io.Serializable;

/**
 * One photo to upload for a booking: its file, and the service, type and comment it is sent with,
 * or the question it answers.
 */
public class ImageRequestObjectBookingDetails implements Serializable {
    /**
     * Both ids are kept as Strings and returned exactly as set; they stay null until set.
     */
    private String bookingId;
    private String question_id;
    /**
     * Held only as a String; this class does not open or check the file.
     */
    private String imageFile;
    /**
     * An int, so it reads 0 until set, while the String fields read null.
     */
    private int service;
    private String imageType;
    private String comment;

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
