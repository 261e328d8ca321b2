/*
 * Shows incoming gift messages in a vertical list backed by GiftAdapter, and opens a user-info
 * dialog when a row from another user is tapped. Each constructor runs initView, which inflates
 * the layout, finds the MRecyclerView, builds the adapter and then registers this view as the
 * adapter's click listener, in that order. setData, show and hide hand their work to post, so it
 * is applied on the UI thread whichever thread calls them. The xid set by setXid is passed into
 * every dialog opened from a row.
 */
package tv.panda.live.broadcast.xydanmu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pandatv.streamsdk.widget.StreamView;

import java.util.List;

import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.UserSession;
import tv.panda.live.broadcast.danmu.model.GiftMessage;
import tv.panda.live.broadcast.data.gift.model.GiftItem;
import tv.panda.live.broadcast.view.UserInfoDialog;
import tv.panda.live.broadcast.view.xy.MRecyclerView;
import tv.panda.logger.Logger;

public class XYDanMuGiftView extends LinearLayout implements GiftAdapter.GiftListener {
    private static final String TAG = XYDanMuGiftView.class.getSimpleName();
    /**
     * Stored only after the edit-mode check. It is used for inflation, for the layout manager and
     * for dialogs, and it must be an Activity for a dialog to appear.
     */
    private Context context;
    private MRecyclerView recyclerView;
    private GiftAdapter adapter;

    public XYDanMuGiftView(Context context) {
        super(context);
        initView(context);
    }

    public XYDanMuGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XYDanMuGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public XYDanMuGiftView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void setStreamView(StreamView streamView) {
        recyclerView.setStreamView(streamView);
    }

    /**
     * In the layout editor this returns at once, so recyclerView and adapter stay null and the
     * other methods cannot be used. The order matters: setupRecyclerView needs the recyclerView
     * found by bindViews, and registerListener needs the adapter created by setupRecyclerView.
     */
    private void initView(Context context) {
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        LayoutInflater.from(XYDanMuGiftView.this.context).inflate(R.layout.xy_dan_mu_gift_view, this, true);
        bindViews(this);
        setupRecyclerView();
        registerListener();
    }

    private void bindViews(XYDanMuGiftView view) {
        recyclerView = (MRecyclerView) view.findViewById(R.id.xy_dan_mu_gift_view_recycler_view);
    }

    private void registerListener() {
        adapter.setListener(this);
    }

    private void setupRecyclerView() {
        // The adapter gets the application context rather than the view's own context, while the
        // layout manager below uses the view's context.
        adapter = new GiftAdapter(context.getApplicationContext());
        LinearLayoutManager linearLayout = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        linearLayout.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(linearLayout);
        recyclerView.setAdapter(adapter);
    }

    private String xid;

    public void setXid(String xid) {
        this.xid = xid;
    }

    /**
     * Only turns GONE into VISIBLE; a view that is INVISIBLE stays INVISIBLE.
     */
    public void show() {
        post(new Runnable() {
            @Override
            public void run() {
                if (getVisibility() == View.GONE) {
                    setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void hide() {
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * message must be non-null, since its toString is logged. Scrolling starts only once
     * getItemCount() reaches 4. At a count of 3 nothing moves; at a count of 4 the list jumps to
     * position 3, the last item.
     */
    public void setData(final GiftMessage message) {
        post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, message.toString());
                adapter.addMessage(message);
                if (adapter.getItemCount() >= 4) {
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }
            }
        });
    }

    public void setGiftImageList(List<GiftItem> list) {
        adapter.setGiftImageList(list);
    }

    @Override
    public void onItemClick(View view, int position, GiftMessage msg) {
        // Taps on the current user's own gifts open nothing. msg.sender and its id must be
        // non-null for this comparison.
        if (!msg.sender.id.equals(UserSession.getInstance().getUser().id)) {
            UserInfoDialog dialog = new UserInfoDialog(context, msg.sender.id, xid);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }

            });
            // The dialog is shown only from a live Activity. With an application context or a
            // finishing Activity, it is built but never shown.
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
    }

}
