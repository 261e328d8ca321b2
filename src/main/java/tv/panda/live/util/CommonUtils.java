package tv.panda.live.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks the screens make before a live broadcast starts.
 */
public class CommonUtils {
    private static final String[] LIVE_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /** True when the camera and microphone may be used; otherwise asks for them and returns false. */
    public static boolean checkPermissions(Activity activity) {
        for (String permission : LIVE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, LIVE_PERMISSIONS, 0);
                return false;
            }
        }
        return true;
    }

    /** Opens a web page in the browser, with the given intent flags. */
    public static void openUrl(Activity activity, String url, int flags) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(flags));
    }
}
