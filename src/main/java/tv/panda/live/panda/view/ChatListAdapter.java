/*
 * Keeps at most 200 chat lines in arrival order and shows each one as a single TextView.
 * addMessage and addSpecialMessage both go through add, which drops the oldest line and refreshes
 * the list. getItem builds the display text, and getView reuses it, then picks the colour and the
 * tap handler from the line's type and flag.
 */
package tv.panda.live.panda.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.panda.RoomEventListener;
import tv.panda.live.panda.message.MessageTypes;

/**
 * The camera screens' chat list: viewers' lines ("name: text"), notice lines and the screen's own
 * tips. Tapping a viewer's line tells the screen (a RoomEventListener) who was tapped.
 */
public class ChatListAdapter extends BaseAdapter {
    /**
     * Cap on kept lines: the 201st line pushes out the oldest, so from then on every position
     * shifts by one on each new line.
     */
    private static final int MAX_LINES = 200;
    private final Context context;
    private final List<Line> lines = new ArrayList<>();

    /**
     * One received line, fixed once built; userId and identity are only carried so a tap can pass
     * them to onUserSelected.
     */
    private static final class Line {
        final String nickName;
        final String content;
        final MessageTypes.Type type;
        final String userId;
        final String identity;
        /**
         * True only for lines from addSpecialMessage; it changes the colour and nothing else.
         */
        final boolean special;

        Line(String nickName, String content, MessageTypes.Type type, String userId, String identity, boolean special) {
            this.nickName = nickName;
            this.content = content;
            this.type = type;
            this.userId = userId;
            this.identity = identity;
            this.special = special;
        }
    }

    public ChatListAdapter(Context context) {
        this.context = context;
    }

    public void addMessage(String nickName, String content, MessageTypes.Type type, String userId, String identity) {
        add(new Line(nickName, content, type, userId, identity, false));
    }

    /** A notice of the room (such as a viewer entering), shown in its own colour. */
    public void addSpecialMessage(String nickName, String content, MessageTypes.Type type, String userId, String identity) {
        add(new Line(nickName, content, type, userId, identity, true));
    }

    /**
     * Appends, then removes index 0 when over the cap, so the size never stays above MAX_LINES;
     * notifyDataSetChanged makes the list redraw and, as with any adapter, belongs on the UI
     * thread.
     */
    private void add(Line line) {
        lines.add(line);
        if (lines.size() > MAX_LINES) {
            lines.remove(0);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public String getItem(int position) {
        Line line = lines.get(position);
        // Broadcast lines and lines with empty content show the name alone: nick "Amy" with "hi"
        // gives "Amy: hi", with "" gives "Amy". content must not be null.
        return line.type == MessageTypes.Type.MSG_BROADCAST || line.content.isEmpty() ? line.nickName
                : line.nickName + ": " + line.content;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after trimming the same id names a different line.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled TextView when the list offers one.
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        final Line line = lines.get(position);
        text.setText(getItem(position));
        // Broadcast wins over special: a special broadcast line is still yellow.
        text.setTextColor(line.type == MessageTypes.Type.MSG_BROADCAST ? Color.YELLOW : line.special ? Color.CYAN : Color.WHITE);
        // The listener is set on every bind, null included, because a recycled view would
        // otherwise keep the tap handler of the line it showed before.
        text.setOnClickListener(line.type == MessageTypes.Type.MSG_BROADCAST || !(context instanceof RoomEventListener) ? null
                : v -> ((RoomEventListener) context).onUserSelected(line.userId, line.nickName, true, line.identity));
        return text;
    }
}
