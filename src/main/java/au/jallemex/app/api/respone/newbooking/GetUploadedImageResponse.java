/*
 * Holds the reply about uploaded images: Gson fills the raw authrezed number, the service id and a
 * list of file strings, and the getters return them unchanged.
 */
package au.jallemex.app.api.respone.newbooking;

/**
 * A reply of the server, read by Gson.
 */
public class GetUploadedImageResponse {

    @com.google.gson.annotations.SerializedName("authrezed")
    private int authrezed;
    @com.google.gson.annotations.SerializedName("service_id")
    private int service_id;
    @com.google.gson.annotations.SerializedName("files")
    private java.util.ArrayList<String> files;

    public int getAuthrezed() {
        return authrezed;
    }

    public int getService_id() {
        return service_id;
    }

    public java.util.ArrayList<String> getFiles() {
        return files;
    }
}
