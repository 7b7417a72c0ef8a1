/*
 * Holds one discussion message as a Table row keyed by id: its text, optional audio, images and
 * author details. Replies nest as a list of the same type, so Gson reads a message and its replies
 * as a tree in one pass. Every field except id has a setter, so code can fill a message field by
 * field.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A message of the contractor's discussion with the office.
 */
public class ContractorDiscussion extends Table implements Serializable {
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

    @Override
    protected String rowKey() {
        // Messages share a key when their ids match, and an id absent from the JSON stays 0.
        return String.valueOf(id);
    }

    /**
     * Text, not a boolean, so it must be compared as a string.
     */
    @SerializedName("is_audio")
    private String isAudio;
    @SerializedName("audio_file")
    private String audioFile;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("created")
    private String created;
    /**
     * Text, unlike the int id above.
     */
    @SerializedName("discussion_id")
    private String discussion_id;
    @SerializedName("images")
    private ArrayList<String> images;
    /**
     * Each reply is itself a ContractorDiscussion and may carry its own replies.
     */
    @SerializedName("replies")
    private ArrayList<ContractorDiscussion> replies;
    @SerializedName("thumbnail_path")
    private String thumbnail_path;
    @SerializedName("user_id")
    private int user_id;
    @SerializedName("username")
    private String username;
    /**
     * Not transient, so Gson writes it out along with the message.
     */
    @SerializedName("uploading")
    private boolean uploading;
    /**
     * A list held apart from images; nothing in this class moves entries between the two.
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

    /**
     * Null when the JSON has no replies.
     */
    public ArrayList<ContractorDiscussion> getReplies() {
        return replies;
    }

    public void setReplies(ArrayList<ContractorDiscussion> replies) {
        this.replies = replies;
    }

    public String getThumbnail_path() {
        return thumbnail_path;
    }

    public void setThumbnail_path(String thumbnail_path) {
        this.thumbnail_path = thumbnail_path;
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

    public void setUser_message(String user_message) {
        this.user_message = user_message;
    }
}
