/*
 * Sets one image view from the QQ tip layout on QQTipActivity's mImageView field. The lookup is
 * required, so a layout without this id fails when the binding is built. unbind only clears the
 * activity reference, and a second call throws.
 */
package tv.panda.live.panda.qq.tip;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.panda.live.panda.R;

public class QQTipActivity_ViewBinding implements Unbinder {
    private QQTipActivity target;

    @UiThread
    public QQTipActivity_ViewBinding(QQTipActivity target, View source) {
        this.target = target;
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.iv_qq_tip_simple, "field 'mImageView'", SimpleDraweeView.class);
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
