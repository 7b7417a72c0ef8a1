package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A photo attached to the answer of a booking question: the server's attachment, or a picture taken and not yet uploaded.
 */
public class AnswerAttachment extends Table implements Serializable {
    @SerializedName("attachment_id")
    private int id;
    @SerializedName("answer_id")
    private int answer_id;
    @SerializedName("compressed_file")
    private String compressed_file;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAnswer_id() {
        return answer_id;
    }

    public void setAnswer_id(int answer_id) {
        this.answer_id = answer_id;
    }

    public String getCompressed_file() {
        return compressed_file;
    }

    public void setCompressed_file(String compressed_file) {
        this.compressed_file = compressed_file;
    }

    @Override
    protected String rowKey() {
        return id + "_" + answer_id + "_" + compressed_file;
    }
}
