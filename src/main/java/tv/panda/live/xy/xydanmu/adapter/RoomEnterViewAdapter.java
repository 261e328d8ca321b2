/*
 * Renders a room-entry row: level icon, role icon when loadable, then the entry text in a fixed
 * light gray. isFullWidth returns true for this row type. Taps report the holder's position and
 * this adapter to the item listener, and getText gives the entrant's rid.
 */
package tv.panda.live.xy.xydanmu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import tv.panda.live.push.message.BaseMessage;
import tv.panda.live.push.message.RoomMessage;
import tv.panda.live.xy.xyRoom.RoomRoleUtils;
import tv.panda.live.xy.xydanmu.DanMuMessageAdapter;

public class RoomEnterViewAdapter extends BaseDanmuAdapter {

    public RoomEnterViewAdapter(BaseMessage message) {
        super(message);
    }

    @Override
    public void bindView(Context context, DanMuMessageAdapter.MessageViewHolder holder) {
        RoomMessage roomMessage = (RoomMessage) message;

        SpannableStringBuilder spanString = new SpannableStringBuilder("");
        appendLevelIcon(context, spanString, roomMessage.from.levelIcon, roomMessage.from.levelNow);
        // Uses the default 14dp height for every role, unlike the gift row, which shrinks role 20.
        if (RoomRoleUtils.isRoleLoadable(roomMessage.from.roleVal)) {
            appendIcon(context, spanString, RoomRoleUtils.getRoleIcon(roomMessage.from.roleVal));
        }
        // Only the "enter" action sets text; for any other action holder.nickName is not updated
        // in this method.
        switch (roomMessage.action){
            case "enter":
                if(TextUtils.isEmpty(roomMessage.reserved)){
                    // The default text is written back into the message itself. For example, nick
                    // "Ann" stores "Ann" plus the fixed suffix, so later binds reuse the stored
                    // text instead of rebuilding it.
                    roomMessage.reserved = roomMessage.from.nick + "来了";
                }
                appendColoredText(spanString,
                        roomMessage.reserved,
                        Color.parseColor("#d6d6d6")
                );
                holder.nickName.setText(spanString);
                break;
        }
        if(itemListener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than bind time.
                    int position = holder.getLayoutPosition();
                    itemListener.onItemClick(holder.itemView,position,RoomEnterViewAdapter.this);
                }
            });
        }
    }

    @Override
    public boolean isFullWidth() {
        // This is the only adapter among these that reports true.
        return true;
    }

    @Override
    public String getText() {
        RoomMessage roomMessage = (RoomMessage) message;
        // from must be non-null; the entrant's rid is returned.
        return roomMessage.from.rid;
    }
}
