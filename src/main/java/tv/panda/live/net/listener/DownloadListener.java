package tv.panda.live.net.listener;

/**
 * onProgress has an empty default body, so subclasses override it only if they need progress.
 */
public abstract class DownloadListener<T> {

    /**
     * 下载进度回调
     *
     * @param currentSize 目前已经下载好的大小
     * @param totalSize 总的文件大小
     * @param progress 下载进度
     * @param networkSpeed 网络速度
     */
    public void onProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

    }
}
