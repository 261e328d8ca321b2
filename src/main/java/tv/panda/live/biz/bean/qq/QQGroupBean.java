package tv.panda.live.biz.bean.qq;

import java.io.Serializable;

/** One of the anchor's QQ fan groups. */
public class QQGroupBean implements Serializable {
    public String name;
    public String number;
    public String link;
}
