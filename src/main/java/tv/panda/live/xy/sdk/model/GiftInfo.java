/*
 * Plain data holder for one gift shown on the gift panel. It has public fields for the gift's id,
 * name, price, combo and tag settings, an optional frame-by-frame effect control, and an icon
 * block whose android part lists image and animation resources with their md5 strings.
 */
package tv.panda.live.xy.sdk.model;

/**
 * 礼物面板上展示的礼物对象
 */
public class GiftInfo {
    public static final String ID_BAMBOO = "bamboo";

    /**
     * location is an int that defaults to 0, while the descriptive fields are Strings that stay
     * null until they are assigned.
     */
    public int location;                //所在的位置
    public String id;               //礼物id
    public String name;             //礼物名称
    public String desc;             //礼物描述
    public String type;             //礼物类型
    /**
     * Kept as a String like exp, sendmax and suglimit, so a caller has to parse it before doing
     * any arithmetic with it.
     */
    public String price;            //礼物售价
    public IconBean icon;              //礼物图标

    public String tag_icon;         //tag图标
    public String tag;              //tag文字
    public String combo;            //礼物连送

    public String exp;              //礼物发送对发送者经验值的影响
    public String freecount;
    public String combo_interval;   //连送的间隔
    public String effective;        //礼物特效
    public String sendmax;          //该礼物允许发送的最大数量
    public String suglimit;         //建议发送的最大数量
    public String bamboo;
    /**
     * Both flags start false and are plain mutable state on the object.
     */
    public boolean isBamboo;
    public boolean isSelected;

    /**
     * EffectControl is an inner class, not a static one, so an instance needs an enclosing
     * GiftInfo. EffectFrame likewise needs an enclosing EffectControl.
     */
    public class EffectControl {
        public int repeat;                  //动画重播次数
        public EffectFrame[] frames;

        public class EffectFrame {
            public int start;               //起始帧序号
            public int end;                 //结束帧序号
            public int repeat;              //部分帧重播次数
        }
    }

    public EffectControl effect_control;

    /**
     * IconBean and AndroidBean are static, so they can be created without a GiftInfo.
     */
    public static class IconBean {
        public AndroidBean android;

        public static class AndroidBean {
            public String assign;               // 礼物面板中的图标URL
            public String assign_gif;           // 礼物面板中的gif图标
            public String assign_gif_md5;
            public String chat;                 // 送出礼物效果
            public String combo;                // 礼物连击图标
            public String combo_md5;            // 礼物连击图标_MD5
            public String effect1;              // 礼物全屏动画
            public String effect1_md5;          // 礼物全屏动画_MD5
            public String effect2;              // 高级礼物静态图像
            public String effect2_md5;          // 高级礼物静态图像_MD5
            public String effect3;              // 高级礼物开始动画
            public String effect3_md5;
            public String effect3_roll;         // 滚动字幕动画
            public String effect3_roll_md5;
            public String effect3_tail;         // 高级礼物结束尾巴效果
            public String effect3_tail_md5;
            public String effect3_content;         // 高级礼物内容部分
        }
    }
}
