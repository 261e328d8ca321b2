package tv.panda.live.server.upload;

/**
 * One upload task and the speed its body is sent at.
 */
public class UploadInfo {
    final String url;
    volatile long speed;

    UploadInfo(String url) {
        this.url = url;
    }

    /**
     * Bytes per second, as the last progress report gave it.
     */
    public long getSpeed() {
        return speed;
    }
}
