/*
 * Shows a popup with three checkboxes for danmu, system and gift messages, each kept in step with
 * a GpsPrefs flag. create inflates the layout and configures the popup, then bindCheckBoxes
 * attaches this object as listener before loading each box's stored value. Because the listener is
 * attached first, any load that changes a box's state fires onCheckedChanged, which writes the
 * same value back to GpsPrefs.
 */
package tv.panda.live.panda.screenrecord;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import tv.panda.live.panda.R;
import tv.panda.live.util.GpsPrefs;

public class MessageSettingWindow extends PopupWindow implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public MessageSettingWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public static MessageSettingWindow create(Context context, int width, int height) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View menuView = inflater.inflate(R.layout.pl_libpanda_view_message_setting, null);
        MessageSettingWindow popupWindow = new MessageSettingWindow(menuView, width, height);

        popupWindow.setFocusable(true);
        // A fully transparent background is set so that setOutsideTouchable can dismiss the popup;
        // older platform versions ignore outside touches on a popup without a background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        popupWindow.bindCheckBoxes(menuView);

        return popupWindow;
    }

    private void bindCheckBoxes(View menuView) {
        CheckBox danmuCheck = menuView.findViewById(R.id.message_danmu);
        danmuCheck.setOnCheckedChangeListener(this);
        danmuCheck.setChecked(GpsPrefs.isDanmuEnabled());
        CheckBox sysCheck = menuView.findViewById(R.id.message_sys);
        sysCheck.setOnCheckedChangeListener(this);
        sysCheck.setChecked(GpsPrefs.isSysEnabled());
        CheckBox giftCheck = menuView.findViewById(R.id.message_gift);
        giftCheck.setOnCheckedChangeListener(this);
        giftCheck.setChecked(GpsPrefs.isGiftEnabled());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Matched by view id; a change from any other compound button is ignored.
        if (buttonView.getId() == R.id.message_danmu) {
            GpsPrefs.setDanmuEnabled(isChecked);

        } else if (buttonView.getId() == R.id.message_gift) {
            GpsPrefs.setGiftEnabled(isChecked);

        } else if (buttonView.getId() == R.id.message_sys) {
            GpsPrefs.setSysEnabled(isChecked);
        }
    }
}
