/*
 * Receives download lifecycle callbacks; subclasses must implement start, progress, error and
 * completion, while waiting, pause and cancel default to doing nothing.
 */
package tv.panda.live.server.listener;

import tv.panda.live.server.download.DownloadInfo;

public abstract class DownloadListener {

    public void onWaiting(DownloadInfo info) {
    }


    public abstract void onStart(DownloadInfo info);


    public abstract void onProgress(DownloadInfo info);


    public abstract void onError(DownloadInfo info, String error, Exception e);


    public abstract void onComplete(DownloadInfo info);


    public void onPause(DownloadInfo info) {
    }


    public void onCancel(DownloadInfo info) {
    }


}
