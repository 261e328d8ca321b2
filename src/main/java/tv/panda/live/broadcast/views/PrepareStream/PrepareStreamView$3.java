package tv.panda.live.broadcast.views.PrepareStream;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ share listener. Each callback is reposted with View.post, so toasts and the EventBus post run
 * on the view's UI thread.
 */
class PrepareStreamView$3 implements IUiListener {
    final  PrepareStreamView outer;
    String tag;

    PrepareStreamView$3(PrepareStreamView this$0) {
        this.outer = this$0;
        tag = "QQQQIUiListener";
    }

    public void onError(UiError error) {
        outer.post(new PrepareStreamView$3$1(this, error));
    }

    public void onComplete(Object response) {
        outer.post(new PrepareStreamView$3$2(this, response));
    }

    public void onCancel() {
        outer.post(new PrepareStreamView$3$3(this));
    }
}
