package au.jallemex.customer.db;

import android.net.Uri;

import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.DBHelper;
import au.jallemex.app.db.table.Table;

/**
 * A photo picked for a new booking on the photos page: its file, the service and tag (photo type)
 * it is for, a comment, and whether it is already uploaded. Kept by its path.
 */
public class ImagesNewBooking extends Table {
    private String image_Path;
    private transient Uri image_uri;
    private String service_id;
    private String tag_id;
    private String comment;
    private String services_name;
    private String type_name;
    private boolean is_upload;

    @Override
    protected String rowKey() {
        return image_Path;
    }

    /**
     * Drops every photo kept for the new booking.
     */
    public static void deleteAllImages() {
        DBHelper.getInstance(MainApplication.getContext()).removeAll(ImagesNewBooking.class.getSimpleName());
    }

    public String getImage_Path() {
        return image_Path;
    }

    public void setImage_Path(String image_Path) {
        this.image_Path = image_Path;
    }

    public void setImage_uri(Uri image_uri) {
        this.image_uri = image_uri;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getServices_name() {
        return services_name;
    }

    public void setServices_name(String services_name) {
        this.services_name = services_name;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public boolean is_upload() {
        return is_upload;
    }

    public void setIs_upload(boolean is_upload) {
        this.is_upload = is_upload;
    }
}
