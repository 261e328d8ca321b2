package tv.panda.live.biz.bean.type;

/**
 * One live category: Chinese and English name, and its "expand" value.
 */
public class LiveType {
    public String cname;
    public String ename;
    public int expand;
}
