/*
 * Reads the authrezed flag, a message and, under result, the parts of an email the server
 * prepared. These are recipients, subject, body and two attachment strings.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * A reply of the server, read by Gson.
 */
public class EmailResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;

    public Boolean getAuthrezed() {
        return authrezed;
    }
    @SerializedName("msg")
    private String msg;
    /**
     * Null when the reply has no result key. Inside ResultObject, each string is null on its own
     * when its key is missing.
     */
    @SerializedName("result")
    private ResultObject resultObject;

    public String getMsg() {
        return msg;
    }

    public ResultObject getResultObject() {
        return resultObject;
    }

    /**
     * The email the server prepared for the invoice.
     */
    public static class ResultObject {
        @SerializedName("to")
        private String to;
        @SerializedName("cc")
        private String cc;
        @SerializedName("subject")
        private String subject;
        @SerializedName("body")
        private String body;
        /**
         * attachment and attachment_full_path are independent keys; nothing here derives one from
         * the other.
         */
        @SerializedName("attachment")
        private String attachment;
        @SerializedName("attachment_full_path")
        private String attachment_full_path;

        public String getTo() {
            return to;
        }

        public String getCc() {
            return cc;
        }

        public String getSubject() {
            return subject;
        }

        public String getBody() {
            return body;
        }

        public String getAttachment() {
            return attachment;
        }

        public String getAttachment_full_path() {
            return attachment_full_path;
        }
    }
}
