/*
 * Drives a one-to-one chat room. It checks input read from the view, appends the message locally,
 * sends it through XYBiz and reports the result back by list position. It also loads history pages
 * into the view, and it closes the room after notifying the view and cancelling requests. Requests
 * are tagged by name so that backToList and closeChat can cancel them.
 */
package tv.panda.live.xy.chat.single;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

import tv.panda.session.AppSession;
import tv.panda.live.biz.bean.message.ChatMessage;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.log.Logger;
import tv.panda.live.view.ViewFactory;
import tv.panda.live.xy.R;
import tv.panda.live.xy.chat.util.ChatListUtil;

public class ChatRoomPresenter implements ChatRoomContract.Presenter {
    private static final String TAG = ChatRoomPresenter.class.getSimpleName();
    private Activity activity;
    private ChatRoomContract.View2 view;
    private String sendRid;
    private String messageText;

    public ChatRoomPresenter(ChatRoomContract.View2 view, Activity activity) throws Exception {

        // Later calls go to whatever ViewFactory.wrap returns, and that object is the one given
        // this presenter.
        this.view = (ChatRoomContract.View2) ViewFactory.wrap(view, activity);
        this.view.setPresenter(this);
        this.activity = activity;
    }

    @Override
    public void start() {

    }

    @Override
    public void bindUser(String rid, String name) {
        view.setNickNameAndReport(rid, name);
    }

    @Override
    public void loadMessages(String msg_id, final String rid, final boolean isPush) {
        final String xid = AppSession.getInstance().getUserInfo().xid;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The page size is 100 and msg_id is the id to page from; isPush is passed both to XYBiz
        // and to the view, which uses it to decide how rows are added.
        XYBiz.getInstance().getOnePersonChatList(activity, "getOnePersonChatList", isPush, rid, xid, msg_id, 100, new XYBiz.ChatListCallback() {

            @Override
            public void onSuccess(ArrayList<ChatMessage> message) {
                Logger.log(TAG, "getOnePersonChatList onSuccess");
                // A null or empty page is ignored and the current list stays as it is; only
                // failures reach the view's error path.
                if (message == null || message.size() == 0) {
                    return;
                }
                ArrayList<ChatMessage> list = ChatListUtil.prepareChatList(message);
                view.setChatRoomListData(list, isPush);
            }

            @Override
            public void onFailure(String code, String msg) {
                Logger.log(TAG, "getOnePersonChatList onFailure code:" + code);
                view.setChatRoomListErrorData(code, msg);
            }
        });
    }

    @Override
    public void sendMessage(final int position) {
        if (view != null) {
            messageText = view.getSendMessage();
            sendRid = view.getSendRid();
            if (TextUtils.isEmpty(messageText)) {
                view.showEmptyTip();
            } else if (messageText.length() > 50) {
                view.showCharLimitTip();
            } else {
                // The message is appended before it is sent, so the position the view passed in,
                // its list size, is the index of this new row.
                view.appendMessage(messageText);
                sendChatMessage(position, sendRid, messageText);
            }
        }
    }

    @Override
    public void sendMessage(final int position, String rid, String text) {
        this.sendChatMessage(position, rid, text);
        // On a resend the row is marked sent with an empty id right after the request is issued;
        // sendChatMessage's callback later updates the same position again.
        view.markSendSuccess(position, "");
    }

    @Override
    public void report() {

        view.showReportSuccess();
    }

    @Override
    public void backToList(String singleRid, String singleLastMessageId) {
        // The listener is notified before the pending requests are cancelled and the room
        // closes.
        view.notifySingleChatOpened(singleRid, singleLastMessageId);
        XYBiz.getInstance().cancelRequest("getOnePersonChatList");
        XYBiz.getInstance().cancelRequest("sendMessageViaNetWork");
        view.finishActivity();
    }

    @Override
    public void closeChat(String singleRid, String singleLastMessageId) {
        // These are the same steps as backToList, but the view is notified through
        // notifySingleChatClosed.
        view.notifySingleChatClosed(singleRid, singleLastMessageId);
        XYBiz.getInstance().cancelRequest("getOnePersonChatList");
        XYBiz.getInstance().cancelRequest("sendMessageViaNetWork");
        view.finishActivity();
    }


    private void sendChatMessage(final int position, String rid, String text) {
        final String xid = AppSession.getInstance().getUserInfo().xid;
        XYBiz.getInstance().sendMessageViaNetWork(activity, "sendMessageViaNetWork", rid, xid, text, new XYBiz.SendMessageCallback() {
            @Override
            public void onSuccess(String messageId) {
                Logger.log(TAG, "sendChatMessage onSuccess");
                view.markSendSuccess(position, messageId);
            }

            @Override
            public void onFailure(String code, String msg) {
                Logger.log(TAG, "sendChatMessage onFailure code:" + code);
                // A server message is shown together with its code through the formatted error
                // string; otherwise a fixed failure text is shown. In both cases the row at
                // position is then marked failed.
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(activity, activity.getApplicationContext().getString(R.string.pl_libres_error_, msg, code), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "发送消息失败", Toast.LENGTH_SHORT).show();
                }
                view.markSendFailed(position);
            }
        });
    }
}
