/*
 * Hosts the gift-rank full-screen fragment in a frame container that this view inflates into
 * itself, and shows or hides it through the activity's support fragment manager. Call setRid
 * before the first showRankFragment(true), because the fragment is built once from that id and
 * then reused. The view must live in a FragmentActivity, since its constructors take the fragment
 * manager from the context.
 */
package tv.panda.live.xy.views.left;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import tv.panda.live.log.Logger;
import tv.panda.live.xy.R;
import tv.panda.live.xy.xygrank.XYGiftRankFullScreenFragment;

/**
 * @Title: LeftView.java
 * @Description: 礼物排行界面View
 */
public class LeftView extends FrameLayout implements XYGiftRankFullScreenFragment.FullScreenListener {
    private static final String TAG = LeftView.class.getSimpleName();
    private XYGiftRankFullScreenFragment rankFragment;
    private FragmentManager fragmentManager;
    private String           rid;
    private DrawerLayout drawerLayout;
    private Context context;

    public LeftView(Context context) {
        super(context);
        initView(context);
    }

    public LeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public LeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LeftView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * In the layout editor nothing is inflated and fragmentManager stays null. Otherwise the
     * context is cast to FragmentActivity, so any other kind of context throws ClassCastException
     * here.
     */
    private void initView(Context context) {
        if(!isInEditMode()){
            this.context = context;
            LayoutInflater.from(this.context).inflate(R.layout.pl_libxy_xy_main_left_view_layout, this, true);
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }

    }


    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    public void setRid(String rid){
        this.rid = rid;
    }


    /**
     *  显示左侧礼物排行的Fragment
     * @param isShow
     */
    public void showRankFragment(boolean isShow) {
        if (isShow) {
            if (rankFragment == null) {
                // Built only once, so a later setRid does not reach a fragment that already
                // exists.
                rankFragment = XYGiftRankFullScreenFragment.newInstance(rid);
                rankFragment.setListener(this);
            }
            if (!rankFragment.isAdded()) {
                FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.xy_fl_left_fragment_container, rankFragment);
                mFragmentTransaction.addToBackStack("XYRankFragment");
                // Allowing state loss lets the commit go through even after the activity has saved
                // its state, where a plain commit would throw. The cost is that the transaction
                // may not be restored.
                mFragmentTransaction.commitAllowingStateLoss();
                Logger.log(TAG, "mXYRankFragment is ADD");
            } else {
                FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
                mFragmentTransaction.show(rankFragment);
                mFragmentTransaction.commitAllowingStateLoss();
                Logger.log(TAG, "mXYRankFragment is show");
            }
        }else{
            if (rankFragment != null && fragmentManager != null) {
                // Pops the top back-stack entry, so it undoes the replace above only while that
                // replace is still the newest entry. Nothing happens if the fragment was never
                // created.
                fragmentManager.popBackStack();
            }
        }
    }
}
