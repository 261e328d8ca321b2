package tv.panda.live.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** A stable sign of a text: the MD5 of it in lower-case hex. */
public final class SignUtil {
    private SignUtil() {
    }

    public static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
