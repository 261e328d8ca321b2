package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

/**
 * Stand-in for the gift servers: the gifts with their icons (one frame) and full-screen effects
 * (a second a frame). Each effect is a zip of PNG frames in the gift's colour, made when the gift
 * is added and served on images.example, as is the icon. Its
 * md5 is signed with this server's own RSA key; the app opens signs with the maker's public key
 * only, so it refuses every asset it downloads from here (its check stays in force).
 */
public final class GiftEndpoints {
    static final String HOST = "images.example";

    public static final class Gift {
        public final String id, name;
        public final int color, frames, location;
        final byte[] zip;
        final String sign;

        Gift(String id, String name, int color, int frames, int location) throws Exception {
            this.id = id;
            this.name = name;
            this.color = color;
            this.frames = frames;
            this.location = location;
            zip = zip(color, 0, frames);
            sign = sign(zip);
        }

        public String effectPath() {
            return "/gift/effect_" + id + ".zip";
        }

        JSONObject json() throws Exception {
            String icon = "https://" + HOST + "/gift/" + id + ".png";
            JSONObject android = new JSONObject().put("effect1", "https://" + HOST + effectPath()).put("effect1_md5", sign)
                    .put("assign", icon).put("chat", icon);
            JSONObject control = new JSONObject().put("repeat", 1).put("frames",
                    new JSONArray().put(new JSONObject().put("repeat", 1).put("start", 0).put("end", frames)));
            return new JSONObject().put("id", id).put("name", name).put("location", location).put("effective", String.valueOf(frames))
                    .put("icon", new JSONObject().put("android", android)).put("effect_control", control);
        }
    }

    static final Map<String, Gift> gifts = new ConcurrentHashMap<>();
    private static KeyPair key;

    /** Adds a gift whose effect has the given number of frames, and serves its zip. */
    public static Gift addGift(String id, String name, int color, int frames, int location) throws Exception {
        Gift gift = new Gift(id, name, color, frames, location);
        gifts.put(id, gift);
        WebServer.start().route(HOST, gift.effectPath(), req -> Reply.bytes(gift.zip, "application/zip"));
        WebServer.start().route(HOST, "/gift/" + id + ".png", req -> Reply.bytes(frame(color), "image/png"));
        return gift;
    }

    /** The gift list as the gift server answers it: {errno, errmsg, data:[gift]}. */
    public static JSONObject list() throws Exception {
        JSONArray data = new JSONArray();
        for (Gift gift : gifts.values()) {
            data.put(gift.json());
        }
        return new JSONObject().put("errno", 0).put("errmsg", "").put("data", data);
    }

    /** A zip of frames PNG frames of a solid colour, named first.png on. */
    static byte[] zip(int color, int first, int frames) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = first; i < first + frames; i++) {
                zip.putNextEntry(new ZipEntry(i + ".png"));
                zip.write(frame(color));
            }
        }
        return bytes.toByteArray();
    }

    /** The md5 of the bytes in hex, encrypted with this server's private key, in Base64. */
    static synchronized String sign(byte[] bytes) throws Exception {
        if (key == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            key = generator.generateKeyPair();
        }
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            md5.append(String.format("%02x", b & 0xff));
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        cipher.init(Cipher.ENCRYPT_MODE, key.getPrivate());
        return Base64.getEncoder().encodeToString(cipher.doFinal(md5.toString().getBytes(StandardCharsets.US_ASCII)));
    }

    /** One 8x8 PNG frame of a solid colour (0xRRGGBB). */
    public static byte[] frame(int color) throws Exception {
        byte[] raw = new byte[8 * (1 + 8 * 3)];
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                int at = y * 25 + 1 + x * 3;
                raw[at] = (byte) (color >> 16);
                raw[at + 1] = (byte) (color >> 8);
                raw[at + 2] = (byte) color;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] packed = new byte[512];
        int length = deflater.deflate(packed);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", java.util.Arrays.copyOf(packed, length));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] head = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(head);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(head);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
