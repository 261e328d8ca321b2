/*
 * Registers the live room's routes on the given WebServer under HOST, plus picture routes on
 * images.example, and keeps each room's state in concurrent maps and sets that the handlers read
 * and write. Most handlers find the caller's room through RoomEndpoints.caller and answer
 * not-logged-in without one. The broadcast-state and delay routes instead use signed, which also
 * needs the request's rid to match the room and a non-empty pt_time. A cover upload adds a new
 * images.example route that serves the uploaded bytes and returns its URL. The apply route then
 * takes only a URL with that room's cover prefix and stores it in StreamEndpoints.covers. The
 * stickers are built once in the static block, each with its own png and zip route, and the
 * end-of-live page reads the room's last reported broadcast state.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vertical live room's own calls (m.api.streaming.example): the room info of an
 * anchor, the gift switches, the love task's notice, the broadcast's state as the room reports it
 * (connect, pause, repush, reconnect, disconnect) with its place and upload-speed reports, the
 * room's share title, the cover upload and its application for review, the sticker list (each
 * sticker's picture and package served on images.example) and the
 * rock-paper-scissors game's switch and waiting viewers; and the end-of-live page.
 */
public final class LiveRoomEndpoints {
    static final String HOST = StreamEndpoints.HOST;
    /** Each room's broadcast state as it last reported it. */
    public static final Map<String, String> streamStates = new ConcurrentHashMap<>();
    /** Each room's place and speed reports, in order ("lng=..&lat=.." or "upspeed=N"). */
    public static final Map<String, List<String>> delayReports = new ConcurrentHashMap<>();
    /** Rooms whose full-screen gift animations an operator switched off, and whose game is closed. */
    public static final Set<String> fullScreenGiftOff = ConcurrentHashMap.newKeySet();
    public static final Set<String> gameClosed = ConcurrentHashMap.newKeySet();
    /** The share titles anchors set, and the love-task notices waiting to be told, by room. */
    public static final Map<String, String> shareTitles = new ConcurrentHashMap<>();
    public static final Map<String, String> loveNotices = new ConcurrentHashMap<>();
    /** The stickers on offer: {ename, cname, desc, img, bigimg, downloadurl, md5, isable}. */
    public static final JSONArray stickers = new JSONArray();

    static {
        try {
            for (String[] sticker : new String[][]{{"cat", "猫耳", "猫耳朵"}, {"rabbit", "兔耳", "兔耳朵"}}) {
                String url = "https://images.example/sticker/" + sticker[0];
                stickers.put(new JSONObject().put("ename", sticker[0]).put("cname", sticker[1]).put("desc", sticker[2])
                        .put("img", url + ".png").put("bigimg", url + ".png")
                        .put("downloadurl", url + ".zip").put("md5", "").put("isable", "1"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static RoomEndpoints.Room byXid(String xid) {
        for (RoomEndpoints.Room room : RoomEndpoints.rooms.values()) {
            if (room.xid.equals(xid)) {
                return room;
            }
        }
        return null;
    }

    /** The caller's own room, when rid and pt_time are the room's; else null. */
    private static RoomEndpoints.Room signed(Req req) {
        RoomEndpoints.Room room = RoomEndpoints.caller(req);
        return room == null || !room.rid.equals(req.param("rid")) || RoomEndpoints.empty(req.param("pt_time")) ? null : room;
    }

    static void register(WebServer server) {
        server.route(HOST, "/room/info", req -> {
            RoomEndpoints.Room room = byXid(String.valueOf(req.param("xid")));
            if (room == null) {
                return RoomEndpoints.missing("xid of a room");
            }
            long exp = RoomEndpoints.score(room.rid, 0, Long.MAX_VALUE);
            JSONObject host = new JSONObject().put("rid", room.rid).put("xid", room.xid).put("nickName", room.nickName)
                    .put("avatar", RoomEndpoints.avatar(room.rid)).put("signature", StreamEndpoints.signatures.getOrDefault(room.rid, ""))
                    .put("starval", exp);
            JSONObject info = new JSONObject().put("xid", room.xid).put("name", room.name).put("notice", room.notice)
                    .put("level", room.level).put("levelmin", (room.level - 1) * 1000).put("levelmax", room.level * 1000)
                    .put("exp", exp).put("levelicon", "").put("shareurl", "https://m.stream.example/live.html?xid=" + room.xid);
            JSONObject video = new JSONObject().put("streamurl", "rtmp://media.example/live/" + room.rid);
            return Reply.ok(new JSONObject().put("hostinfo", host).put("roominfo", info).put("videoinfo", video));
        });
        server.route(HOST, "/gift/anchorconf", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            return room == null ? RoomEndpoints.notLoggedIn()
                    : Reply.ok(new JSONObject().put("gift", 1).put("fullscreen", fullScreenGiftOff.contains(room.rid) ? 0 : 1));
        });
        server.route(HOST, "/love/notify", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            return room == null ? RoomEndpoints.notLoggedIn()
                    : Reply.ok(new JSONObject().put("notice", loveNotices.getOrDefault(room.rid, "")));
        });
        for (String state : new String[]{"connect", "pause", "repush", "reconnect", "disconnect"}) {
            server.route(HOST, "/stream/" + state, req -> {
                RoomEndpoints.Room room = signed(req);
                if (room == null) {
                    return Reply.error(403, "rid and pt_time of the room are required");
                }
                streamStates.put(room.rid, state);
                return Reply.ok(null);
            });
        }
        server.route(HOST, "/stream/delay", req -> {
            RoomEndpoints.Room room = signed(req);
            if (room == null) {
                return Reply.error(403, "rid and pt_time of the room are required");
            }
            delayReports.computeIfAbsent(room.rid, r -> new CopyOnWriteArrayList<>()).add(String.valueOf(req.param("msg")));
            return Reply.ok(null);
        });
        server.route(HOST, "/room/share", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            return room == null ? RoomEndpoints.notLoggedIn()
                    : Reply.ok(new JSONObject().put("title", shareTitles.getOrDefault(room.rid, "")));
        });
        server.route(HOST, "/room/cover/upload", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            byte[] image = req.parts.get("file");
            if (image == null || image.length == 0) {
                return RoomEndpoints.missing("file");
            }
            String path = "/cover/" + room.rid + "-" + System.nanoTime() + ".jpg";
            server.route("images.example", path, r -> Reply.bytes(image, "image/jpeg"));
            return Reply.ok(new JSONObject().put("url", "https://images.example" + path));
        });
        server.route(HOST, "/room/cover/apply", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            if (!String.valueOf(req.param("url")).startsWith("https://images.example/cover/" + room.rid + "-")) {
                return Reply.error(4, "not a cover of this room");
            }
            StreamEndpoints.covers.put(room.rid, new JSONObject().put("status", 0).put("url", req.param("url")));
            return Reply.ok(null);
        });
        server.route(HOST, "/sticker/list", req -> Reply.ok(new JSONObject().put("authseq", "1").put("data", stickers)));
        // each sticker's picture, and its package: that picture in a zip
        for (int i = 0; i < stickers.length(); i++) {
            String name = stickers.optJSONObject(i).optString("ename");
            int color = name.hashCode() & 0xffffff;
            server.route("images.example", "/sticker/" + name + ".png", req -> Reply.bytes(GiftEndpoints.frame(color), "image/png"));
            server.route("images.example", "/sticker/" + name + ".zip", req -> Reply.bytes(GiftEndpoints.zip(color, 0, 1), "application/zip"));
        }
        server.route(HOST, "/guessing/config", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            return room == null ? RoomEndpoints.notLoggedIn()
                    : Reply.ok(new JSONObject().put("open", gameClosed.contains(room.rid) ? 0 : 1));
        });
        server.route(HOST, "/guessing/ready", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            JSONObject round = GuessingEndpoints.rounds.get(room.rid);
            int waiting = round == null || round.getBoolean("ended") ? 0 : round.getJSONObject("users").length();
            return Reply.ok(new JSONObject().put("num", waiting));
        });
        server.route("m.stream-host.example", "/liveEnd.html", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            String state = room == null ? null : streamStates.get(room.rid);
            return StreamEndpoints.page("直播结束", room == null ? "请先登录" : "disconnect".equals(state) ? "直播已结束" : "直播未结束");
        });
    }
}
