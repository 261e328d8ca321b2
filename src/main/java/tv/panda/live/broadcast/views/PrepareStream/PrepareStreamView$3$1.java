package tv.panda.live.broadcast.views.PrepareStream;

import com.tencent.tauth.UiError;

import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.util.ToastHelper;
import tv.panda.logger.Logger;

/**
 * Shows the QQ share failure toast with the error message appended, then logs message, code and
 * detail. A null error does nothing.
 */
class PrepareStreamView$3$1 implements Runnable {
    final  PrepareStreamView$3 this$1;
    final /* synthetic */ UiError val$error;

    PrepareStreamView$3$1(PrepareStreamView$3 this$1, UiError uiError) {
        this.this$1 = this$1;
        this.val$error = uiError;
    }

    public void run() {
        if (this.val$error != null) {
            ToastHelper.show(this.this$1.outer.context, this.this$1.outer.getResources().getString(R.string.share_to_qq_failed) + this.val$error.errorMessage);
            Logger.info(this.this$1.tag, "onError");
            Logger.info(this.this$1.tag, this.val$error.errorMessage);
            Logger.info(this.this$1.tag, this.val$error.errorCode + "");
            Logger.info(this.this$1.tag, this.val$error.errorDetail);
        }
    }
}
