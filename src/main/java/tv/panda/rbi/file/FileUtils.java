package tv.panda.rbi.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The RBI cache file: one encoded event a line, UTF-8.
 */
public class FileUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static long getFileSize(String path) {
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    /**
     * Every line of the file, or null when it can't be read.
     */
    public static List<String> readLines(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Appends data as one line and returns the file's new size (its old size if the write fails).
     */
    public static long saveData(String path, String data) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), UTF8)) {
            writer.write(data);
            writer.write('\n');
        } catch (Exception e) {
            // the size below tells the caller what was kept
        }
        return getFileSize(path);
    }

    /**
     * The whole file as text, or null when it can't be read.
     */
    public static String readFile(String path) {
        List<String> lines = readLines(path);
        if (lines == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(line).append('\n');
        }
        return out.toString();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
