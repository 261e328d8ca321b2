/*
 * File helpers over java.io.File; saveStream creates the target folder and file, then copies an
 * input stream into it in 4 KB chunks.
 */
package tv.panda.xingyan.giftanimlib.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {


    /**
     * The createNewFile result is ignored, so an existing file is returned as is; only an I/O
     * error throws.
     */
    public static File createFile(String file) throws IOException {
        File f = new File(file);
        f.createNewFile();
        return f;
    }

    /**
     * The mkdirs result is ignored; the File is returned whether or not the folder could be
     * created.
     */
    public static File createDir(String dir) {
        File f = new File(dir);
        f.mkdirs();
        return f;
    }

    public static boolean exists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Once the file is created it is returned even if copying later fails, so callers must check
     * the content; the input stream is left open for the caller.
     */
    public static File saveStream(String targetPath, String fileName, InputStream inputStream) {
        File file = null;
        OutputStream outputStream = null;
        try {
            createDir(targetPath);
            file = createFile(targetPath + fileName);
            outputStream = new FileOutputStream(file);

            byte buffer[] = new byte[4 * 1024];
            int length = 0;
            while (-1 != (length = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If the file could not be opened, outputStream is still null; the exception close
                // then raises is absorbed here.
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
