package tv.panda.live.biz.welfare.bean;

/** A gift a lottery can give away. */
public class VirtualPrizeBean {
    public String name;
    public String id;
    public String imageUrl;
    public String value;
}
