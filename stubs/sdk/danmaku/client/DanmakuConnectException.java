package danmaku.client;

/** Stand-in for the danmaku client's failure to reach or keep its server. */
public class DanmakuConnectException extends DanmakuException {
    public DanmakuConnectException(Throwable cause) {
        super("2", String.valueOf(cause));
        initCause(cause);
    }
}
