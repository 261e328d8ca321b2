/*
 * A LinearLayout that is the on-screen side of a one-to-one chat room. It inflates its layout and
 * forwards send, back, close, report and resend actions to the presenter. It renders what the
 * presenter pushes back into a RecyclerView backed by a ChatMessageAdapter. Rows are addressed by
 * adapter position, taken as the list size when a message is sent. Switching between the keyboard
 * and the emoticon panel goes through the kpswitch utilities and needs attach(activity) after
 * construction. Back and close results reach the host through the ChatViewCallback set with
 * setChatViewImp.
 */
package tv.panda.live.xy.chat.single;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.UiThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import java.util.ArrayList;

import tv.panda.live.biz.bean.message.ChatMessage;
import tv.panda.live.emoji.bean.EmoticonBean;
import tv.panda.live.emoji.listener.EmoticonOperationListener;
import tv.panda.live.emoji.util.EmoticonUtil;
import tv.panda.live.log.Logger;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.chat.adapter.ChatMessageAdapter;
import tv.panda.live.xy.chat.all.ChatViewCallback;
import tv.panda.live.xy.chat.util.ChatListUtil;
import tv.panda.live.xy.chat.view.EmoticonsEditText;
import tv.panda.live.xy.chat.view.FacePageView;
import tv.panda.live.xy.view.card.CardInfo;
import tv.panda.live.xy.views.ad.AdWebDialog;

public class ChatRoomView extends LinearLayout implements View.OnClickListener, ChatMessageAdapter.OnOfficialLinkListener, ChatMessageAdapter.OnResendListener, ChatRoomContract.View2 {
    static final String TAG = ChatRoomView.class.getSimpleName();
    private Context context;
    private View bgLayout;
    KPSwitchPanelLinearLayout panelRoot;
    private LinearLayout edRootLayout;
    EmoticonsEditText inputEdit;
    private FacePageView facePageView;
    private ImageView faceImage;
    private RecyclerView messageList;
    private ChatMessageAdapter adapter;
    private ChatRoomContract.Presenter presenter;
    private EmoticonOperationListener emoticonListener;
    private ChatViewCallback singleChatListener;
    GestureDetector gestureDetector;
    private Activity activity;

    private TextView backView;//聊天室返回按钮
    private TextView nickNameView;
    private TextView reportView;//聊天室举报按钮
    private RelativeLayout closeView;//聊天室关闭按钮

    private TextView sendEmojiView;
    private String nickName;
    private String rid;
    private LinearLayout listParent;

    /**
     * Nothing is stored here: the presenter calls setNickNameAndReport back, which stores the rid
     * and name and picks the layout, so the presenter must be set first.
     */
    public void setRidAndNickName(String rid, String nick_name) {
        presenter.bindUser(rid, nick_name);

    }

    public String getRid() {
        // A null or empty rid both give "".
        return TextUtils.isEmpty(rid) ? "" : rid;
    }

    public void setChatBean(ChatMessage chatBean) {
        this.chatBean = chatBean;
    }

    /**
     * This is the fallback row: after a failed history load, the list is cleared and holds only
     * this bean.
     */
    private ChatMessage chatBean;

    public ChatRoomView(Context context) {
        super(context);
        initView(context);
    }

    public ChatRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatRoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs from each constructor, and bindViews must come first because every later step uses the
     * bound views. At this point activity is still null; attach repeats the setup once the
     * activity is known.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.pl_libxy_chat_room_view, this);
        bindViews();
        setListeners();
        initAdapter();
        initEmoticons();

    }

    /**
     * Call this once the host activity exists. initEmoticons runs before setListeners here, so the
     * face page receives the emoticon listener that initEmoticons built. Replacing the adapter
     * discards any rows shown before, and initKeyboard runs only here because the keyboard
     * utilities need the activity.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        initEmoticons();
        setListeners();
        initKeyboard();
        initAdapter();
    }


    private void initAdapter() {
        messageList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ChatMessageAdapter(context);
        adapter.setResendListener(this);
        adapter.setItemClickListener(this);
        messageList.setAdapter(adapter);
    }

    /**
     * 清空输入框
     */
    public void clearInput() {
        if (inputEdit != null) {
            inputEdit.clearFocus();
            inputEdit.setText("");
        }
    }


    /**
     * A push load ignores the rid and id passed in and uses this room's rid and the id taken from
     * the shown rows, so it continues from what is on screen. Otherwise the caller's values are
     * used.
     */
    public void loadMessages(boolean isPush, String rid, String lastMessageId) {
        if (isPush) {
            rid = this.rid;
            lastMessageId = getLastMessageId();
        }
        presenter.loadMessages(lastMessageId, rid, isPush);
    }

    public String getLastMessageId() {
        // "-404" is returned when there is no adapter or it holds no rows; otherwise ChatListUtil
        // picks the id from the rows.
        String lastMsgId = "-404";
        if (adapter != null && adapter.getItemCount() > 0) {
            ArrayList<ChatMessage> list = adapter.getItems();
            lastMsgId = ChatListUtil.getLastMessageId(list);
        }
        return lastMsgId;
    }

    private void initKeyboard() {
        // Each time the keyboard shows or hides, the background area is resized to the saved
        // keyboard height.
        KeyboardUtil.attach(activity, panelRoot, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                Logger.log(TAG, String.format("Keyboard is %s", isShowing ? "showing" : "hiding"));
                updateKeyboardLayout();
            }
        }
        );

        KPSwitchConflictUtil.attach(panelRoot, faceImage, inputEdit, new KPSwitchConflictUtil.SwitchClickListener() {
                    @Override
                    public void onClickSwitch(View v, boolean switchToPanel) {
                        Logger.log(TAG, String.format("onClickSwitch is %s", switchToPanel ? "true" : "false"));
                        updateKeyboardLayout();
                        // Switching to the emoticon panel clears input focus; switching back to
                        // the keyboard requests focus so that typing goes into the box again.
                        if (switchToPanel) {
                            inputEdit.clearFocus();
                        } else {
                            inputEdit.requestFocus();
                        }
                    }

                }

        );


    }

    @UiThread
    final void updateKeyboardLayout() {
        // Makes bgLayout visible and sets its params to the keyboard height and the screen width.
        if (bgLayout != null) {
            if (bgLayout.getVisibility() != View.VISIBLE) {
                bgLayout.setVisibility(View.VISIBLE);
            }
            final ViewGroup.LayoutParams layoutParams = bgLayout.getLayoutParams();
            layoutParams.height = KeyboardUtil.getKeyboardHeight(getContext());
            layoutParams.width = DisplayUtil.getScreenWidth(getContext());
            Logger.log("KEY__BOARD", "getKeyboardHeight:" + KeyboardUtil.getKeyboardHeight(getContext()));
            Logger.log("KEY__BOARD", "getKeyboardHeight:" + KeyboardUtil.getKeyboardHeight(getContext()));
        }

    }

    private void bindViews() {
        bgLayout = findViewById(R.id.view_chat_bg_layout);
        panelRoot = (KPSwitchPanelLinearLayout) findViewById(R.id.chat_kps_panel_root);
        edRootLayout = (LinearLayout) findViewById(R.id.chat_ed_root_layout);
        inputEdit = (EmoticonsEditText) findViewById(R.id.ed_chat_input_msg);
        facePageView = (FacePageView) findViewById(R.id.face_view_page);
        faceImage = (ImageView) findViewById(R.id.iv_chat_face_img);
        messageList = (RecyclerView) findViewById(R.id.messageListView);
        backView = (TextView) findViewById(R.id.tv_chat_room_back_img);
        nickNameView = (TextView) findViewById(R.id.tv_chat_room_nick_name_img);
        reportView = (TextView) findViewById(R.id.tv_chat_room_ju_bao_img);
        closeView = (RelativeLayout) findViewById(R.id.rl_chat_room_close_img);
        sendEmojiView = (TextView) findViewById(R.id.tv_send_emoji_tv);
        listParent = (LinearLayout) findViewById(R.id.chat_rv_parent_layout);

        panelRoot.setIgnoreRecommendHeight(false);
    }

    private void setListeners() {
        sendEmojiView.setOnClickListener(this);
        backView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        facePageView.setOperationListener(emoticonListener);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL is what an Enter key press reports, so Enter sends as well as the soft
                // keyboard's Send action. A key comes down and up (newer systems report the Send
                // action for both), so only the press sends.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL) {
                    sendMessage();
                    handled = true;
                }
                return handled;
            }
        });
        // A single tap on the message list hides both the panel and the keyboard; long presses do
        // nothing.
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }
        });
        // Returning false lets the list still handle the touch itself, for scrolling and row
        // clicks, after the gesture detector has seen it.
        messageList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                return false;
            }
        });

    }

    /**
     * 发送消息到服务器
     */
    final void sendMessage() {
        // The position is the current row count, which is the index the message takes once the
        // presenter appends it: with 3 rows, the new message becomes row 3.
        if (adapter != null) {
            ArrayList<ChatMessage> list = adapter.getItems();
            if (list != null) {
                int position = list.size();
                presenter.sendMessage(position);
            }
        }
    }

    @Override
    public void appendMessage(String message) {
        // Builds a local row stamped with the current time in seconds, clears the input box and
        // scrolls to the last row.
        ChatMessage chatBean = new ChatMessage("a2u", "", message, System.currentTimeMillis() / 1000);
        adapter.addItem(chatBean);
        inputEdit.setText("");
        ArrayList<ChatMessage> list = adapter.getItems();
        if (list != null && list.size() > 0) {
            messageList.scrollToPosition(list.size() - 1);
        }
    }

    private void initEmoticons() {
        emoticonListener = new EmoticonOperationListener() {

            @Override
            public void insertEmoticon(String content) {
                // Finds the emoticon whose key equals content, ignoring case, and takes its text;
                // an unknown key inserts nothing.
                String strBean = null;
                ArrayList<EmoticonBean> emoticonBeanList = EmoticonUtil.getEmoticons();
                int emoJiSize = emoticonBeanList.size();
                for (int i = 0; i < emoJiSize; i++) {
                    EmoticonBean bean = emoticonBeanList.get(i);
                    if (bean.key.compareToIgnoreCase(content) == 0) {
                        strBean = bean.text;
                        break;
                    }
                }

                if (!TextUtils.isEmpty(strBean)) {
                    //控制输入的文字数量
                    int start = getEditText().length();
                    int charLimit = 50;
                    int sum = start + strBean.length();
                    // This 50-character cap matches the presenter's send limit. With 45 characters
                    // typed, a 6-character emoticon text (sum 51) is dropped whole, while a
                    // 5-character one (sum 50) is inserted. It goes in at the cursor, or is
                    // appended when there is no selection (index below zero).
                    if (sum <= charLimit) {
                        int index = getEditText().getSelectionStart();
                        Editable editable = getEditText().getEditableText();
                        if (index < 0) {
                            editable.append(strBean);
                        } else {
                            editable.insert(index, strBean);
                        }
                    }
                }
            }

            @Override
            public void deleteEmoticon() {
                // Deletion sends a delete key press to the edit text, so it removes text before
                // the cursor as a key press would.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                getEditText().onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }
        };
        setEmoticonList();
    }


    public void setEmoticonList() {
        inputEdit.resetFontHeight();
    }


    public EditText getEditText() {
        return inputEdit;
    }

    @Override
    public void setPresenter(ChatRoomContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setChatRoomListData(ArrayList<ChatMessage> list, boolean isPush) {
        // isPush is passed to addItems inverted. The view scrolls to the last row only when there
        // are at least two rows (count - 1 > 0).
        adapter.addItems(list, !isPush);
        if (adapter.getItemCount() - 1 > 0) {
            messageList.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void setChatRoomListErrorData(String code, String msg) {
        // Replaces the list with only the chatBean row. The toast is shown only while the room is
        // visible, and it carries the server message and code when a message came back.
        adapter.clearItems();
        adapter.addItem(chatBean);
        if (getVisibility() == VISIBLE) {
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getString(R.string.pl_libres_error_, msg, code), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity.getApplicationContext(), "加载历史消息失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void markSendFailed(int position) {
        // Positions at or past the end of the list are ignored, for example when the list was
        // cleared before the send result arrived. Otherwise the row's isVisible is cleared and the
        // row is redrawn; markSendSuccess sets the flag back.
        if (position >= adapter.getItems().size()) {
            return;
        }
        ((ChatMessage) adapter.getItems().get(position)).isVisible = false;
        adapter.notifyItemChanged(position);
    }

    @Override
    public void markSendSuccess(int position, String messageId) {
        // Returns when there is no adapter or the list is empty. Otherwise, if the position is
        // still in range, the row gets isVisible true and the server's message id.
        if (adapter != null) {
            ArrayList<ChatMessage> list = adapter.getItems();
            if (list == null || list.size() == 0) {
                return;
            }
        } else {
            return;
        }
        if (position < adapter.getItems().size()) {
            ((ChatMessage) adapter.getItems().get(position)).isVisible = true;
            ((ChatMessage) adapter.getItems().get(position)).msgId = messageId;
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void showCharLimitTip() {
        Toast.makeText(getContext(), "字数超过50", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showEmptyTip() {
        Toast.makeText(getContext(), "发送内容不能为空", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finishActivity() {
        // The room lives in the live room's chat panel: it closes there, the live room stays.
        setVisibility(GONE);
    }

    @Override
    public void setNickNameAndReport(String rid, String name) {
        this.nickName = name;
        this.rid = rid;
        // A rid of "0" gets a read-only layout: no background, report button or input row, the
        // official-name title, and taller areas (305/255 dp instead of 250/200 dp). Any other rid
        // shows those parts and the nickname, or "" when the nickname is empty.
        if (!TextUtils.isEmpty(this.rid) && this.rid.equals("0")) {
            bgLayout.setVisibility(View.GONE);
            reportView.setVisibility(View.GONE);
            edRootLayout.setVisibility(View.GONE);
            nickNameView.setText(R.string.pl_libxy_chat_official_name);
            listParent.getLayoutParams().height = (int) DisplayUtil.dpToPx(context, 305);
            messageList.getLayoutParams().height = (int) DisplayUtil.dpToPx(context, 255);
        } else {
            listParent.getLayoutParams().height = (int) DisplayUtil.dpToPx(context, 250);
            messageList.getLayoutParams().height = (int) DisplayUtil.dpToPx(context, 200);
            bgLayout.setVisibility(View.VISIBLE);
            reportView.setVisibility(View.VISIBLE);
            edRootLayout.setVisibility(View.VISIBLE);
            nickNameView.setText(!TextUtils.isEmpty(this.nickName) ? this.nickName : "");
        }
    }

    @Override
    public void notifySingleChatOpened(String singleRid, String singleLastMessageId) {
        // With no callback set through setChatViewImp, these notifications are dropped.
        if (singleChatListener != null) {
            singleChatListener.openSingleChat(singleRid, singleLastMessageId);
        }
    }

    @Override
    public void showReportSuccess() {
        // Posts a CardInfo event on the default EventBus for any subscriber.
        org.greenrobot.eventbus.EventBus.getDefault().post(new CardInfo("举报成功!"));
    }

    @Override
    public void notifySingleChatClosed(String singleRid, String singleLastMessageId) {
        if (singleChatListener != null) {
            singleChatListener.returnToList(singleRid, singleLastMessageId);
        }
    }

    @Override
    public String getSendMessage() {
        return getMsg();
    }

    private String getMsg() {
        // Returns "" only when there is no input box. The text is not trimmed, so input of spaces
        // alone passes the presenter's empty check.
        return inputEdit == null ? "" : inputEdit.getText().toString();
    }

    @Override
    public String getSendRid() {
        // Null until setNickNameAndReport has run.
        return rid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setChatViewImp(ChatViewCallback mChatViewImp) {
        this.singleChatListener = mChatViewImp;
    }

    @Override
    public void onClick(View v) {
        // Back and close both pass the rid and the id of the last shown message to the presenter,
        // then hide the panel on a later pass.
        int id = v.getId();
        if (id == R.id.tv_chat_room_back_img) {  //返回按钮点击
            presenter.backToList(rid, getLastMessageId());
            hidePanelIfVisible();

        } else if (id == R.id.rl_chat_room_close_img) {   //关闭按钮点击
            presenter.closeChat(rid, getLastMessageId());
            hidePanelIfVisible();

        } else if (id == R.id.tv_chat_room_ju_bao_img) {
            presenter.report();

        } else if (id == R.id.tv_send_emoji_tv) {
            sendMessage();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Releasing the back key closes an open panel or keyboard first and consumes the event;
        // otherwise normal dispatch continues.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (panelRoot.getVisibility() == View.VISIBLE) {
                KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void hidePanelIfVisible() {
        // Posted so that it runs on a later pass of the UI thread, after the current click has
        // been handled; the visibility check happens at that point.
        post(new Runnable() {
            @Override
            public void run() {
                if (panelRoot != null && panelRoot.getVisibility() == VISIBLE) {
                    KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
                }
            }
        });
    }

    @Override
    public void onResend(View view, int position) {
        // Resends the stored text of that row to the current rid; the position must be within the
        // adapter's items.
        presenter.sendMessage(position, rid, ((ChatMessage) adapter.getItems().get(position)).text);
    }

    public void showEmptyInput() {
        if (adapter != null) {
            // Clears the rows only when there are some; without an adapter nothing happens.
            if (adapter.getItems().size() == 0) {
                return;
            }
            adapter.clearItems();
        }
    }

    @Override
    public void onOfficialLinkClick(int position, String url, boolean isBrowserOpen) {
        // External links open through a browser chooser, with a toast when no app can handle the
        // URL. Any failure while building or starting the intent is caught and printed. Other
        // links open inside an AdWebDialog titled with the official name.
        if (isBrowserOpen) {
            if (context != null) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
                    } else {
                        Toast.makeText(activity, "没有浏览器，请安装!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (context != null) {
                AdWebDialog view = new AdWebDialog(context);
                view.setAdUrl(url);
                view.setAdTitle(context.getResources().getString(R.string.pl_libxy_chat_official_name));
                view.show();
            }
        }
    }

    public void hideKeyboardPanel() {
        // Unlike hidePanelIfVisible, this hides the panel and keyboard without checking
        // visibility, on a later pass of the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (panelRoot != null) {
                    KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
                }
            }
        });
    }

    public static void installKeyboard(Context context) {
        // Loads the keyboard height saved by an earlier run, before a room's panel needs it.
        KeyboardUtil.getKeyboardHeight(context);
    }
}
