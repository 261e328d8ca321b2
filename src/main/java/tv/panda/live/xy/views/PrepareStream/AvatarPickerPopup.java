/*
 * Shows a popup inflated from a layout with three buttons and routes each button click to one
 * method of an AvatarPickerListener. The constructor is private, so the static factory is the only
 * way in: it configures focus, background and outside-touch behaviour, then binds every button to
 * the popup itself, whose onClick dispatches by view id.
 */
package tv.panda.live.xy.views.PrepareStream;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import tv.panda.live.util.FastClickUtil;
import tv.panda.live.xy.R;

public class AvatarPickerPopup extends PopupWindow implements View.OnClickListener {
    private AvatarPickerListener listener;

    public static AvatarPickerPopup create(Context context, int width, int height) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pl_libxy_prepare_seleted_c_popup_window, null);
        AvatarPickerPopup window = new AvatarPickerPopup(contentView, width, height);
        window.setFocusable(true);
        // A ColorDrawable with value 0 gives the popup a fully transparent background behind the
        // inflated layout.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
        window.update();
        // Binding runs after construction because the buttons are looked up inside the already
        // inflated content view.
        window.bindClickListeners(contentView);
        return window;
    }

    private AvatarPickerPopup(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    private void bindClickListeners(View contentView) {
        contentView.findViewById(R.id.btn_cancel_head_img).setOnClickListener(this);
        contentView.findViewById(R.id.btn_get_img_from_album).setOnClickListener(this);
        contentView.findViewById(R.id.btn_get_img_from_camera).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every click is dropped, and so are clicks that FastClickUtil
        // reports as too quick.
        if (listener == null || FastClickUtil.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.btn_cancel_head_img) {
            listener.onCancelHeadImg();
        } else if (id == R.id.btn_get_img_from_album) {
            listener.onAlbumClick();
        } else if (id == R.id.btn_get_img_from_camera) {
            listener.onCameraClick();
        }
    }

    /**
     * The listener can be set or replaced at any time, because onClick reads the field at each
     * click.
     */
    public void setListener(AvatarPickerListener listener) {
        this.listener = listener;
    }

    public interface AvatarPickerListener {
        void onCancelHeadImg();

        void onAlbumClick();

        void onCameraClick();
    }
}
