package tv.panda.live.biz.bean;

/** The anchor's own entry in the live API's anchor search: rid, name, avatar, level and category. */
public class BeanModel {
    public String rid = "";
    public String nickName = "";
    public String avatar = "";
    public int level;
    public String cateName = "";
}
