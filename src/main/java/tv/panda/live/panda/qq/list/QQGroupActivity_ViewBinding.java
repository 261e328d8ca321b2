/*
 * Connects the QQ group list layout to QQGroupActivity. It binds the recycler view, an optional
 * pull-to-refresh container, the empty-state image, and the error layout with its reload text.
 * Taps on the empty image and on the reload text both go to the activity's single onClick(View).
 */
package tv.panda.live.panda.qq.list;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.panda.live.panda.R;

public class QQGroupActivity_ViewBinding implements Unbinder {
    private QQGroupActivity target;
    /**
     * Clickable views are stored here as plain View, next to the typed fields set on the activity.
     */
    private View emptyImageView;
    private View reloadView;

    @UiThread
    public QQGroupActivity_ViewBinding(QQGroupActivity target, View source) {
        this.target = target;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_qq_group_list, "field 'mRecyclerView'", RecyclerView.class);
        // This is the only optional lookup in this binding. If the layout has no view with this
        // id, the field is set to null instead of failing, so the activity has to check it before
        // use.
        target.mSwipeRefreshLayout = Utils.findOptionalViewAsType(source, R.id.xy_swipe_qq_group_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        View view = Utils.findRequiredView(source, R.id.iv_qq_group_list_empty, "field 'mIvEmpty'");
        target.mIvEmpty = Utils.castView(view, R.id.iv_qq_group_list_empty, "field 'mIvEmpty'", SimpleDraweeView.class);
        emptyImageView = view;
        // Tapping the empty-state image goes to the same handler as the reload text. The handler
        // has to compare ids to know which one was tapped.
        emptyImageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        // The error container is bound without a listener; inside it, only the reload text reacts
        // to taps.
        target.mLLErrorLayout = Utils.findRequiredViewAsType(source, R.id.ll_qq_group_list_error, "field 'mLLErrorLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_qq_group_reload, "field 'mTvReload'");
        target.mTvReload = Utils.castView(view, R.id.tv_qq_group_reload, "field 'mTvReload'", TextView.class);
        reloadView = view;
        reloadView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
