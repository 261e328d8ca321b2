package danmaku.client;

/** Stand-in for the danmaku client's failure, with its code. */
public class DanmakuException extends Exception {
    public final String code;

    public DanmakuException(String code, String message) {
        super(message);
        this.code = code;
    }
}
