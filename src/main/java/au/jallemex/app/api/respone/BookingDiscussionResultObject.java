/*
 * Gson model of one discussion message that also works as a mutable list item: every field but id
 * has a setter, so screens can change a message in place. Replies hold messages of the same type,
 * so each message is the root of a tree. It is Serializable, so it and its replies can be written
 * with Java serialization, for instance into an Intent extra.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import com.google.gson.annotations.JsonAdapter;

/**
 * One message of a booking's discussion.
 */
public class BookingDiscussionResultObject implements Serializable {
    /**
     * There is no setter, so only Gson sets this; a missing key leaves it 0.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("user_message")
    private String user_message;
    /**
     * Kept as the raw int from "notify_customer", not converted with NumberToBooleanAdapter;
     * isNotifyCustomer returns that int, so callers compare it themselves, for example against 1.
     */
    @SerializedName("notify_customer")
    private int notifyCustomer;

    public int getId() {
        return id;
    }

    public String getUser_message() {
        return user_message;
    }

    public int isNotifyCustomer() {
        return notifyCustomer;
    }

    /**
     * Also a string rather than a flag; whatever text the server sends is stored as it is.
     */
    @SerializedName("is_audio")
    private String isAudio;
    @SerializedName("audio_file")
    private String audioFile;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("created")
    private String created;
    @SerializedName("discussion_id")
    private String discussion_id;
    @SerializedName("images")
    private ArrayList<String> images;
    /**
     * Each reply is of the same type and may hold replies of its own, so code that walks replies
     * has to recurse or stop at a depth it chooses.
     */
    @SerializedName("replies")
    private ArrayList<BookingDiscussionResultObject> replies;
    @SerializedName("thumbnail_path")
    private String thumbnail_path;
    @SerializedName("large_path")
    private String large_path;
    @SerializedName("user_id")
    private int user_id;
    @SerializedName("username")
    private String username;
    /**
     * "username" and "user_name" are two separate keys stored in two fields; setting one does not
     * change the other.
     */
    @SerializedName("user_name")
    private String user_name;
    @SerializedName("user_role_id")
    private int user_role_id;
    /**
     * Like every field here, this has a serialized name, so a Gson round trip writes it and reads
     * it back; a key absent from the reply leaves false.
     */
    @SerializedName("uploading")
    private boolean uploading;
    @SerializedName("temp_image_list")
    private ArrayList<String> tempImageList;
    @SerializedName("business_name")
    private String business_name;
    @SerializedName("position")
    private int position;
    /**
     * These three Java names differ from their JSON keys "booking_num", "booking_address" and
     * "booking_id"; only the annotation values have to match the server.
     */
    @SerializedName("booking_num")
    private String bokNumForChatList;
    @SerializedName("booking_address")
    private String bokAddressForChatList;
    @SerializedName("booking_id")
    private int bokIDForChatList;
    @SerializedName("size_for_chat_list")
    private int sizeForChatList;
    @SerializedName("updated_for_chat_list")
    private boolean updatedForChatList;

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

    /**
     * Keeps the caller's list itself, so later changes the caller makes to that list show up here.
     */
    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    /**
     * Returns the list itself, not a copy, so adding to or removing from it changes this message.
     */
    public ArrayList<BookingDiscussionResultObject> getReplies() {
        return replies;
    }

    public void setReplies(ArrayList<BookingDiscussionResultObject> replies) {
        this.replies = replies;
    }

    public String getThumbnail_path() {
        return thumbnail_path;
    }

    public void setThumbnail_path(String thumbnail_path) {
        this.thumbnail_path = thumbnail_path;
    }

    public String getLarge_path() {
        return large_path;
    }

    public void setLarge_path(String large_path) {
        this.large_path = large_path;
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

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getBokNumForChatList() {
        return bokNumForChatList;
    }

    public void setBokNumForChatList(String bokNumForChatList) {
        this.bokNumForChatList = bokNumForChatList;
    }

    public String getBokAddressForChatList() {
        return bokAddressForChatList;
    }

    public void setBokAddressForChatList(String bokAddressForChatList) {
        this.bokAddressForChatList = bokAddressForChatList;
    }

    public int getBokIDForChatList() {
        return bokIDForChatList;
    }

    public int getSizeForChatList() {
        return sizeForChatList;
    }

    public boolean isUpdatedForChatList() {
        return updatedForChatList;
    }

    public void setBokIDForChatList(int bokIDForChatList) {
        this.bokIDForChatList = bokIDForChatList;
    }

    public void setSizeForChatList(int sizeForChatList) {
        this.sizeForChatList = sizeForChatList;
    }

    public void setUpdatedForChatList(boolean updatedForChatList) {
        this.updatedForChatList = updatedForChatList;
    }

    public void setUser_message(String user_message) {
        this.user_message = user_message;
    }

    /**
     * Takes the same raw number that is read from "notify_customer"; nothing limits it to 0 or 1.
     */
    public void setNotifyCustomer(int notifyCustomer) {
        this.notifyCustomer = notifyCustomer;
    }
}
