package tv.panda.live.biz.bean.user;

/**
 * Plain data holder: the int defaults to 0 and the strings to null until set.
 */
public class SimpleUser {
    //用户ID
    public String rid;
    //用户昵称
    public String nickName;
    //头像
    public String avatar;
    //用户等级
    public int userLevel;
    //等级图标
    public String levelIcon;

}
