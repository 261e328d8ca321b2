/*
 * After a completed share, posts a delayed StartLiveEvent so CameraActivity2 starts the broadcast
 * after 1200 ms, then logs the result if it is non-null. ShareListener runs it on the UI thread.
 */
package tv.panda.live.panda.activity;

import org.greenrobot.eventbus.EventBus;

import tv.panda.live.log.Logger;
import tv.panda.live.util.event.StartLiveEvent;

class ShareCompleteRunnable implements Runnable
{

    final ShareListener listener;
    final Object result;

    ShareCompleteRunnable(ShareListener shareListener, Object obj)
    {
        listener = shareListener;
        result = obj;
    }

    @Override
    public void run()
    {
        EventBus.getDefault().post(new StartLiveEvent(true, true));
        if(result != null)
            Logger.info(listener.tag, (new StringBuilder("onComplete:\n")).append(result.toString()).toString());
    }
}
