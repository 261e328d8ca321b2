package tv.panda.mob.networkediagnose.diagnose.bean;

/** A TCP connection tried to a host's port. */
public class SocketResult {
    public String host = "";
    public int port;
    public boolean connected;
}
