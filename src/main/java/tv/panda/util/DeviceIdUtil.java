package tv.panda.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Ids made once per install and kept in files of the app's files folder.
 */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        return getStoredId(context, ".panda_device_id");
    }

    /**
     * The id kept in the named file, made (a random UUID without dashes) when there is none yet.
     * Empty when the file can't be read or written.
     */
    public static synchronized String getStoredId(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        Charset utf8 = Charset.forName("UTF-8");
        try {
            if (file.length() > 0) {
                byte[] bytes = new byte[(int) file.length()];
                FileInputStream in = new FileInputStream(file);
                try {
                    int read = 0;
                    while (read < bytes.length) {
                        int count = in.read(bytes, read, bytes.length - read);
                        if (count < 0) {
                            break;
                        }
                        read += count;
                    }
                } finally {
                    in.close();
                }
                return new String(bytes, utf8).trim();
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(id.getBytes(utf8));
            } finally {
                out.close();
            }
            return id;
        } catch (Exception e) {
            return "";
        }
    }
}
