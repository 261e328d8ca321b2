/*
 * Avatar click listener that stores the adapter, plus the row position and bean as they were when
 * bound. On click it passes the view, that position and the bean's rid to the adapter's
 * onItemClickListener, but only if a listener is set at that moment.
 */
package tv.panda.live.xy.adapter;

import android.view.View;

import tv.panda.live.biz.bean.xingyan.RoomUserBean;

final class RoomUserClickListener implements View.OnClickListener {

    private final RoomUserAdapter adapter;

    private final int position;

    private final RoomUserBean user;

    private RoomUserClickListener(RoomUserAdapter adapter,
                                  int position, RoomUserBean user) {

        this.adapter = adapter;
        this.position = position;
        this.user = user;
    }

    public static View.OnClickListener create(RoomUserAdapter adapter,
                                              int position, RoomUserBean user) {

        return new RoomUserClickListener(adapter, position, user);
    }

    @Override
    public void onClick(View v) {
        if (adapter.onItemClickListener != null) {
            adapter.onItemClickListener.onItemClick(v, position, user.rid);
        }
    }
}
