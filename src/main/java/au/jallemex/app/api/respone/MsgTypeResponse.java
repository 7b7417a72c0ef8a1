/*
 * Reads the authrezed flag, a typed message and a profile completeness number. Depending on the
 * call, it also reads a url, a stored answer attachment and the updated booking.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.Booking;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A reply of the server: its type and message.
 */
public class MsgTypeResponse {
    /**
     * A primitive boolean, so a reply without authrezed reads as false rather than null.
     */
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    /**
     * An int, 0 when the key is absent.
     */
    @SerializedName("profile_completeness")
    private int profile_completeness;

    public boolean isAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public int getProfile_completeness() {
        return profile_completeness;
    }

    @SerializedName("url")
    private String url;
    /**
     * Null unless the reply has answer_attachment. Its three ids read 0 when missing.
     */
    @SerializedName("answer_attachment")
    private AnswerAttachmentObject answer_attachment;
    /**
     * The booking key holds an object whose result key is the list. For example,
     * {"booking":{"result":[...]}} gives getBooking().getResult() that list.
     */
    @SerializedName("booking")
    private BookingResult booking;

    public String getUrl() {
        return url;
    }

    public AnswerAttachmentObject getAnswer_attachment() {
        return answer_attachment;
    }

    public BookingResult getBooking() {
        return booking;
    }

    /**
     * The attachment the server stored for an answer photo.
     */
    public static class AnswerAttachmentObject {
        @SerializedName("attachment_id")
        private int attachment_id;
        @SerializedName("answer_id")
        private int answer_id;
        @SerializedName("question_id")
        private int question_id;
        @SerializedName("compressed_file")
        private String compressed_file;

        public int getAttachment_id() {
            return attachment_id;
        }

        public int getAnswer_id() {
            return answer_id;
        }

        public int getQuestion_id() {
            return question_id;
        }

        public String getCompressed_file() {
            return compressed_file;
        }
    }

    /**
     * The booking as the server holds it after the call.
     */
    public static class BookingResult {
        @SerializedName("result")
        private ArrayList<Booking> result;

        public ArrayList<Booking> getResult() {
            return result;
        }
    }
}
