/*
 * Feeds hand-written JSON to the bean parsers and checks both the mapped fields and the filtering
 * rules. Empty strings in string arrays are dropped, empty entries in the sticker list are
 * skipped, a numeric field that is absent stays -1, and a bean missing what it needs returns false
 * from parse. The second test covers ids and the equality of ChatMessage, which lists use for
 * remove and contains.
 */
package tv.panda.live.biz.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.panda.live.biz.bean.gift.HostInfo;
import tv.panda.live.biz.bean.gift.Permission;
import tv.panda.live.biz.bean.gift.UserInfo;
import tv.panda.live.biz.bean.gift.VideoInfo;
import tv.panda.live.biz.bean.message.ChatMessage;
import tv.panda.live.biz.bean.quiz.Quiz;
import tv.panda.live.biz.bean.sticker.StickerList;
import tv.panda.live.biz.bean.sticker.StickerParser;
import tv.panda.live.biz.bean.xycq.XycqMatch;
import tv.panda.live.push.message.SystemNoticeAction;

@RunWith(RobolectricTestRunner.class)
public class BeansTest {

    @Test
    public void liveBeansParse() throws Exception {
        UserInfo user = new UserInfo();
        // Label objects flatten to their names and the empty medal is dropped, leaving only m1;
        // nested role and cardbg map to role.powers and cardBackground.
        assertTrue(user.parse("{\"xid\":\"7\",\"rid\":\"70\",\"nickName\":\"庚\",\"level\":5,\"label\":[{\"name\":\"a\"},{\"name\":\"b\"}],"
                + "\"medal\":[\"m1\",\"\"],\"role\":{\"lv\":2,\"name\":\"房管\",\"power\":[\"ban\"]},\"cardbg\":{\"type\":\"1\",\"bg\":\"red\"}}"));
        assertEquals("庚", user.nickname);
        assertEquals(5, user.level);
        assertEquals(Arrays.asList("a", "b"), user.labels);
        assertEquals(Arrays.asList("m1"), user.medals);
        assertEquals("ban", user.role.powers[0]);
        assertEquals("red", user.cardBackground);

        HostInfo host = new HostInfo();
        assertTrue(host.parse(new JSONObject("{\"hostinfo\":{\"rid\":\"70\",\"xid\":\"7\",\"nickName\":\"庚\",\"starval\":\"12\"}}")));
        assertEquals("12", host.starValue);
        // Video info holding only a stream url must not parse.
        assertFalse(new VideoInfo().parse(new JSONObject("{\"videoinfo\":{\"streamurl\":\"rtmp://a\"}}")));
        Permission permission = new Permission();
        assertTrue(permission.parse("{\"lv\":3,\"power\":[\"kick\",\"\"]}"));
        // The empty power string is dropped, leaving only kick.
        assertEquals(Arrays.asList("kick"), permission.powers);

        Quiz quiz = new Quiz();
        assertTrue(quiz.parse(new JSONObject("{\"qid\":\"q1\",\"title\":\"t\",\"option\":[{\"no\":\"1\",\"text\":\"A\"}]}")));
        assertEquals("q1", quiz.options.get(0).qid);
        // The second element, an empty object, is skipped, so one sticker remains.
        StickerList stickers = StickerParser.parse(new JSONObject("{\"authseq\":\"s1\",\"data\":[{\"ename\":\"cat\",\"md5\":\"m\"},{}]}"));
        assertEquals(1, stickers.stickers.size());
        assertEquals("cat", stickers.stickers.get(0).englishName);
        XycqMatch match = new XycqMatch();
        assertTrue(match.parse(new JSONObject("{\"xid\":\"7\",\"host\":{\"rid\":\"70\",\"pick\":2},\"player\":{\"rid\":\"71\",\"ret\":1}}")));
        assertEquals(2, match.host.pick);
        assertEquals(1, match.player.ret);
        // The player has no pick in the input, so the field keeps -1.
        assertEquals(-1, match.player.pick);
    }

    @Test
    public void idsAndMessageIdentity() throws Exception {
        // xid "0" is not taken as an id, so parse fails even though a nickname is given.
        assertFalse(new UserInfo().parse("{\"xid\":\"0\",\"nickName\":\"x\"}"));
        SystemNoticeAction action = new SystemNoticeAction();
        // "0" and "" are dropped from params, leaving only "70".
        action.parse(new JSONObject("{\"id\":\"a\",\"param\":[\"70\",\"0\",\"\"]}"));
        assertEquals(Arrays.asList("70"), action.params);

        ChatMessage withoutId = new ChatMessage();
        List<ChatMessage> messages = new ArrayList<>(Arrays.asList(new ChatMessage("t", "1", "hi", 1), withoutId));
        // A message built without an id still equals itself, so remove finds it.
        assertTrue(messages.remove(withoutId));
        // Messages with the same first two constructor arguments are equal even when the text and
        // last value differ.
        assertTrue(messages.contains(new ChatMessage("t", "1", "other", 2)));
    }
}
