/*
 * Receives Tencent share callbacks for CameraActivity2 and moves each one to the activity's UI
 * thread through its own runnable class. Those runnables read the activity and the log tag from
 * its fields.
 */
package tv.panda.live.panda.activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class ShareListener implements IUiListener {
    final CameraActivity2 activity;
    String tag;

    ShareListener(CameraActivity2 cameraActivity2) {
        activity = cameraActivity2;
        tag = "QQQQIUiListener";
    }

    @Override
    public void onError(UiError uierror) {
        activity.runOnUiThread(new ShareErrorRunnable(this, uierror));
    }

    @Override
    public void onComplete(Object obj) {
        activity.runOnUiThread(new ShareCompleteRunnable(this, obj));
    }

    @Override
    public void onCancel() {
        activity.runOnUiThread(new ShareCancelRunnable(this));
    }
}
