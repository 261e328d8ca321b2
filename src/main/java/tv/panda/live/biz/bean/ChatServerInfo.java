package tv.panda.live.biz.bean;

/** Where the room's chat server is: its addresses ("host:port"), the first one first. */
public class ChatServerInfo {
    public String[] addresses = new String[0];

    public String[] getAddresses() {
        return addresses;
    }

    /** The first address, or "" when there is none. */
    public String getServerAddress() {
        return addresses.length > 0 ? addresses[0] : "";
    }
}
