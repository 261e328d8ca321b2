/*
 * Defines the two-way contract for a one-to-one chat room. The presenter receives user actions and
 * load requests from the view. The view exposes UI-thread callbacks through which the presenter
 * shows messages, marks sends as failed or sent, shows tips and closes the room. When asked, the
 * view also returns the current input text and rid.
 */
package tv.panda.live.xy.chat.single;

import android.support.annotation.UiThread;

import java.util.ArrayList;

import tv.panda.live.biz.bean.message.ChatMessage;
import tv.panda.live.util.BasePresenter;
import tv.panda.live.util.BaseView;

public interface ChatRoomContract {
    interface Presenter extends BasePresenter {

        /**
         * Position is the list index the new message will occupy, so later success or failure
         * callbacks can find its row.
         */
        void sendMessage(int position);

        void sendMessage(int position, String rid, String text);

        void bindUser(String rid, String name);

        /**
         * isPush is handed back unchanged to setChatRoomListData.
         */
        void loadMessages(String msg, String rid, boolean isPush);

        void report();

        void backToList(String singleRid, String singleLastMessageId);

        void closeChat(String singleRid, String singleLastMessageId);
    }

    interface View2 extends BaseView<Presenter> {
        @UiThread
        void appendMessage(String message);

        @UiThread
        void setChatRoomListData(ArrayList<ChatMessage> list, boolean isPush);

        @UiThread
        void setChatRoomListErrorData(String code, String msg);

        @UiThread
        void markSendFailed(int position);

        @UiThread
        void markSendSuccess(int position, String messageId);

        @UiThread
        void showCharLimitTip();

        @UiThread
        void showEmptyTip();

        @UiThread
        void finishActivity();

        @UiThread
        void setNickNameAndReport(String rid, String name);

        @UiThread
        void notifySingleChatOpened(String singleRid, String singleLastMessageId);

        @UiThread
        void showReportSuccess();

        @UiThread
        void notifySingleChatClosed(String singleRid, String singleLastMessageId);

        @UiThread
        String getSendMessage();

        @UiThread
        String getSendRid();
    }
}
