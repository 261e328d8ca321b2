/*
 * Holds one gift message, with the sender's level and role details in From and the gift count,
 * combo and level numbers in MessageData.
 */
package tv.panda.live.xy.sdk.model;

/**
 * 礼物数据结构
 */

public class GiftMsgData {
    /**
     * Strings default to "" and both nested objects are created up front, so a fresh instance has
     * no null fields except data.cmbtag.
     */
    public String to = "";
    public String type = "";                      //消息类型
    public From from = new From();                //发送者信息
    public MessageData data = new MessageData();

    /**
     * From and MessageData are inner classes, and the field initializers create them with this
     * GiftMsgData as the enclosing instance.
     */
    public class From {
        public String rid = "";
        public String nick = "";
        public String level_icon = "";

        public long level_old;
        public long level_now;
        public long level_min;
        public long level_max;
        public long exp;
        public long role_val;
        public String role_name = "";
    }

    public class MessageData {
        public String gift_id = "";
        public String gift_name = "";
        public String head = "";
        public int count;
        public float gift_all;
        public int combact;

        public int combo;
        public float expr_all;
        public int gift_exp;
        public int level_old;
        public int level_now;
        public float level_min;
        public float level_max;
        public String cmbtag;
        public String room_order = "";
        public String host_nick = "";       //主播昵称
        public String host_head = "";
        public String level_icon = "";
    }
}
