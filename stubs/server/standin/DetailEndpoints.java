package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the live API servers' anchor profile: the profile of the room's anchor (coins and
 * levels from the gifts the room got, the top three givers), the announcement and the room name,
 * the room cover with its audit (a JPEG or PNG of at least 320x180 passes) and the avatar. The
 * pictures are served on images.example. A request comes from the anchor in its "R" cookie.
 */
public final class DetailEndpoints {
    static final String API = "api.m.live.example";

    /** What the profile keeps beside the room. */
    public static final class Profile {
        public long bamboo, fans, height, userExp;
        public String email = "";
        public String avatar;
        String coverUrl = "", coverStatus = "", coverReason = "";
        int avatarVersion;
    }

    public static final Map<String, Profile> profiles = new ConcurrentHashMap<>();

    public static Profile profile(String rid) {
        return profiles.computeIfAbsent(rid, k -> new Profile());
    }

    /** The highest anchor level. */
    static final int MAX_LEVEL = 40;

    /** The level whose threshold step (n-1)^2 the experience has reached, at most max. */
    static int level(long exp, long step, int max) {
        int level = 1;
        while (level < max && step * level * level <= exp) {
            level++;
        }
        return level;
    }

    /** Width and height of a PNG or JPEG picture, or null when the bytes are neither. */
    static int[] size(byte[] image) {
        if (image.length > 24 && (image[0] & 0xff) == 0x89 && image[1] == 'P') {
            return new int[]{int32(image, 16), int32(image, 20)};
        }
        if (image.length < 4 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8) {
            return null;
        }
        int at = 2;
        while (at + 9 < image.length && (image[at] & 0xff) == 0xff) {
            int marker = image[at + 1] & 0xff;
            if (marker >= 0xc0 && marker <= 0xc3) {
                return new int[]{int16(image, at + 7), int16(image, at + 5)};
            }
            at += 2 + int16(image, at + 2);
        }
        return null;
    }

    private static int int16(byte[] b, int at) {
        return (b[at] & 0xff) << 8 | (b[at + 1] & 0xff);
    }

    private static int int32(byte[] b, int at) {
        return int16(b, at) << 16 | int16(b, at + 2);
    }

    static JSONObject detail(RoomEndpoints.Room room) throws Exception {
        Profile profile = profile(room.rid);
        long coins = RoomEndpoints.score(room.rid, 0, Long.MAX_VALUE);
        int level = level(coins, 1000, MAX_LEVEL);
        int userLevel = level(profile.userExp, 100, 30);
        Map<String, Long> given = new HashMap<>();
        Map<String, String> names = new HashMap<>();
        for (RoomEndpoints.Gift gift : RoomEndpoints.gifts) {
            if (gift.rid.equals(room.rid)) {
                given.merge(gift.xid, gift.value, Long::sum);
                names.put(gift.xid, gift.nickName);
            }
        }
        List<String> top = new ArrayList<>(given.keySet());
        top.sort((a, b) -> Long.compare(given.get(b), given.get(a)));
        JSONArray contributors = new JSONArray();
        for (String xid : top.subList(0, Math.min(3, top.size()))) {
            contributors.put(new JSONObject().put("nickName", names.get(xid)).put("avatar", RoomEndpoints.avatar(xid)));
        }
        return new JSONObject().put("rid", room.rid).put("nickName", room.nickName).put("name", room.name)
                .put("avatar", profile.avatar == null ? RoomEndpoints.avatar(room.rid) : profile.avatar)
                .put("maobi", String.valueOf(coins)).put("bamboo", String.valueOf(profile.bamboo))
                .put("fans", profile.fans).put("height", profile.height).put("email", profile.email)
                .put("level", level).put("exp", coins).put("next_exp", 1000L * level * level)
                .put("user_level", String.valueOf(userLevel)).put("user_exp", profile.userExp)
                .put("user_next_exp", 100L * userLevel * userLevel).put("contributors", contributors);
    }

    static JSONObject cover(Profile profile) throws Exception {
        return new JSONObject().put("url", profile.coverUrl).put("status", profile.coverStatus).put("reason", profile.coverReason);
    }

    static void register(WebServer server) {
        server.route(API, "/ajax_anchor_detail", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            return room == null ? RoomEndpoints.notLoggedIn() : Reply.ok(detail(room));
        });
        server.route(API, "/ajax_update_notice", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            String notice = req.param("notice");
            if (RoomEndpoints.empty(notice)) {
                return RoomEndpoints.missing("notice");
            }
            if (notice.length() > 100) {
                return Reply.error(5, "公告不能超过100字");
            }
            room.notice = notice;
            return Reply.ok(new JSONObject().put("notice", notice));
        });
        server.route(API, "/ajax_update_roomname", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            String name = req.param("name");
            if (RoomEndpoints.empty(name)) {
                return RoomEndpoints.missing("name");
            }
            if (name.length() > 30) {
                return Reply.error(5, "房间名不能超过30字");
            }
            room.name = name;
            return Reply.ok(new JSONObject().put("name", name));
        });
        server.route(API, "/ajax_cover_status", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            return room == null ? RoomEndpoints.notLoggedIn() : Reply.ok(cover(profile(room.rid)));
        });
        server.route(API, "/ajax_upload_cover", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            byte[] image = req.parts.get("file");
            if (image == null) {
                return RoomEndpoints.missing("file");
            }
            int[] size = size(image);
            Profile profile = profile(room.rid);
            String path = "/cover/" + room.rid + ".jpg";
            server.route("images.example", path, r -> Reply.bytes(image, "image/jpeg"));
            profile.coverUrl = "https://images.example" + path;
            boolean passes = size != null && size[0] >= 320 && size[1] >= 180;
            profile.coverStatus = passes ? "1" : "2";
            profile.coverReason = passes ? "" : size == null ? "封面不是图片" : "封面至少320x180";
            return Reply.ok(cover(profile));
        });
        server.route(API, "/ajax_upload_avatar", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            byte[] image = req.parts.get("file");
            if (image == null || size(image) == null) {
                return Reply.error(6, "头像不是图片");
            }
            Profile profile = profile(room.rid);
            String path = "/avatar/" + room.rid + "_" + (++profile.avatarVersion) + ".jpg";
            server.route("images.example", path, r -> Reply.bytes(image, "image/jpeg"));
            profile.avatar = "https://images.example" + path;
            return Reply.ok(new JSONObject().put("avatar", profile.avatar));
        });
    }
}
