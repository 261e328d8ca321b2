/*
 * Generic room message envelope: type and to are strings, from describes the sending user, and
 * data holds a payload of the type argument T. The nested static classes hold the fields of gift,
 * gift combo, consumption barrage and action messages.
 */
package tv.panda.live.xy.sdk.model;

public class XYMsg<T> {
    public String type;
    public String to;
    public RoomMsgUser from;
    /**
     * Because data is typed by T, one envelope class can carry any payload class.
     */
    public T data;

    public static class MsgAction {
        // 动作id
        public String id;

        // 动作参数
        public String[] param;
    }

    public static class RoomMsgUser {

        public String rid;
        public String nick;
        public String exp;
        public String level_old;
        public String level_now;
        public String level_min;
        public String level_max;
        public String level_icon;
        public String sitelevel;
        public String section_icon_v2;
        /**
         * role_val is the only numeric field here; exp and all level values are kept as strings.
         */
        public int role_val;
        public String role_name;
    }

    /**
     * 礼物赠送
     */
    public static class GiftMsg {
        public String gift_id;
        public String gift_name;
        public String gift_type;
        public String count;
        public String gift_all;
        public String combo;
        public String cmbact;
        public String expr_all;
        public String level_old;
        public String level_now;
        public String level_min;
        public String level_max;
        public String level_icon;
        /**
         * room_order is a long here, while the other gift fields are strings and GiftMsgData keeps
         * room_order as a String.
         */
        public long room_order;
        public String host_nick;
        public String head;
        public String host_head;
        public String gift_exp;
    }

    public static class GiftComboMsg {
        public String gift_name;
        public String host_nick;
        public String gift_id;
        public String combo;
        public String subtitle_content;
    }

    /**
     * 消费弹幕特效
     */
    public static class ConsumptionBarrageMsg {
        public String rid;
        public String nickname;
        public String level;
        public String message;
        public String avatar;
        public String skin;
        public String level_icon;
        public int ballistic_index;
        public GuardData guard;

        /**
         * GuardData and UserData are inner classes of ConsumptionBarrageMsg, so creating either
         * one needs an enclosing ConsumptionBarrageMsg instance.
         */
        public class GuardData {
            public String status;
            public String type;
            public String end_time;
            public UserData user;
        }

        public class UserData {
            public String user_icon;
        }
    }
}
