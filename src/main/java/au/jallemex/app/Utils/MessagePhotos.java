package au.jallemex.app.Utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import au.jallemex.app.adapter.LocalPhotoViewAdapter;
import au.jallemex.app.annca.Annca;
import au.jallemex.app.annca.internal.configuration.AnncaConfiguration;

import java.util.ArrayList;

/**
 * The photo row of the message screens: the camera opened for a photo (request 368), and what it
 * returns ("file_path_arg", or the "images" picked) added to the screen's photos to send.
 */
public class MessagePhotos {
    public static final int REQUEST_PHOTO = 368;

    public static void take(Activity activity) {
        new Annca(new AnncaConfiguration.Builder(activity, REQUEST_PHOTO).build(), false, false).launchCamera();
    }

    public static void add(int requestCode, int resultCode, Intent data, ArrayList<String> imagePaths, GridView gvPhotoToSend) {
        if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK || data == null)
            return;
        if (data.getStringArrayListExtra("images") != null)
            imagePaths.addAll(data.getStringArrayListExtra("images"));
        else if (data.getStringExtra("file_path_arg") != null)
            imagePaths.add(data.getStringExtra("file_path_arg"));
        gvPhotoToSend.setAdapter(new LocalPhotoViewAdapter(imagePaths));
    }
}
