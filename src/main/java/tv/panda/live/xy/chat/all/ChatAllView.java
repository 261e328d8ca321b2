package tv.panda.live.xy.chat.all;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.ArrayList;

import tv.panda.live.biz.bean.message.ChatMessage;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.log.Logger;
import tv.panda.live.push.xingyan.XySocketManager;
import tv.panda.live.xy.R;
import tv.panda.live.xy.chat.adapter.ChatListAdapter;
import tv.panda.live.xy.chat.single.ChatRoomPresenter;
import tv.panda.live.xy.chat.single.ChatRoomView;
import tv.panda.session.AppSession;

/**
 * The anchor's chat panel over the live room: the conversation list from the server and, on a
 * row's tap, the one-to-one chat room with that user. The room's back button brings the list
 * back, its close button closes the panel. It keeps whether messages wait unread and tells its
 * listener when that changes: showing the panel reads them, a message arriving while it is hidden
 * leaves them unread. A user's new message comes on the room's socket and goes on to the listener.
 */
public class ChatAllView extends FrameLayout implements ChatViewCallback, ChatListAdapter.ChatItemClickListener,
        XySocketManager.ChatImListener {
    private static final String TAG = "ChatAllView";

    public interface MessageListener {
        void onUnreadChanged(boolean unread);

        void onChatImArrived();
    }

    private Activity activity;
    private MessageListener messageListener;
    private boolean unread;
    private RecyclerView listView;
    private ChatListAdapter listAdapter;
    private ChatRoomView roomView;

    public ChatAllView(Context context) {
        super(context);
        initView(context);
    }

    public ChatAllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.pl_libxy_chat_all_view, this);
        listView = (RecyclerView) findViewById(R.id.rv_chat_all_list);
        roomView = (ChatRoomView) findViewById(R.id.chat_all_room_view);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listAdapter = new ChatListAdapter(context);
        listAdapter.setItemClickListener(this);
        listView.setAdapter(listAdapter);
        roomView.setChatViewImp(this);
    }

    /** The room's presenter, keyboard and toasts need the Activity. */
    public void attachActivity(Activity activity) {
        this.activity = activity;
        try {
            new ChatRoomPresenter(roomView, activity);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        roomView.attach(activity);
    }

    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        XySocketManager.getInstance().addChatImListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        XySocketManager.getInstance().removeChatImListener(this);
    }

    @Override
    public void onChatImArrived() {
        if (messageListener != null) {
            messageListener.onChatImArrived();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        setUnread(false);
        loadList();
    }

    private void loadList() {
        XYBiz.getInstance().getChatList(activity, "getChatList", AppSession.getInstance().getUserInfo().xid,
                new XYBiz.ChatListCallback() {
                    @Override
                    public void onSuccess(ArrayList<ChatMessage> messages) {
                        listAdapter.setItems(messages);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        Logger.log(TAG, "getChatList onFailure code:" + code);
                    }
                });
    }

    /** A row's tap opens the chat room with its user, loading their history. */
    @Override
    public void onItemClick(ChatMessage bean) {
        roomView.showEmptyInput();
        roomView.clearInput();
        roomView.setChatBean(bean);
        roomView.setRidAndNickName(bean.rid, bean.extra);
        roomView.loadMessages(false, bean.rid, "-404");
        listView.setVisibility(GONE);
        roomView.setVisibility(VISIBLE);
    }

    /** The room's back button: the list again, as the server has it now. */
    @Override
    public void openSingleChat(String rid, String lastMessageId) {
        leaveRoom();
        loadList();
    }

    /** The room's close button: the panel closes on the list. */
    @Override
    public void returnToList(String rid, String lastMessageId) {
        leaveRoom();
        setVisibility(GONE);
    }

    private void leaveRoom() {
        roomView.hideKeyboardPanel();
        roomView.clearInput();
        roomView.setVisibility(GONE);
        listView.setVisibility(VISIBLE);
    }

    /** Leaves the panel; close also forgets what waited unread. */
    public void exitChat(boolean close) {
        if (roomView.getVisibility() == VISIBLE) {
            leaveRoom();
        }
        if (close) {
            reset();
        }
    }

    public void reset() {
        setUnread(false);
    }

    /** A message came while the panel shows: it is read at once, in the open room or the list. */
    public void setChatImArrived() {
        setUnread(getVisibility() != VISIBLE);
        if (roomView.getVisibility() == VISIBLE) {
            roomView.loadMessages(true, null, null);
        } else {
            loadList();
        }
    }

    private void setUnread(boolean value) {
        if (unread != value) {
            unread = value;
            if (messageListener != null) {
                messageListener.onUnreadChanged(value);
            }
        }
    }
}
