/*
 * Lists chat messages in a vertical MRecyclerView through MsgAdapter, with a header view inflated
 * once at setup. It opens a user-info dialog when a text or emoji message, or a user link inside a
 * message, is tapped. Construction runs initView, which inflates the layout, finds the list,
 * creates the adapter with its header and then registers this view as the adapter's listener.
 * setData queues each message onto the UI thread with post and scrolls to the last position.
 * setXid, setEmoji and setDefaultMsg supply later state: xid goes into every dialog, and the other
 * two are forwarded to the adapter.
 */
package tv.panda.live.broadcast.xydanmu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pandatv.streamsdk.widget.StreamView;

import java.util.ArrayList;

import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.danmu.model.ChatEmojiMessage;
import tv.panda.live.broadcast.danmu.model.ChatTextMessage;
import tv.panda.live.broadcast.danmu.model.DanMuMessage;
import tv.panda.live.broadcast.danmu.model.MessageLinks;
import tv.panda.live.broadcast.emoji.EmojiItem;
import tv.panda.live.broadcast.view.UserInfoDialog;
import tv.panda.live.broadcast.view.xy.MRecyclerView;
import tv.panda.logger.Logger;

public class XYDanMuMsgView extends LinearLayout implements MsgAdapter.MsgListener {
    private static final String TAG = XYDanMuMsgView.class.getSimpleName();
    private Context context;
    private MRecyclerView recyclerView;
    private MsgAdapter adapter;

    public XYDanMuMsgView(Context context) {
        super(context);
        initView(context);
    }

    public XYDanMuMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XYDanMuMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public XYDanMuMsgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }


    public void setStreamView(StreamView streamView) {
        recyclerView.setStreamView(streamView);
    }

    /**
     * In the layout editor nothing is inflated, and recyclerView and adapter stay null. The calls
     * run in this order because setupRecyclerView needs recyclerView from bindViews, and
     * registerListener needs the adapter that setupRecyclerView creates.
     */
    private void initView(Context context) {
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        LayoutInflater.from(XYDanMuMsgView.this.context).inflate(R.layout.xy_dan_mu_chat_msg_view, this, true);
        bindViews(this);
        setupRecyclerView();
        registerListener();
    }

    private void bindViews(XYDanMuMsgView view) {
        recyclerView = (MRecyclerView) view.findViewById(R.id.xy_dan_mu_chat_view_recycler_view);
    }

    private void registerListener() {
        adapter.setListener(this);
    }


    /**
     * Passed straight to the adapter. It can only be used on an instance built outside edit mode,
     * because the adapter is created in initView.
     */
    public void setEmoji(ArrayList<EmojiItem> emojiItem) {
        adapter.setEmoji(emojiItem);
    }

    private void setupRecyclerView() {
        adapter = new MsgAdapter(context.getApplicationContext());
        LinearLayoutManager linearLayout = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        linearLayout.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(linearLayout);
        recyclerView.setAdapter(adapter);
        setHeader(recyclerView);
    }

    private void setHeader(RecyclerView view) {
        // Inflated with a null parent, so the layout_ attributes on the header's root element in
        // the XML are not applied at inflation time.
        View header = LayoutInflater.from(context).inflate(R.layout.xy_dan_mu_message_item_header, null);
        adapter.setHeaderView(header);
    }

    private String xid;

    public void setXid(String xid) {
        this.xid = xid;
    }

    private SpannableStringBuilder defaultMsg;

    /**
     * Keeps the builder in defaultMsg and forwards the same instance to the adapter.
     */
    public void setDefaultMsg(SpannableStringBuilder s) {
        defaultMsg = s;
        adapter.setDefaultMsg(defaultMsg);
    }

    /**
     * Unlike the gift view, every message scrolls to position getItemCount() - 1, whatever the
     * list size. message must be non-null, because its toString is logged.
     */
    public void setData(final DanMuMessage message) {
        post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, message.toString());
                adapter.addMessage(message);
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, DanMuMessage msg) {
        // Only ChatTextMessage and ChatEmojiMessage supply a sender here. Any other DanMuMessage
        // leaves uid empty, and TextUtils.isEmpty then skips the dialog. Unlike the gift and room
        // views, there is no check against the current user, so tapping one's own message also
        // opens the dialog.
        String uid = "";
        if (msg instanceof ChatTextMessage) {
            uid = ((ChatTextMessage) msg).sender.id;
        } else if (msg instanceof ChatEmojiMessage) {
            uid = ((ChatEmojiMessage) msg).sender.id;
        }
        if (!TextUtils.isEmpty(uid)) {
            showUserDialog(uid);
        }
    }

    private void showUserDialog(String uid) {
        // The dismiss listener does nothing. The dialog is shown only when context is an Activity
        // that is not finishing.
        UserInfoDialog dialog = new UserInfoDialog(context, uid, xid);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }

    }

    @Override
    public void onLinkClick(View view, MessageLinks links) {
        // Each level of the link is null-checked, and userIds must hold at least one entry. Only
        // the first id is used, so with two ids the second is ignored.
        if (links != null && links.data != null
                && links.data.userIds != null && links.data.userIds.size() > 0) {
            String uid = links.data.userIds.get(0);
            UserInfoDialog dialog = new UserInfoDialog(context, uid, xid);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
    }
}
