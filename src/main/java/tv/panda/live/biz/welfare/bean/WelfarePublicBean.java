package tv.panda.live.biz.welfare.bean;

/** One choice of a lottery option picker (condition, time or prize), and whether it is chosen. */
public class WelfarePublicBean {
    public boolean selected;
    public String name;
    public String id;
    public String imageUrl;
    public String value;
    /** The lottery's duration, for a time choice. */
    public long seconds;
}
