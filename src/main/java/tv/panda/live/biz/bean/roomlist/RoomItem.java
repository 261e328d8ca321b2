/*
 * Mutable holder for one room entry in a list, with its viewer count and jump link.
 */
package tv.panda.live.biz.bean.roomlist;

public class RoomItem {

    /**
     * 标题
     */
    public String title;
    /**
     * 副标题
     */
    public String subtitle;
    /**
     * 头像
     */
    public String icon;
    /**
     * 人数
     */
    public int count;
    /**
     * 跳转链接
     */
    public String url;
}
