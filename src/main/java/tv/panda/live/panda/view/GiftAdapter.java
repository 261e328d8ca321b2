/*
 * Keeps the latest 100 gift lines as ready-made strings and shows each one as a TextView in one
 * fixed colour. addGift builds the string, drops the oldest line past the cap and refreshes the
 * list.
 */
package tv.panda.live.panda.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.panda.message.MessageTypes;

/** The camera screens' gift list: "name: line" for each gift (the line tells the combo). */
public class GiftAdapter extends BaseAdapter {
    private static final int MAX_LINES = 100;
    private final Context context;
    private final List<String> lines = new ArrayList<>();

    public GiftAdapter(Context context) {
        this.context = context;
    }

    public void addGift(String giftName, String nickName, String giftKey, MessageTypes.Type type, String image, String line,
                        String userId, String identity, String badge) {
        // Only nickName and line make up the text, so "Amy" and "x10" give "Amy: x10"; when the
        // 101st line comes in, the oldest is dropped.
        lines.add(nickName + ": " + line);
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
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused; text and colour are set on every bind so nothing is left
        // from the line the view showed before.
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        text.setText(lines.get(position));
        text.setTextColor(0xFFFFD54F);
        return text;
    }
}
