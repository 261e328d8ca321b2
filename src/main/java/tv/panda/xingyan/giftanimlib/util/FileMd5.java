/*
 * Hashes a file's full contents with MD5 and returns the digest as hex text via HexUtils, the
 * value the download tasks compare with a decrypted signature.
 */
package tv.panda.xingyan.giftanimlib.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class FileMd5 {
    /**
     * 获取文件的md5
     */
    public static String computeMd5(File file) {
        // Stays empty if the file cannot be opened or read, so callers get an empty string rather
        // than an exception.
        String mStringMD5 = "";
        MessageDigest digest = null;
        FileInputStream fis = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            // Reads 1024-byte chunks until read reports end of file.
            while ((len = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            mStringMD5 = HexUtils.toHexString(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing has its own catch, so a close failure does not replace the computed hash.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mStringMD5;
    }

}
