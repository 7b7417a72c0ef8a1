/*
 * Holds one chat message as Gson reads it: its ids, sender details, text or audio file, images and
 * creation time. Every field except id has a setter, so instances can be built or changed in app
 * code as well as parsed. It is Serializable so a message can be passed whole.
 * AddChatWithOfficeResponse and ChatWithOfficeResponse both return objects of this class.
 */
package au.jallemex.app.api.respone.customer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One message of a customer's chat with the office.
 */
public class ChatWithOfficeResultObject implements Serializable {
    /**
     * Has no setter, so it only changes when Gson parses the message.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("user_message")
    private String user_message;

    public int getId() {
        return id;
    }

    public String getUser_message() {
        return user_message;
    }

    /**
     * Comes as a String, not a boolean, so callers must compare its text.
     */
    @SerializedName("is_audio")
    private String isAudio;
    @SerializedName("audio_file")
    private String audioFile;
    @SerializedName("avatar")
    private String avatar;
    /**
     * Kept as the server's text, with no date parsing here.
     */
    @SerializedName("created")
    private String created;
    /**
     * A String, while id is an int.
     */
    @SerializedName("discussion_id")
    private String discussion_id;
    /**
     * Null, not empty, when the key is missing.
     */
    @SerializedName("images")
    private ArrayList<String> images;
    @SerializedName("user_id")
    private int user_id;
    /**
     * The keys username and user_name are separate fields, and each is filled only if its own key
     * is present.
     */
    @SerializedName("username")
    private String username;
    @SerializedName("user_name")
    private String user_name;
    /**
     * A plain int; a missing key reads as 0.
     */
    @SerializedName("user_role_id")
    private int user_role_id;
    /**
     * Stored as an int, not a boolean.
     */
    @SerializedName("notify_customer")
    private int notifyCustomer;
    /**
     * Like every other field with a SerializedName, it is filled from JSON when the key is
     * present. Its setter lets the app change it after parsing.
     */
    @SerializedName("uploading")
    private boolean uploading;
    /**
     * Null unless set in JSON or through setTempImageList.
     */
    @SerializedName("temp_image_list")
    private ArrayList<String> tempImageList;

    public String getIsAudio() {
        return isAudio;
    }

    public void setIsAudio(String isAudio) {
        this.isAudio = isAudio;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getDiscussion_id() {
        return discussion_id;
    }

    public void setDiscussion_id(String discussion_id) {
        this.discussion_id = discussion_id;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getUser_role_id() {
        return user_role_id;
    }

    public void setUser_role_id(int user_role_id) {
        this.user_role_id = user_role_id;
    }

    /**
     * Despite its name, this returns the raw int, not a boolean.
     */
    public int isNotifyCustomer() {
        return notifyCustomer;
    }

    public void setNotifyCustomer(int notifyCustomer) {
        this.notifyCustomer = notifyCustomer;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public ArrayList<String> getTempImageList() {
        return tempImageList;
    }

    public void setTempImageList(ArrayList<String> tempImageList) {
        this.tempImageList = tempImageList;
    }

    /**
     * The only writer of user_message besides Gson.
     */
    public void setUser_message(String user_message) {
        this.user_message = user_message;
    }
}
