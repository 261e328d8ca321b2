package tv.panda.live.broadcast.views.PrepareStream;

import tv.panda.logger.Logger;

/**
 * A cancelled share only logs and does not start the live flow.
 */
class PrepareStreamView$3$3 implements Runnable {
    final  PrepareStreamView$3 this$1;

    PrepareStreamView$3$3(PrepareStreamView$3 this$1) {
        this.this$1 = this$1;
    }

    public void run() {
        Logger.info(this.this$1.tag, "onCancel");
    }
}
