package tv.panda.live.crop;

import android.content.Context;

/** Where the crop dialog leaves the image it saved under a name. */
public class CropUtil {

    public static String getCropPath(Context context, String name) {
        return ImageSaver.imageFile(context, name).getAbsolutePath();
    }
}
