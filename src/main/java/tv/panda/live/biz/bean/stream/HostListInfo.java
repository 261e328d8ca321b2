package tv.panda.live.biz.bean.stream;

import java.util.List;

/**
 * What the network check tries: hosts (ping, port, traceroute) and pages to fetch.
 */
public class HostListInfo {
    public List<Host> hosts;
    public List<String> requests;

    public static class Host {
        public String host = "";
        public int pingCount;
        public int port;
        public boolean trace;
    }
}
