package au.jallemex.app.api.respone.customer;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A reply of the server, read by Gson: the questions of the company's customer forms, and for a
 * booking's rating also what it is rated on (its tags) and its contractor.
 */
public class CustomerRatingResponse {
    @SerializedName("msg")
    private String msg;
    @SerializedName("questions")
    private ArrayList<Question> questions;
    @SerializedName("rating_tags")
    private ArrayList<RatingTag> rating_tags;
    @SerializedName("contractor_id")
    private int contractor_id;

    public String getMsg() {
        return msg;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public ArrayList<RatingTag> getRating_tags() {
        return rating_tags;
    }

    public int getContractor_id() {
        return contractor_id;
    }

    /**
     * A question, answered by text ("text"), by picking among its options ("choice") or by photos
     * ("photo").
     */
    public static class Question {
        @SerializedName("id")
        private int id;
        @SerializedName("question")
        private String question;
        @SerializedName("type")
        private String type;
        @SerializedName("options")
        private ArrayList<String> options;
        @SerializedName("mandatory")
        @JsonAdapter(NumberToBooleanAdapter.class)
        private boolean mandatory;

        public int getId() {
            return id;
        }

        public String getQuestion() {
            return question;
        }

        public String getType() {
            return type;
        }

        public ArrayList<String> getOptions() {
            return options;
        }

        public boolean isMandatory() {
            return mandatory;
        }
    }

    /**
     * Something the booking is rated on, from 1 to 5 stars.
     */
    public static class RatingTag {
        @SerializedName("tag_id")
        private int tag_id;
        @SerializedName("tag_name")
        private String tag_name;

        public int getTag_id() {
            return tag_id;
        }

        public String getTag_name() {
            return tag_name;
        }
    }
}
