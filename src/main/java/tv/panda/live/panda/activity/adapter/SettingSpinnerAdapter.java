/*
 * Feeds a string array to a spinner. The closed spinner and the open dropdown each inflate their
 * own layout and set one TextView to the value at that position. A passed-in view is reused when
 * there is one.
 */
package tv.panda.live.panda.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tv.panda.live.panda.R;

/**
 * The settings screen's spinners: one text row per value, in the spinner layouts the home page's
 * spinners use.
 */
public class SettingSpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final String[] values;

    public SettingSpinnerAdapter(Context context, String[] values) {
        this.context = context;
        // A null array becomes an empty one, so getCount returns 0 instead of failing.
        this.values = values == null ? new String[0] : values;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, since the values carry no ids of their own.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is taken to come from the same layout, so it must hold R.id.spinner1.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.setting_spinner_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.spinner1)).setText(values[position]);
        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.setting_spinner_dropdown_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.textView1)).setText(values[position]);
        return view;
    }
}
