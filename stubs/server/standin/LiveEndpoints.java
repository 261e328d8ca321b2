package standin;

import org.json.JSONObject;

/**
 * Stand-in for the live API servers' side of the camera broadcasts: the anchor's commands from a
 * viewer's user card (make a room manager, ban from chat; the lists and their removal are
 * HostEndpoints'). A request comes from the anchor whose room id is in its "R" cookie, and acts on
 * that room only.
 */
public final class LiveEndpoints {
    static final String API = RoomEndpoints.API;

    private interface Command {
        void run(String roomId, String rid) throws Exception;
    }

    private static Reply onViewer(Req req, Command command) throws Exception {
        RoomEndpoints.Room room = RoomEndpoints.caller(req);
        if (room == null) {
            return RoomEndpoints.notLoggedIn();
        }
        if (!room.rid.equals(req.param("roomid"))) {
            return Reply.error(5, "not the anchor of room " + req.param("roomid"));
        }
        String rid = req.param("rid");
        if (RoomEndpoints.empty(rid) || rid.equals(room.rid)) {
            return RoomEndpoints.missing("rid");
        }
        command.run(room.rid, rid);
        return Reply.ok(new JSONObject());
    }

    static void register(WebServer server) {
        server.route(API, "/room_set_manager", req -> onViewer(req, (roomId, rid) -> HostEndpoints.addManager(roomId, rid, "用户" + rid)));
        server.route(API, "/room_forbid", req -> onViewer(req, (roomId, rid) -> HostEndpoints.ban(roomId, rid, "用户" + rid)));
    }
}
