package tv.panda.mob.networkediagnose.diagnose.bean;

/** A ping of a host: whether it was answered, and what ping printed. */
public class PingResult {
    public String host = "";
    public boolean success;
    public String output = "";
}
