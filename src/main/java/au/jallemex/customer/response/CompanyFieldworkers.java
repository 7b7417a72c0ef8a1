package au.jallemex.customer.response;

/**
 * A reply of the server, read by Gson: the company's field workers, each with the name and photo
 * its row shows.
 */
public class CompanyFieldworkers {

    @com.google.gson.annotations.SerializedName("result")
    private java.util.ArrayList<Fieldworker> result;

    public java.util.ArrayList<Fieldworker> getResult() {
        return result;
    }

    /**
     * One field worker: the name shown and the avatar's path ("" or null: none).
     */
    public static class Fieldworker {
        @com.google.gson.annotations.SerializedName("display_name")
        private String display_name;
        @com.google.gson.annotations.SerializedName("avatar")
        private String avatar;

        public String getDisplay_name() {
            return display_name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
