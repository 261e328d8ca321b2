/*
 * Click handler for a row's cancel button. ManagerAdapter creates one per bind with the row's item
 * and the position it had when bound, and the click is forwarded as a removal request to the
 * adapter's listener.
 */
package tv.panda.live.xy.manager;

import android.view.View;

import tv.panda.live.biz.bean.roomlist.RoomItem;
import tv.panda.live.util.FastClickUtil;

final class ItemClickListener implements View.OnClickListener {
    private final ManagerAdapter adapter;
    private final RoomItem bean;
    private final int position;

    private ItemClickListener(ManagerAdapter adapter, RoomItem bean, int position) {
        this.adapter = adapter;
        this.bean = bean;
        this.position = position;
    }

    public static View.OnClickListener create(ManagerAdapter adapter, RoomItem bean, int position) {
        return new ItemClickListener(adapter, bean, position);
    }

    @Override
    public void onClick(View view) {
        // Nothing is sent when no listener is set or when FastClickUtil reports a rapid repeat, so
        // a double tap does not send two removals.
        if (adapter.listener != null && !FastClickUtil.isFastClick()) {
            // The item's title field is passed as the rid argument of onRemove.
            adapter.listener.onRemove(bean.title, position);
        }
    }
}
