package tv.panda.live.server.upload;

/**
 * One upload task and how far its body has been sent.
 */
public class UploadInfo {
    final String url;
    volatile long totalLength;
    volatile long uploadLength;
    volatile long speed;

    UploadInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public long getUploadLength() {
        return uploadLength;
    }

    /**
     * Bytes per second, as the last progress report gave it.
     */
    public long getSpeed() {
        return speed;
    }
}
