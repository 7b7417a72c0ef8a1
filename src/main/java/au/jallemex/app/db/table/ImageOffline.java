/*
 * Keeps local rows for photos taken for one question of a booking until they can be sent. A row's
 * key joins booking, question and image path. Callers set the fields and save, then list the
 * photos of one booking and question, or delete them all at once.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * A photo of an answer kept while offline, until it can be uploaded.
 */
public class ImageOffline extends Table {
    @SerializedName("image_path")
    private String imagePath;
    @SerializedName("booking")
    private int booking;
    @SerializedName("question_id")
    private int question_id;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getBooking() {
        return booking;
    }

    public void setBooking(int booking) {
        this.booking = booking;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    @Override
    protected String rowKey() {
        // All three fields make the key, so saving the same path twice for one booking and
        // question leaves one row. Booking 12, question 3 and path p give "12_3_p".
        return booking + "_" + question_id + "_" + imagePath;
    }

    public static List<ImageOffline> getImagesByBookingAndQuestion(int bookingId, int questionId) {
        List<ImageOffline> list = new ArrayList<>();
        for (ImageOffline image : all(ImageOffline.class))
            if (image.booking == bookingId && image.question_id == questionId)
                list.add(image);
        return list;
    }

    /**
     * The Integer id is unboxed when passed on, so a null questionId throws NullPointerException.
     */
    public static void DeleteImagesByBookingAndQuestion(int bookingId, Integer questionId) {
        for (ImageOffline image : getImagesByBookingAndQuestion(bookingId, questionId))
            image.delete();
    }
}
