package tv.panda.live.biz.bean.livetype;

import java.io.Serializable;

/** A live type (room category) the anchor can choose: its name, id and key. */
public class LiveTypeBean implements Serializable {
    public String name;
    public String typeId;
    public String typeKey;
}
