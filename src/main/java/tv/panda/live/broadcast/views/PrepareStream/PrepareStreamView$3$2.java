package tv.panda.live.broadcast.views.PrepareStream;

import org.greenrobot.eventbus.EventBus;

import tv.panda.live.broadcast.event.LiveStateEvent;
import tv.panda.logger.Logger;

/**
 * Starts the live flow through a delayed LiveStateEvent whether or not a response is present. The
 * response is only logged.
 */
class PrepareStreamView$3$2 implements Runnable {
    final  PrepareStreamView$3 this$1;
    final /* synthetic */ Object val$response;

    PrepareStreamView$3$2(PrepareStreamView$3 this$1, Object obj) {
        this.this$1 = this$1;
        this.val$response = obj;
    }

    public void run() {
        EventBus.getDefault().post(new LiveStateEvent(true, true));
        if (this.val$response != null) {
            Logger.info(this.this$1.tag, "onComplete:\n" + this.val$response.toString());
        }
    }
}
