package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the live API servers' room data: the anchors and their rooms, the categories, the
 * gifts sent in each room, and the endpoints that read them (room base info, category list and
 * change, share text, gift image config, random titles, anchor guide). A request comes from the
 * anchor whose login session (LoginEndpoints) its cookie names.
 */
public final class RoomEndpoints {
    static final String API = "api.m.live.example";

    public static final class Room {
        public final String rid;
        public final String xid;
        public String nickName;
        public String name;
        /** A new room is in the first category of the list. */
        public String cate = categories.keySet().iterator().next();
        public String notice = "";
        public int level = 1;

        Room(String rid, String xid, String nickName) {
            this.rid = rid;
            this.xid = xid;
            this.nickName = nickName;
            this.name = nickName + "的直播间";
        }

        JSONObject brief() throws Exception {
            return new JSONObject().put("rid", rid).put("xid", xid).put("nickName", nickName)
                    .put("avatar", avatar(rid)).put("level", level).put("cname", name);
        }
    }

    /** A gift sent to a room. */
    public static final class Gift {
        public final String rid, xid, nickName, giftId;
        public final long value, time;

        Gift(String rid, String xid, String nickName, String giftId, long value, long time) {
            this.rid = rid;
            this.xid = xid;
            this.nickName = nickName;
            this.giftId = giftId;
            this.value = value;
            this.time = time;
        }
    }

    public static final Map<String, Room> rooms = new ConcurrentHashMap<>();
    public static final List<Gift> gifts = new CopyOnWriteArrayList<>();
    /** Categories by ename: {cname, ename, expand, list of sub-categories}. */
    static final Map<String, JSONObject> categories = new java.util.LinkedHashMap<>();
    /** The gift image config the server hands out; its sign is its SHA-1. */
    public static volatile String giftImgConf = "{\"1\":\"https://images.example/gift/1.png\"}";
    public static volatile String shareContent = "我正在直播，快来看看吧";
    static final Map<String, String[]> titles = new ConcurrentHashMap<>();
    static final JSONArray guide = new JSONArray();

    static {
        try {
            categories.put("hwzb", new JSONObject().put("cname", "户外").put("ename", "hwzb").put("expand", 1)
                    .put("list", new JSONArray().put(new JSONObject().put("cname", "旅行").put("ename", "travel").put("expand", 0))));
            categories.put("lol", new JSONObject().put("cname", "英雄联盟").put("ename", "lol").put("expand", 0)
                    .put("list", new JSONArray()));
            guide.put(new JSONObject().put("title", "开播指南").put("url", "https://m.live.example/guide/start"));
            guide.put(new JSONObject().put("title", "直播规范").put("url", "https://m.live.example/guide/rules"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        titles.put("", new String[]{"今晚不见不散", "来聊聊天吧"});
        titles.put("hwzb", new String[]{"带你看看外面的世界", "边走边播"});
        titles.put("lol", new String[]{"上分之路", "排位冲冲冲"});
    }

    /** Adds (or returns) the room of an anchor. */
    public static Room addRoom(String rid, String xid, String nickName) {
        return rooms.computeIfAbsent(rid, k -> new Room(rid, xid, nickName));
    }

    /** Records a gift sent by viewer xid to room rid, now. */
    public static void recordGift(String rid, String xid, String nickName, String giftId, long value) {
        gifts.add(new Gift(rid, xid, nickName, giftId, value, System.currentTimeMillis()));
    }

    /** The room of the account a request's login session belongs to, or null. */
    static Room caller(Req req) {
        LoginEndpoints.User user = LoginEndpoints.sessionUser(req);
        return user == null ? null : rooms.get(user.rid);
    }

    static Reply notLoggedIn() throws Exception {
        return Reply.error(200, "not logged in");
    }

    static Reply missing(String name) throws Exception {
        return Reply.error(1, name + " is required");
    }

    static Reply unknownRoom(String rid) throws Exception {
        return Reply.error(2, "unknown room " + rid);
    }

    static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    /** A user's picture until it uploads one: a square in a colour of its own, served where the URL points. */
    static String avatar(String rid) throws Exception {
        String path = "/avatar/" + rid + ".png";
        WebServer.start().route("images.example", path, req -> Reply.bytes(GiftEndpoints.frame(rid.hashCode() & 0xffffff), "image/png"));
        return "https://images.example" + path;
    }

    /** Gift value a room got from since to until (ms). */
    static long score(String rid, long since, long until) {
        long sum = 0;
        for (Gift gift : gifts) {
            if (gift.rid.equals(rid) && gift.time >= since && gift.time <= until) {
                sum += gift.value;
            }
        }
        return sum;
    }

    static void register(WebServer server) {
        server.route(API, "/ajax_get_liveroom_baseinfo", req -> {
            String rid = req.param("roomid");
            if (empty(rid)) {
                return missing("roomid");
            }
            Room room = rooms.get(rid);
            if (room == null) {
                return unknownRoom(rid);
            }
            JSONObject host = new JSONObject().put("rid", room.rid).put("xid", room.xid).put("nickName", room.nickName)
                    .put("avatar", avatar(room.rid)).put("gender", "").put("signature", "").put("starval", score(rid, 0, Long.MAX_VALUE));
            JSONObject info = new JSONObject().put("xid", room.xid).put("name", room.name).put("notice", room.notice)
                    .put("photo", "https://images.example/cover/" + rid + ".jpg").put("status", "2").put("level", room.level)
                    .put("shareurl", "https://m.live.example/" + rid)
                    .put("cate", room.cate).put("cate_name", categories.containsKey(room.cate) ? categories.get(room.cate).getString("cname") : "");
            JSONObject video = new JSONObject().put("streamurl", "rtmp://media.example/live/" + rid)
                    .put("hlsurl", "https://media.example/live/" + rid + ".m3u8").put("streaminfo", "");
            return Reply.ok(new JSONObject().put("info", new JSONObject().put("hostinfo", host).put("roominfo", info).put("videoinfo", video)));
        });
        server.route(API, "/ajax_modify_hostinfo", req -> {
            Room room = caller(req);
            if (room == null) {
                return notLoggedIn();
            }
            String cate = req.param("cate");
            if (empty(cate)) {
                return missing("cate");
            }
            if (!categories.containsKey(cate)) {
                return Reply.error(3, "unknown category " + cate);
            }
            room.cate = cate;
            return Reply.ok(new JSONObject().put("cate", cate));
        });
        server.route(API, "/index.php", req -> {
            String method = String.valueOf(req.param("method"));
            if (method.equals("category.cateshow")) {
                return Reply.ok(new JSONArray(categories.values()));
            }
            if (method.equals("host.livedata")) {
                return AnchorEndpoints.liveData(req);
            }
            return Reply.error(4, "unknown method " + method);
        });
        server.route("static-api.example", "/index.php", req -> "anchor.hostguide".equals(req.param("method"))
                ? Reply.ok(guide) : Reply.error(4, "unknown method " + req.param("method")));
        server.route("m.live.example", "/activity/shareconf.json", req -> Reply.ok(new JSONObject().put("content", shareContent)));
        // the panda level images, one a level of the anchor levels the detail page counts (1 to 40)
        server.route(LoginEndpoints.API, "/level/config", req -> {
            JSONArray images = new JSONArray();
            for (int level = 1; level <= DetailEndpoints.MAX_LEVEL; level++) {
                images.put("https://images.example/level/" + level + ".png");
            }
            return Reply.ok(new JSONObject().put("images", images));
        });
        server.route("static.api.m.live.example", "/get_imgresource", req -> {
            String conf = giftImgConf;
            String sign = sha1(conf);
            // a client that holds the current sign gets no config again
            return Reply.ok(new JSONObject().put("conf", sign.equals(req.param("sign")) ? "" : conf).put("sign", sign));
        });
        server.route("static.api.m.live.example", "/get_random_titles", req -> {
            String rid = req.param("roomid");
            if (empty(rid)) {
                return missing("roomid");
            }
            Room room = rooms.get(rid);
            if (room == null) {
                return unknownRoom(rid);
            }
            List<String> list = new ArrayList<>();
            for (String title : titles.getOrDefault(room.cate, titles.get(""))) {
                list.add(title);
            }
            list.add(room.nickName + "的直播间");
            return Reply.ok(new JSONArray(list));
        });
    }

    static String sha1(String value) throws Exception {
        StringBuilder out = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8))) {
            out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }
}
