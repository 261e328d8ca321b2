package tv.panda.live.xy.chat.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;

import tv.panda.live.biz.bean.message.ChatMessage;

/** Orders and merges the messages of a conversation. */
public final class ChatListUtil {
    private static final Comparator<ChatMessage> BY_TIME = (a, b) -> Long.compare(a.timestamp, b.timestamp);

    private ChatListUtil() {
    }

    /** The messages as the room shows them: oldest first. */
    public static ArrayList<ChatMessage> prepareChatList(ArrayList<ChatMessage> list) {
        ArrayList<ChatMessage> sorted = new ArrayList<>(list);
        Collections.sort(sorted, BY_TIME);
        return sorted;
    }

    /** The shown messages and the loaded ones, each message (by id) once, oldest first. */
    public static ArrayList<ChatMessage> mergeLists(ArrayList<ChatMessage> shown, ArrayList<ChatMessage> loaded) {
        LinkedHashSet<ChatMessage> all = new LinkedHashSet<>(shown);
        all.addAll(loaded);
        return prepareChatList(new ArrayList<>(all));
    }

    /** The id of the newest message that has one, or "-404" when none has. */
    public static String getLastMessageId(ArrayList<ChatMessage> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(list.get(i).msgId)) {
                return list.get(i).msgId;
            }
        }
        return "-404";
    }
}
