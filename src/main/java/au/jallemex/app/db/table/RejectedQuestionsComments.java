/*
 * Stores comments left when rejecting a booking as local rows keyed by comment id, and lists those
 * of one booking by scanning every stored row.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment the customer left when rejecting a booking.
 */
public class RejectedQuestionsComments extends Table {
    @SerializedName("id")
    private int id;
    @SerializedName("booking_id")
    private int booking_id;
    @SerializedName("comment")
    private String comment;

    public int getId() {
        return id;
    }

    public int getBooking_id() {
        return booking_id;
    }

    public String getComment() {
        return comment;
    }

    @Override
    protected String rowKey() {
        return String.valueOf(id);
    }

    public static List<RejectedQuestionsComments> getRejectedCommentByBookingID(int bookingId) {
        List<RejectedQuestionsComments> comments = new ArrayList<>();
        // A booking may have several comments; all of them come back, and the list is empty when
        // there are none.
        for (RejectedQuestionsComments comment : all(RejectedQuestionsComments.class)) {
            if (comment.booking_id == bookingId)
                comments.add(comment);
        }
        return comments;
    }
}
