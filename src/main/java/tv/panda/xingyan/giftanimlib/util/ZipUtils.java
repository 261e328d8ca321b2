/*
 * Unpacks a zip archive by streaming its entries through a ZipInputStream into files under a
 * target folder. The target folder is made first. Each entry's canonical path is checked before
 * anything is written.
 */
package tv.panda.xingyan.giftanimlib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Unpacks every entry of the zip file into destDir, keeping the entries' folders. An entry
     * whose path leads outside destDir is refused.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = FileUtils.createDir(destDir);
        // The trailing separator makes the prefix check exact. With dest /a/b the prefix is /a/b/,
        // so a sibling path such as /a/bx/f fails instead of passing.
        String destPath = dest.getCanonicalPath() + File.separator;
        InputStream in = new FileInputStream(zipPath);
        try {
            ZipInputStream zip = new ZipInputStream(in);
            byte[] buffer = new byte[4 * 1024];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                // Canonical paths resolve ".." and symbolic links, so an entry named ../f is
                // caught here. It stops the whole unzip, and files already written stay.
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made because an archive may list a file before its folder
                // entry, or with no folder entry at all.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int length;
                    // zip.read returns -1 at the end of the current entry, so each file gets only
                    // its own entry's bytes.
                    while ((length = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
