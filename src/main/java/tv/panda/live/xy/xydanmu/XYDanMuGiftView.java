/*
 * A LinearLayout that inflates the gift list layout and shows gift messages in an MRecyclerView
 * through a DanMuGiftAdapter. setData posts each GiftMessage to the view's message queue, adds it
 * to the adapter, and keeps the list scrolled to the newest item once it holds four or more
 * entries. The adapter reports item taps back to this view, which opens an audience card for the
 * sender unless the sender is the logged-in user. Every constructor runs initView, so the other
 * methods depend on the views and the adapter it creates.
 */
package tv.panda.live.xy.xydanmu;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pandatv.streamsdk.widget.StreamView;

import java.util.List;

import tv.panda.session.AppSession;
import tv.panda.live.biz.bean.gift.GiftImageBean;
import tv.panda.live.log.Logger;
import tv.panda.live.push.message.GiftMessage;
import tv.panda.live.xy.R;
import tv.panda.live.xy.view.MRecyclerView;
import tv.panda.live.xy.view.card.CardMgr;

public class XYDanMuGiftView extends LinearLayout implements DanMuGiftAdapter.OnItemListener {

    private MRecyclerView recyclerView;

    private DanMuGiftAdapter adapter;

    private String xid;

    private Context context;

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

    public void setStreamView(StreamView streamView) {
        recyclerView.setStreamView(streamView);
    }

    private void initView(Context context) {

        // In edit mode the method returns before inflating, so recyclerView and adapter stay null
        // and the other methods cannot be used.
        if (isInEditMode()) {
            return;
        }

        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.pl_libxy_xy_dan_mu_gift_view, this, true);

        bindViews(this);

        // This must run before bindAdapter, because the adapter is created here and bindAdapter
        // sets its listener.
        setupRecyclerView();

        bindAdapter();
    }

    private void bindViews(XYDanMuGiftView v) {
        recyclerView = (MRecyclerView) v.findViewById(R.id.xy_dan_mu_gift_view_recycler_view);
    }

    private void bindAdapter() {
        adapter.setOnItemListener(this);
    }

    private void setupRecyclerView() {
        // The adapter gets the application context, while the Context field set in initView stays
        // the one used for opening cards.
        adapter = new DanMuGiftAdapter(context.getApplicationContext());
        LinearLayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        lm.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public void setData(final GiftMessage msg) {
        // post defers the work to the view's message queue, so the adapter is only changed there;
        // msg is captured and must be non-null for toString.
        post(new Runnable() {
            @Override
            public void run() {
                Logger.log("XYDanMuGiftView", msg.toString());
                adapter.addMessage(msg);
                // Scrolling starts at four items; with 4 items the list scrolls to position 3, and
                // with 3 items it does not scroll.
                if (adapter.getItemCount() >= 4) {
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }
            }
        });
    }

    public void setGiftImageList(List<GiftImageBean> gifts) {
        adapter.setGifts(gifts);
    }

    @Override
    public void onItemClick(View view, int position, GiftMessage bean) {
        // Taps on the current user's own gifts are ignored; bean.from and its rid must be non-null
        // for this comparison.
        if (!bean.from.rid.equals(AppSession.getInstance().getUserInfo().rid)) {
            // A card opens only when the constructor's context is an Activity that is not
            // finishing.
            if (context != null && context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    CardMgr.getInstance().showCard(activity, CardMgr.CardType.TYPE_AUDIENCE, bean.from.rid);
                }
            }
        }
    }
}
