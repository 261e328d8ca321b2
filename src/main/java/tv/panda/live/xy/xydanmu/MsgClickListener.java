/*
 * Callbacks for the message list: one receives a tapped item's position and its BaseDanmuAdapter,
 * the other a tapped SystemNoticeText.
 */
package tv.panda.live.xy.xydanmu;

import android.view.View;

import tv.panda.live.push.message.SystemNoticeText;
import tv.panda.live.xy.xydanmu.adapter.BaseDanmuAdapter;

public interface MsgClickListener {
    void onItemClick(View view, int position, BaseDanmuAdapter msg);
    void onNoticeClick(View view, SystemNoticeText notice);
}
