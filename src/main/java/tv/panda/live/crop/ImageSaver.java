package tv.panda.live.crop;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves cropped images as JPEG files named after their save name in the app's cache folder.
 */
public class ImageSaver {

    static File imageFile(Context context, String name) {
        return new File(context.getCacheDir(), name + ".jpg");
    }

    /** Writes the bitmap; returns the file's path, or "" when there is nothing to save or it fails. */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        if (bitmap == null || bitmap.isRecycled()) {
            return "";
        }
        File file = imageFile(context, name);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return "";
            }
        } catch (IOException e) {
            file.delete();
            return "";
        }
        return file.getAbsolutePath();
    }

    public static void deleteImage(Context context, String name) {
        imageFile(context, name).delete();
    }
}
