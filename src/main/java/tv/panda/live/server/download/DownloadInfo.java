package tv.panda.live.server.download;

import java.io.File;

import tv.panda.live.net.request.GetRequest;
import tv.panda.live.server.listener.DownloadListener;

/**
 * One download task: where it comes from, the file it is written to, and how far it has got.
 * Written by the DownloadManager's worker, read by listeners on the main thread.
 */
public class DownloadInfo {
    final String url;
    final File file;
    final GetRequest request;
    volatile DMState state = DMState.NONE;
    volatile long totalLength = -1;
    volatile long downloadLength;
    volatile long speed;
    volatile boolean removed;
    private DownloadListener listener;

    DownloadInfo(String url, File file, GetRequest request) {
        this.url = url;
        this.file = file;
        this.request = request;
    }

    public String getUrl() {
        return url;
    }

    public DMState getState() {
        return state;
    }

    /**
     * The length the server announced, -1 while unknown.
     */
    public long getTotalLength() {
        return totalLength;
    }

    /**
     * Bytes per second, averaged since the first byte.
     */
    public long getSpeed() {
        return speed;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
