/*
 * Hosts a RankFragment inside this RelativeLayout and shows or removes it as the view is toggled.
 * The fragment is created on first show with the room id given to setRid, so setRid has to be
 * called before then; changing rid afterwards does not recreate it. On its first add the fragment
 * replaces the content of R.id.fragment_container_rank with a back-stack entry, a later show just
 * shows it, and hiding pops the back stack. A close request from the fragment is passed on to the
 * handler as empty message 202.
 */
package tv.panda.live.broadcast.views.rank;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.rank.RankFragment;
import tv.panda.logger.Logger;

public class XYRankView extends RelativeLayout implements RankFragment.RankListener {

    private static final String TAG = XYRankView.class.getSimpleName();

    /**
     * Read only once, when the fragment is first created in showRankFragment.
     */
    private String rid;

    public XYRankView(Context context) {
        super(context);
        initFragmentManager(context);
    }

    public XYRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFragmentManager(context);
    }

    public XYRankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFragmentManager(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public XYRankView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFragmentManager(context);
    }

    private RankFragment rankFragment;
    private FragmentManager fragmentManager;

    /**
     * The cast needs the context to be a FragmentActivity. It is skipped in edit mode so the
     * layout preview works without an activity, and fragmentManager then stays null.
     */
    private void initFragmentManager(Context context) {
        if (!isInEditMode()) {
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
    }

    private Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    /**
     * When hiding, the view goes GONE before the fragment is popped. When showing, the fragment
     * transaction is started before the view becomes VISIBLE.
     */
    public void toggleVisibility() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            showRankFragment(false);
        } else {
            showRankFragment(true);
            setVisibility(VISIBLE);
        }
    }

    public void showRankFragment(boolean visibility) {
        if(visibility) {
            if (rankFragment == null) {
                rankFragment = RankFragment.newInstance(rid);
                rankFragment.setListener(this);
            }
            // replace swaps out whatever the container holds. The back-stack entry is what the
            // hide branch later pops.
            if (!rankFragment.isAdded()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container_rank, rankFragment);
                transaction.addToBackStack("XYRankFragment");
                // Allowing state loss lets the commit go through after the activity has saved its
                // state instead of throwing; the change may then be lost if the state is restored.
                transaction.commitAllowingStateLoss();
                Logger.debug(TAG, "mXYRankFragment is ADD");
            } else {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.show(rankFragment);
                transaction.commitAllowingStateLoss();
                Logger.debug(TAG, "mXYRankFragment is show");
            }
        } else {
            // popBackStack reverses the newest back-stack entry, which is the replace added above
            // when this view last added the fragment.
            if(rankFragment != null && fragmentManager != null) {
                fragmentManager.popBackStack();
            }
        }
    }

    @Override
    public void onCloseRequest() {
        // With no handler set, a close request is dropped.
        if(handler != null) {
            handler.sendEmptyMessage(202);
        }
    }
}
