/*
 * A chat message list built on a RecyclerView that stacks from the bottom under a header view.
 * bindMessageAdapter posts each message to the view's queue, sets this view as its click listener,
 * adds it to the DanMuMessageAdapter, and then either scrolls to the newest message or counts it
 * as unread and shows a tip. Dragging at least threshold pixels while the list is longer than one
 * screen turns auto-scroll off. It turns back on when scrolling comes to rest on the last item or
 * when the tip is tapped, and both of these reset the unread count. Item and notice taps open an
 * audience card for a room id.
 */
package tv.panda.live.xy.xydanmu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.panda.live.log.Logger;
import tv.panda.live.push.message.SystemNoticeText;
import tv.panda.live.xy.R;
import tv.panda.live.xy.view.card.CardMgr;
import tv.panda.live.xy.xydanmu.adapter.BaseDanmuAdapter;

public class XYDanMuMsgView extends LinearLayout implements MsgClickListener {

    private final String TAG = XYDanMuMsgView.class.getSimpleName();

    private DanMuMessageAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private TextView newMessageTip;

    /**
     * Starts true, so messages follow the bottom of the list until the user drags.
     */
    private boolean autoScroll = true;
    /**
     * Raw Y of the latest ACTION_DOWN, used as the origin for measuring the drag distance.
     */
    private float touchStartY;
    /**
     * Counts messages added while auto-scroll is off; the tip click and reaching the end at rest
     * both set it back to 0.
     */
    private int unreadCount;
    /**
     * Minimum drag in raw pixels; for example, a down at 500 and a move at 503 gives 3, which
     * turns auto-scroll off.
     */
    private int threshold = 3;

    /**
     * Updated only in onScrolled, so it stays false until the first scroll callback and no drag
     * disables auto-scroll before then.
     */
    private boolean multiScreen;

    public XYDanMuMsgView(Context context) {
        super(context);
        init();
    }

    public XYDanMuMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XYDanMuMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public XYDanMuMsgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

        // In edit mode nothing is inflated and all view fields stay null.
        if (isInEditMode()) {
            return;
        }

        LayoutInflater.from(getContext()).inflate(R.layout.pl_libxy_xy_dan_mu_chat_msg_view, this, true);

        bindViews(this);

        // This needs recyclerView from bindViews, and it creates the adapter that setHeader and
        // the later methods use.
        setupAdapter();

        setupEmpty();
    }

    private void bindViews(XYDanMuMsgView v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.xy_dan_mu_chat_view_recycler_view);
        newMessageTip = (TextView) v.findViewById(R.id.newMessageTip);
    }

    private void setupEmpty() {
    }

    private void setupAdapter() {
        adapter = new DanMuMessageAdapter(getContext().getApplicationContext());
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Items fill from the bottom, so a short list sits against the lower edge.
        layoutManager.setStackFromEnd(true);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        setHeader(recyclerView);

        setupListeners();
    }

    private void setupListeners() {
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The down point is recorded first so that later move events can measure their
                // distance from it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (autoScroll) {
                        float moveDistance = Math.abs(event.getRawY() - touchStartY);
                        // Both conditions must hold: the drag is long enough and the content is
                        // taller than one screen.
                        if (moveDistance >= threshold && multiScreen) {
                            setAutoScroll(false);
                        }
                    }
                }
                // Returning false lets the RecyclerView handle the event as usual, so scrolling
                // still works.
                return false;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.log(TAG, "####onScrollStateChanged, newState=" + newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    Logger.log(TAG, "####onScrollStateChanged, visibleItemCount=" + visibleItemCount + ", lastVisibleItemPosition=" + lastVisibleItemPosition + ", totalItemCount=" + totalItemCount + ", mMultiScreen=" + multiScreen);

                    // At rest, if the last visible position is the final index, auto-scroll
                    // resumes; for example, with 20 items and position 19 visible. The field is
                    // set directly, so no extra scroll happens.
                    if (visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount - 1 && multiScreen) {
                        autoScroll = true;
                        newMessageTip.setVisibility(View.GONE);
                        unreadCount = 0;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                Logger.log(TAG, "####onScrolled, visibleItemCount=" + visibleItemCount + ", totalItemCount=" + totalItemCount);
                // For example, 30 items with 12 attached children sets multiScreen true, while 5
                // items with 5 children sets it false.
                if (visibleItemCount > 0 && totalItemCount > visibleItemCount) {
                    multiScreen = true;
                } else {
                    multiScreen = false;
                }
            }
        });
        newMessageTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning auto-scroll back on also jumps to the last item.
                setAutoScroll(true);
                newMessageTip.setVisibility(View.GONE);
                unreadCount = 0;
            }
        });
    }

    private void setAutoScroll(boolean autoScroll) {
        Logger.log(TAG, "####newMessageAutoScroll, autoScroll:" + autoScroll);
        this.autoScroll = autoScroll;
        if (autoScroll) {
            layoutManager.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void updateNewMessageTip() {
        Logger.log(TAG, "####newMessageTip, mCanAutoScroll:" + autoScroll);
        if (autoScroll) {
            layoutManager.scrollToPosition(adapter.getItemCount() - 1);
        } else {
            // The count keeps growing while auto-scroll is off; only the text is capped, so 42
            // shows as "42" and 100 shows as "99+".
            unreadCount++;
            String tip = unreadCount > 99 ? "99+" : unreadCount + "";
            newMessageTip.setText(getResources().getString(R.string.pl_libxy_newMsgTip, tip));
            // The tip is made visible only if it is not already showing.
            if (newMessageTip.getVisibility() != View.VISIBLE) {
                newMessageTip.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setHeader(RecyclerView recyclerView) {
        // The header is inflated without a parent and handed to the adapter, which must already
        // exist.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.pl_libxy_xy_dan_mu_message_item_header, null);
        adapter.setHeaderView(headerView);
    }

    public void setDefaultMsg(SpannableStringBuilder msg) {
        adapter.setTip(msg);
    }

    public void bindMessageAdapter(final BaseDanmuAdapter adapter) {
        // The parameter hides the field of the same name, so XYDanMuMsgView.this.adapter is the
        // list adapter. The message is added before updateNewMessageTip, so the scroll target or
        // unread count includes the new message.
        post(new Runnable() {
            @Override
            public void run() {
                adapter.setItemListener(XYDanMuMsgView.this);
                XYDanMuMsgView.this.adapter.addMessage(adapter);
                updateNewMessageTip();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, BaseDanmuAdapter msg) {
        // The message text serves as the room id; a null or empty value opens nothing.
        String rid = msg.getText();
        if (!TextUtils.isEmpty(rid)) {
            showAudienceCard(rid);
        }
    }

    private void showAudienceCard(String rid) {
        Context context = getContext();
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                CardMgr.getInstance().showCard(activity, CardMgr.CardType.TYPE_AUDIENCE, rid);
            }
        }
    }

    @Override
    public void onNoticeClick(View view, SystemNoticeText notice) {
        // Each level of the notice must be present, and params must have at least one element
        // before index 0 is read.
        if (notice == null || notice.action == null || notice.action.params == null || notice.action.params.isEmpty()) {
            return;
        }
        Context context = getContext();
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                // The first param is passed as the room id for the audience card.
                String rid = notice.action.params.get(0);
                CardMgr.getInstance().showCard(activity, CardMgr.CardType.TYPE_AUDIENCE, rid);
            }
        }
    }
}
