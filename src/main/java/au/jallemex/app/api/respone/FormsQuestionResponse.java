/*
 * Gson fills two lists from one reply, the question rows under result and the forms under forms,
 * next to the authrezed flag and a typed message.
 */
package au.jallemex.app.api.respone;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.db.table.QuestionForms;
import au.jallemex.app.db.table.UpdateBookingQuestions;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of the UpdateBookingQuestions sync: the server's list, and the forms that ask them.
 */
public class FormsQuestionResponse {
    @SerializedName("authrezed")
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    @SerializedName("msg")
    private String msg;
    @SerializedName("type")
    private Utils.MessageType type;
    /**
     * Null when result is absent. Each element is the db table class, so that class's own field
     * mapping decides which keys are read.
     */
    @SerializedName("result")
    private ArrayList<UpdateBookingQuestions> result;
    /**
     * Read independently of result, so a reply without forms leaves this null even when result is
     * filled.
     */
    @SerializedName("forms")
    private ArrayList<QuestionForms> forms;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public ArrayList<UpdateBookingQuestions> getResult() {
        return result;
    }

    public ArrayList<QuestionForms> getForms() {
        return forms;
    }
}
