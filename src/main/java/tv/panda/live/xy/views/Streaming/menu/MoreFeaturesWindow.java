/*
 * A popup panel of streaming controls that passes taps on five rows (mirror, camera, mute, room
 * manager, fans) to one listener. create() inflates the layout, makes the popup focusable and
 * dismissible by an outside touch, and then registers this window as the click handler for each
 * row. A click is dropped when no listener is set or FastClickUtil reports a fast click. The mute
 * row also flips a local flag and swaps its icon before reporting the new state.
 */
package tv.panda.live.xy.views.Streaming.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import tv.panda.live.util.FastClickUtil;
import tv.panda.live.xy.R;

/**
 * 主播直播时,更多功能的 view
 * 比如镜像,摄像头..
 */

public class MoreFeaturesWindow extends PopupWindow implements View.OnClickListener {

    private MoreFeaturesListener listener;
    /**
     * Starts false and changes only on an accepted mute click, with no setter, so the flag and
     * icon reflect only taps made in this window.
     */
    private boolean muted = false;

    public MoreFeaturesWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public static MoreFeaturesWindow create(Context context, int width, int height) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pl_libxy_more_features, null);
        MoreFeaturesWindow window = new MoreFeaturesWindow(contentView, width, height);
        window.setFocusable(true);
        // A background drawable is set so that outside-touch dismissal takes effect on platform
        // versions that need one; transparency keeps the panel's own look.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置外部可点击，点击后消失
        window.setOutsideTouchable(true);
        // Applies the focus and touch flags set above to the popup.
        window.update();

        // Runs after construction because it registers this instance as each row's click listener.
        window.bindClicks(contentView);
        return window;
    }


    private void bindClicks(View contentView) {
        contentView.findViewById(R.id.mirror_layout).setOnClickListener(this);
        contentView.findViewById(R.id.camera_layout).setOnClickListener(this);
        contentView.findViewById(R.id.mute_layout).setOnClickListener(this);
        contentView.findViewById(R.id.room_manager_layout).setOnClickListener(this);
        contentView.findViewById(R.id.fans_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener, even the mute row does nothing, so the icon and flag stay unchanged.
        if(null != listener && !FastClickUtil.isFastClick()) {
            int id = v.getId();
            if (id == R.id.mirror_layout) {
                listener.onMirrorClick();

            } else if (id == R.id.camera_layout) {
                listener.onCameraClick();

            } else if (id == R.id.mute_layout) {
                // The flag is flipped first so the icon and callback both use the new state, e.g.
                // false becomes true, pl_libres_xy_mute_icon is shown and onMuteChanged(true) is
                // called.
                muted = !muted;
                View contentView = getContentView();
                Context context = contentView.getContext();
                if (muted) {
                    contentView.findViewById(R.id.ib_xy_bottom_mute).setBackground(ContextCompat.getDrawable(context, R.drawable.pl_libres_xy_mute_icon));
                } else {
                    contentView.findViewById(R.id.ib_xy_bottom_mute).setBackground(ContextCompat.getDrawable(context, R.drawable.pl_libres_xy_mute_icon_enable));
                }
                listener.onMuteChanged(muted);

            } else if (id == R.id.room_manager_layout) {
                listener.onRoomManagerClick();
            } else if(id == R.id.fans_layout){
                listener.onFansClick();
            }
        }
    }

    public void setMirrorEnabled(int cameraId) {
        // mirroring is only available for camera id 1
        boolean isFront = (cameraId == 1);
        // Both the icon and its row are toggled, e.g. cameraId 0 disables both.
        getContentView().findViewById(R.id.ib_xy_bottom_mirror).setEnabled(isFront);
        getContentView().findViewById(R.id.mirror_layout).setEnabled(isFront);
    }

    /**
     * May be set after create(); until then every click is ignored.
     */
    public void setListener(MoreFeaturesListener listener) {
        this.listener = listener;
    }

    public interface MoreFeaturesListener{
        void onMuteChanged(boolean muted);
        void onFansClick();
        void onMirrorClick();
        void onCameraClick();
        void onRoomManagerClick();
    }

}
