/*
 * Hosts the online audience list fragment in a frame container that this view inflates into
 * itself. Showing adds the fragment to the activity's back stack and hiding pops it. The view also
 * listens for the fragment's close request and answers by closing the drawer on the end side. Call
 * setRid, setXid and setDrawerLayout before the list is first shown or closed, because the
 * fragment is built once from the ids and onClose uses the drawer directly.
 */
package tv.panda.live.xy.views.right;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import tv.panda.live.log.Logger;
import tv.panda.live.xy.R;
import tv.panda.live.xy.xyonline.XYOnLineFragment;

/**
 * @Title: RightView.java
 * @Description: 观众列表界面View
 */
public class RightView extends FrameLayout implements XYOnLineFragment.OnCloseListener {
    private static final String TAG = RightView.class.getSimpleName();
    private XYOnLineFragment onlineFragment;
    private FragmentManager fragmentManager;
    private String           rid;
    private String xid;
    private Context context;
    private DrawerLayout drawerLayout;

    public void setRid(String rid) {
        this.rid = rid;
    }
    public void setXid(String xid) {
        this.xid = xid;
    }

    public RightView(Context context) {
        super(context);
        initView(context);
    }

    public RightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public RightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RightView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Skipped in the layout editor, which leaves fragmentManager null. Outside the editor, the
     * context must be a FragmentActivity or the cast throws.
     */
    private void initView(Context context) {
        if(!isInEditMode()){
            this.context = context;
            LayoutInflater.from(this.context).inflate(R.layout.pl_libxy_xy_main_right_view_layout, this, true);
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    /**
     * 显示右侧在线列表Fragment
     * @param isShow
     */
    public void showOnlineFragment(boolean isShow) {
        if (isShow) {
            if (onlineFragment == null) {
                // Created once from rid and xid as they are at this moment, and the same instance
                // is reused on every later show.
                onlineFragment = XYOnLineFragment.newInstance(rid,xid);
                onlineFragment.setOnCloseListener(this);
            }
            if (!onlineFragment.isAdded()) {
                FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.xy_fl_right_fragment_container, onlineFragment);
                mFragmentTransaction.addToBackStack("XYOnLineFragment");
                // Allows the commit even after the activity has saved its state, where a plain
                // commit would throw.
                mFragmentTransaction.commitAllowingStateLoss();
                Logger.log(TAG, "mXYOnLineFragment is ADD");
            } else {
                FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
                mFragmentTransaction.show(onlineFragment);
                mFragmentTransaction.commitAllowingStateLoss();
                Logger.log(TAG, "mXYOnLineFragment is show");
            }
        }else{
            if (onlineFragment != null && fragmentManager != null) {
                // Pops whatever entry is on top of the back stack, and does nothing if the
                // fragment was never created.
                fragmentManager.popBackStack();
            }
        }
    }

    @Override
    public void onClose() {
        // Gravity.END is the end edge, so in a left-to-right layout this closes the right-hand
        // drawer. It throws if setDrawerLayout was never called.
        drawerLayout.closeDrawer(Gravity.END);
    }
}
