package au.jallemex.customer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import au.jallemex.app.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * State and helpers of the customer side.
 */
public class CustomerUtils {
    // The signed-in customer's token, sent with every customer call.
    public static String accessToken = "";

    public static SimpleDateFormat sdfDateToSend = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static SimpleDateFormat sdfDateTimeToSend = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    public static String fixRequestObjects(String text) {
        return Utils.fixRequestObjects(text);
    }

    /**
     * A smaller JPEG copy of the photo (at most 1280 pixels on its longer side) in the app's
     * photos folder, to upload instead of the original. From Android 10 the copy is given as a
     * file Uri, which the upload reads through the ContentResolver; before it as a path. The
     * original is given back when it can't be read.
     */
    public static String compressImage(String imagePath, Context context) {
        try {
            Uri uri = Uri.parse(imagePath);
            Bitmap bitmap;
            if (uri.getScheme() == null) {
                bitmap = BitmapFactory.decodeFile(imagePath);
            } else {
                InputStream in = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            if (bitmap == null)
                return imagePath;
            int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longer > 1280)
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 1280 / longer, bitmap.getHeight() * 1280 / longer, true);
            File file = new File(Utils.getImagesFolder(), "IMG_" + System.currentTimeMillis() + "_" + Math.abs(imagePath.hashCode()) + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Uri.fromFile(file).toString() : file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return imagePath;
        }
    }
}
