/*
 * Connects PhotoGridViewAdapter's hooks to UpdateLicenceActivity. The attachments give the count
 * and ids of the saved photos leading the paths list, while removing a new or a saved photo is
 * left to the activity.
 */
package au.jallemex.app.adapter.profileAdapters;

import au.jallemex.app.activity.profile.UpdateLicenceActivity;
import au.jallemex.app.api.respone.profile.Attachments;
import au.jallemex.app.interfaces.DialogAction;

import java.util.ArrayList;

/**
 * The photos of the licence being added or edited.
 */
public class AddLicencePhotoGridViewAdapter extends PhotoGridViewAdapter {
    private final UpdateLicenceActivity activity;
    private final ArrayList<Attachments> attachments;

    public AddLicencePhotoGridViewAdapter(UpdateLicenceActivity activity, ArrayList<Attachments> attachments, ArrayList<String> imagesPath, DialogAction dialogAction) {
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
        // Position p maps to attachment p, which holds because saved photos come first in the
        // grid.
        return attachments.get(position).getAttachment_id();
    }

    @Override
    void removeNew(int position) {
        activity.updateGridView(position);
    }

    @Override
    void removeSaved(int position, int attachmentId) {
        // Reached only once the server has deleted the attachment, so the activity drops both the
        // grid entry and its id.
        activity.updateGridViewAndRemoveFromList(position, attachmentId);
    }
}
