package tv.panda.live.broadcast.net.info;

import java.util.ArrayList;
import java.util.List;

/**
 * How to join a room's chat: the user's rid, the chat app id, the time and sign the chat servers
 * check, the kind of sign, and the chat servers ("host:port").
 */
public class ChatInfo {
    public String rid = "";
    public String appid = "";
    public String ts = "";
    public String sign = "";
    public String authtype = "";
    public final List<String> addrs = new ArrayList<>();

    public String[] getAllAddrString() {
        return addrs.toArray(new String[0]);
    }
}
