package au.jallemex.app.annca.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import au.jallemex.app.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a photo with the device's camera app and returns it, stored as a JPEG in the app's photos
 * folder, under "file_path_arg": from Android 10 as a file Uri (the uploads read it through the
 * ContentResolver), before it as a path, with the extras it was opened with (a question's
 * "QuestionsId"). Cancelled when there is no camera app or no photo.
 */
public class CameraActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            return;
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        if (photo == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            File file = new File(Utils.getImagesFolder(), "CAM_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Uri.fromFile(file).toString() : file.getAbsolutePath();
            setResult(RESULT_OK, new Intent().putExtras(getIntent()).putExtra("file_path_arg", path));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
