/*
 * Holds the frequently asked questions the server sends, each a Faq pair of question and answer
 * under "result".
 */
package au.jallemex.customer.response;

/**
 * A reply of the server, read by Gson.
 */
public class CustomerFaqs {

    /**
     * Read as a plain number with no adapter, so an absent key gives 0.
     */
    @com.google.gson.annotations.SerializedName("authrezed")
    private int authrezed;
    /**
     * Null when the reply has no "result" key.
     */
    @com.google.gson.annotations.SerializedName("result")
    private java.util.ArrayList<Faq> result;

    public int getAuthrezed() {
        return authrezed;
    }

    public java.util.ArrayList<Faq> getResult() {
        return result;
    }

    /**
     * One question and its answer.
     */
    public static class Faq {
        @com.google.gson.annotations.SerializedName("question")
        private String question;
        @com.google.gson.annotations.SerializedName("answer")
        private String answer;

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
