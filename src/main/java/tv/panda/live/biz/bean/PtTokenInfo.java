package tv.panda.live.biz.bean;

/** The short-lived token (and its time) that the xy mall and gift servers take from the anchor. */
public class PtTokenInfo {
    public String time = "";
    public String token = "";
}
