/*
 * Records each file queued for upload against an owning object and a request number. The rows are
 * kept as Gson JSON in the DBHelper table "UploadedImage". save writes a row under a key built
 * from four fields, and all reads back every row and parses it. The finders and deleters filter
 * that full list by object id or by object type, together with either the request number or the
 * audio flag.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.DBHelper;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A file of a message being uploaded by UploadImageService: the object it belongs to (type and id), the request that carries it, and whether it is uploaded.
 * Stored in the local store like the tables; not a Table, since its static delete() empties it.
 */
public class UploadedImage {
    /**
     * Each finder matches on either objectType or objectID, never on both together.
     */
    @SerializedName("object_type")
    private int objectType;
    @SerializedName("object_id")
    private int objectID;
    @SerializedName("object_message")
    private String objectMessage;
    @SerializedName("image_path")
    private String imagePath;
    @SerializedName("request_number")
    private int requestNumber;
    @SerializedName("is_audio")
    private String isAudio;
    @SerializedName("is_uploaded")
    private int isUploaded;

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public void setObjectID(int objectID) {
        this.objectID = objectID;
    }

    public void setObjectMessage(String objectMessage) {
        this.objectMessage = objectMessage;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setRequestNumber(int requestNumber) {
        this.requestNumber = requestNumber;
    }

    public String getIsAudio() {
        return isAudio;
    }

    public void setIsAudio(String isAudio) {
        this.isAudio = isAudio;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    private String rowKey() {
        // Type 2, object 40, request 1 and path "/a.jpg" give the key "2_40_1_/a.jpg". Rows that
        // are equal in all four fields share one key.
        return objectType + "_" + objectID + "_" + requestNumber + "_" + imagePath;
    }

    private static DBHelper db() {
        // Each call gets the DBHelper instance for the application context.
        return DBHelper.getInstance(MainApplication.getContext());
    }

    public void save() {
        // The whole object, including is_uploaded, is written as JSON, so a row has to be saved
        // again after any setter call for the change to be stored.
        db().put("UploadedImage", rowKey(), MainApplication.gson.toJson(this));
    }

    private void remove() {
        db().remove("UploadedImage", rowKey());
    }

    private static List<UploadedImage> all() {
        List<UploadedImage> rows = new ArrayList<>();
        for (String json : db().getAll("UploadedImage"))
            rows.add(MainApplication.gson.fromJson(json, UploadedImage.class));
        return rows;
    }

    /**
     * Removes every row (the service ends).
     */
    public static void delete() {
        db().removeAll("UploadedImage");
    }

    public static List<UploadedImage> getUploadedObject(int objectId, int requestNumber) {
        List<UploadedImage> list = new ArrayList<>();
        for (UploadedImage image : all())
            if (image.objectID == objectId && image.requestNumber == requestNumber)
                list.add(image);
        return list;
    }

    public static List<UploadedImage> getUploadedObjectByType(int objectType, int requestNumber) {
        List<UploadedImage> list = new ArrayList<>();
        for (UploadedImage image : all())
            if (image.objectType == objectType && image.requestNumber == requestNumber)
                list.add(image);
        return list;
    }

    public static void deleteUploadedImagesByObjectID(int objectId, int requestNumber) {
        // Each row is removed by a key recomputed from the parsed row. That key matches the saved
        // one because the four key fields are read back unchanged from the stored JSON.
        for (UploadedImage image : getUploadedObject(objectId, requestNumber))
            image.remove();
    }

    public static void deleteUploadedImagesByObjectType(int objectType, int requestNumber) {
        for (UploadedImage image : getUploadedObjectByType(objectType, requestNumber))
            image.remove();
    }

    /**
     * The rows of an object whose audio flag is the given one ("1": audio files).
     */
    public static List<UploadedImage> getSpecificUploadedFiles(int objectId, String isAudio) {
        List<UploadedImage> list = new ArrayList<>();
        for (UploadedImage image : all())
            if (image.objectID == objectId && isAudio.equals(image.isAudio))
                list.add(image);
        return list;
    }

    public static List<UploadedImage> getSpecificUploadedFilesByType(int objectType, String isAudio) {
        List<UploadedImage> list = new ArrayList<>();
        for (UploadedImage image : all())
            if (image.objectType == objectType && isAudio.equals(image.isAudio))
                list.add(image);
        return list;
    }
}
