package tv.panda.live.biz.bean;

/**
 * Where the room's chat server is (its addresses, "host:port", the first one first) and the chat
 * sign the connection signs in with.
 */
public class ChatServerInfo {
    public String[] addresses = new String[0];
    public String rid = "";
    public String appId = "";
    public String timestamp = "";
    public String sign = "";

    public String[] getAddresses() {
        return addresses;
    }

    /** The first address, or "" when there is none. */
    public String getServerAddress() {
        return addresses.length > 0 ? addresses[0] : "";
    }
}
