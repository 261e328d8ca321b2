/*
 * Drives the crop dialog under Robolectric. A test writes a PNG to the cache directory and opens
 * the dialog on its file URI. Once the image has loaded, tapping OK must give the result listener
 * the path of a 960 by 960 cover.jpg and close the dialog. The shared results list collects every
 * path the listener gets, so each test waits for it to fill before reading it.
 */
package tv.panda.live.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.Session;

/** S4: cropping a picked image into the saved square the app uploads. */
@RunWith(RobolectricTestRunner.class)
public class CropperDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled through results::add by the dialog's result listener; the tests read only its first
     * entry.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * The save name "cover" comes back as cover.jpg in the cache directory. The dialog is shown
     * before it is returned.
     */
    private CropperDialog open(String path) {
        CropperDialog dialog = new CropperDialog.Builder(activity)
                .setTheme(R.style.pl_libutil_translucent_no_title)
                .setImagePath(path)
                .setImageSaveName("cover")
                .setResultListener(results::add)
                .build();
        dialog.show();
        return dialog;
    }

    @Test
    public void croppedImageIsSavedAtTheFixedSize() throws Exception {
        File picked = new File(activity.getCacheDir(), "picked.png");
        Bitmap source = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropperDialog dialog = open("file://" + picked.getPath());
        // View.VISIBLE is 0, so this waits until the photo view has an image resource or the
        // progress bar is no longer visible, meaning loading has ended.
        Session.await(() -> dialog.mCropPhoto.getImageResource() != 0 || dialog.mProgressBar.getVisibility() != 0);
        dialog.mTvOk.performClick();
        Session.await(() -> !results.isEmpty());
        File saved = new File(results.get(0));
        assertEquals(new File(activity.getCacheDir(), "cover.jpg"), saved);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), size);
        // The 600 by 400 source comes back as a 960 by 960 square, so the saved size does not
        // follow the picked image's size.
        assertEquals(960, size.outWidth);
        assertEquals(960, size.outHeight);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogShownAgainSavesTheCrop() throws Exception {
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropperDialog dialog = open("file://" + picked.getPath());
        Session.await(() -> dialog.mCropPhoto.getImageResource() != 0 || dialog.mProgressBar.getVisibility() != 0);
        // The same dialog, dismissed and shown again, must still crop and save on the next OK tap.
        dialog.dismiss();
        dialog.show();
        dialog.mTvOk.performClick();
        Session.await(() -> !results.isEmpty());
        assertEquals(new File(activity.getCacheDir(), "cover.jpg"), new File(results.get(0)));
    }

    @Test
    public void cropOfTheSavedSizeIsKept() {
        // a crop already 960 by 960 needs no scaling
        Bitmap crop = Bitmap.createBitmap(960, 960, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        // The immutable copy made above goes in; the result must not be recycled, must keep the
        // 960 width and must still compress as JPEG.
        Bitmap scaled = CropperDialog.scaleDownBitmap(crop);
        assertFalse(scaled.isRecycled());
        assertEquals(960, scaled.getWidth());
        assertTrue(scaled.compress(Bitmap.CompressFormat.JPEG, 90, new ByteArrayOutputStream()));
    }
}
