/*
 * Defines the envelope for room messages: a type string, a target, the sender and a payload of
 * type T. The nested classes are the payload shapes, one per kind of message such as chat, gifts,
 * notices, bans, danmu, system text, viewer counts and sunflower purchases. All fields are public
 * and plain, so parsing and reading happen in callers.
 */
package tv.panda.xingyan.giftanimlib.model;

/**
 * 消息封装实体类
 */
public class XYMsg<T> {

    public String type;
    public String to;
    public RoomMsgUser from;
    /**
     * Its concrete class is fixed by the type argument used at parse time, so the caller must pick
     * the nested class that matches the message.
     */
    public T data;

    public static class RoomMsgUser {
        public String nick;
        public String rid;
        /**
         * 角色名
         */
        public String role_name;
        /**
         * 角色id
         */
        public int role_val;
        /**
         * 等级图标
         */
        public String level_icon;
        public String level_now;
        public String level_old;
        public String level_min;
        public String exp;
        public String level_max;
        public String section_icon;
    }

    //普通聊天消息
    public static class ChatMsg {
        //消息类型
        public String type = "chat";
        //消息文字
        public String text;
        //消息颜色
        public String color = "#ffffff";
        //消息文字大小
        public String size = "1";
        //消息文字字体
        public String font = "";
        /**
         * Left null by default. The other ChatMsg fields start as "chat", "#ffffff", size "1" and
         * an empty font.
         */
        public String special;
    }

    //房间系统消息
    public static class RoomMsg {
        public String action;
        //头像
        public String head;
        //等级图标
        public String level_icon;
        //排序
        public long room_order;
        public String special;
    }

    //礼物消息
    public static class GiftMsg {
        //礼物id
        public String gift_id;
        //礼物名
        public String gift_name;
        //礼物类型
        public String gift_type;
        //礼物赠送者头像
        public String head;
        //礼物赠送者等级图标
        public String level_icon;
        //主播昵称
        public String host_nick;
        //主播头像
        public String host_head;
        public String gift_exp;
        //礼物累加的总数
        public String count;
        //连击字符串
        public String combo;
        //普通用户等级
        public String level_old;
        //用户等级名称
        public String level_now;
        public String level_max;
        public String level_min;
        public String gift_all;
        //经验值
        public String expr_all;

        public String cmbact;

        public long room_order;//房间排序
    }

    //房间系统消息 - 房间公告
    public static class NoticeMsg {
        //消息文字
        public String text;
        //颜色
        public String color;
        //大小
        public String size;
        //字体
        public String font;
    }

    //竹子消息
    public static class BambooMsg {
        //消息内容
        public String text;
        //消息颜色
        public String color;
        //消息大小
        public String size;
        public String special;
    }

    //禁言消息
    public static class ForbiddenMsg {
        public String xid;
        //禁言时间
        public String endtime;
        //禁言原因
        public String[] reason;
    }

    //弹幕消息
    public static class DanmuMsg {
        //弹幕
        public String text;
        //弹幕颜色
        public String color;
    }

    // 系统消息
    public static class SystemText{
        public String text;
        public String color;
        public MsgAction action;
    }
    public static class SystemMsg{
        public String xid;
        public String level;
        public String levelicon;
        public String text;
        public String color;
        /**
         * Text segments, each with its own color and optional MsgAction, held alongside the single
         * text and color fields above.
         */
        public SystemText[] texts;
    }

    public static class PersonnumMsg {
        public String xid;
        public int personnum;
    }

    //推流权限消息
    public static class PermissionsMsg {
        public String rid;
        public String xid;
    }

    //购买向日葵
    public static class BuySunflowerMsg {
        /**
         * stepmax, stepmin and current are floats while step and originstep are ints, so values
         * with a fractional part fit only the first three.
         */
        public float stepmax;
        public float stepmin;
        public float current;
        public int step;
        public int originstep;
    }

    /**
     * 消息操作按钮事件跳转action
     */
    public static class MsgAction{
        /**
         * Identifies the action; the param array beside it stays null unless the message supplies
         * arguments.
         */
        public String id;
        //点击事件传递参数
        public String param[];
    }
}
