/*
 * Reports a failed share. It shows a toast of the share_to_qq_failed text followed by the error
 * message, then logs the message, the code and the detail under the listener's tag. A null error
 * does nothing. ShareListener.onError runs it on the activity's UI thread.
 */
package tv.panda.live.panda.activity;

import com.tencent.tauth.UiError;

import tv.panda.live.log.Logger;
import tv.panda.live.panda.R;
import tv.panda.live.util.ToastUtil;

class ShareErrorRunnable implements Runnable
{

    final ShareListener listener;
    final UiError error;

    ShareErrorRunnable(ShareListener shareError, UiError uierror)
    {
        listener = shareError;
        error = uierror;
    }

    @Override
    public void run()
    {
        if(error != null)
        {
            ToastUtil.show(listener.activity, (new StringBuilder(String.valueOf(listener.activity.getResources().getString(R.string.share_to_qq_failed)))).append(error.errorMessage).toString());
            Logger.info(listener.tag, "onError");
            Logger.info(listener.tag, (new StringBuilder(String.valueOf(error.errorMessage))).toString());
            Logger.info(listener.tag, (new StringBuilder(String.valueOf(error.errorCode))).toString());
            Logger.info(listener.tag, error.errorDetail);
        }
    }
}
