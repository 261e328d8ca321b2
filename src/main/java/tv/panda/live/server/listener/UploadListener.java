/*
 * Receives upload lifecycle callbacks; parseResponse, which may throw, turns the OkHttp Response
 * into the type T that onSuccess takes, and waiting and pause default to doing nothing.
 */
package tv.panda.live.server.listener;

import okhttp3.Response;

import tv.panda.live.server.upload.UploadInfo;

public abstract class UploadListener<T> {

    public void onWaiting(UploadInfo info) {

    }


    public abstract void onStart(UploadInfo info);


    public abstract void onError(UploadInfo info, String error, Exception e);


    public abstract void onComplete(UploadInfo info);


    public abstract T parseResponse(Response response) throws Exception;


    public abstract void onSuccess(T response);


    public void onPause(UploadInfo info) {

    }
}
