/*
 * Logs a cancelled share under the listener's tag; ShareListener.onCancel runs it on the
 * activity's UI thread.
 */
package tv.panda.live.panda.activity;

import tv.panda.live.log.Logger;

class ShareCancelRunnable implements Runnable
{

    final ShareListener listener;

    ShareCancelRunnable(ShareListener shareListener)
    {
        listener = shareListener;
    }

    @Override
    public void run()
    {
        Logger.info(listener.tag, "onCancel");
    }
}
