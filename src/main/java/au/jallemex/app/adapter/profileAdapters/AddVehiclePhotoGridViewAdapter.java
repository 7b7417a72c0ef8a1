package au.jallemex.app.adapter.profileAdapters;

import au.jallemex.app.activity.profile.AddVehicleEquipmentActivity;
import au.jallemex.app.api.respone.profile.ImagesResponse;

import java.util.ArrayList;

/**
 * The photos of the vehicle or piece of equipment being added or edited. The grid is the same in
 * each of the screen's modes (type, AddVehicleEquipmentActivity.ADD_VEHICLE …).
 */
public class AddVehiclePhotoGridViewAdapter extends PhotoGridViewAdapter {
    private final AddVehicleEquipmentActivity activity;
    private final ArrayList<ImagesResponse> attachments;

    public AddVehiclePhotoGridViewAdapter(AddVehicleEquipmentActivity context, ArrayList<ImagesResponse> attachments, ArrayList<String> imagesPath, int type, AddVehicleEquipmentActivity activity) {
        super(activity, imagesPath);
        this.activity = activity;
        this.attachments = attachments;
    }

    @Override
    int getAttachmentsCount() {
        return attachments.size();
    }

    @Override
    int getAttachmentId(int position) {
        return attachments.get(position).getAttachment_id();
    }

    @Override
    void removeNew(int position) {
        activity.updateGridView(position);
    }

    @Override
    void removeSaved(int position, int attachmentId) {
        activity.updateGridViewAndRemoveFromList(position, attachmentId);
    }
}
