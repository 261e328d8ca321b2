/*
 * Describes one gift as parsed from a gift-list response. Its id, name, price and other settings
 * are kept as strings, next to a nested icon tree of string entries (most paired with an md5
 * field) and per-frame effect control data. Alongside the parsed values it carries client-side
 * state: a selection flag, a bamboo flag and an int location that callers set themselves. isFree
 * is the only member with logic; it reads the price string and reports whether it parses to zero.
 */
package tv.panda.xingyan.giftanimlib.model;

public class GiftInfo {

    public static final String ID_BAMBOO = "bamboo";

    private String id;
    private String name;
    private String desc;
    private String tag;
    private String tag_icon;
    private String type;
    /**
     * Kept as text. isFree parses it with Integer.parseInt, so only a plain decimal integer equal
     * to zero counts as free, and anything unparseable reads as not free.
     */
    private String price;
    private String effective;
    private String exp;
    /**
     * This string has its own accessors, getBamboo and setBamboo(String). It is separate from the
     * boolean isBamboo flag further down, whose setter shares the name setBamboo but takes a
     * boolean.
     */
    private String bamboo;
    private String combo;
    private String combo_interval;
    private IconBean icon;
    private String sendmax;
    private String suglimit;
    private String freecount;

    /**
     * Defaults to false; within this class only setSelected changes it.
     */
    private boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag_icon() {
        return tag_icon;
    }

    public void setTag_icon(String tag_icon) {
        this.tag_icon = tag_icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getEffective() {
        return effective;
    }

    public void setEffective(String effective) {
        this.effective = effective;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getBamboo() {
        return bamboo;
    }

    /**
     * Overload resolution picks this setter for a String argument and setBamboo(boolean) for true
     * or false, so a call passing a boolean never touches this field.
     */
    public void setBamboo(String bamboo) {
        this.bamboo = bamboo;
    }

    public String getCombo() {
        return combo;
    }

    public void setCombo(String combo) {
        this.combo = combo;
    }

    public String getCombo_interval() {
        return combo_interval;
    }

    public void setCombo_interval(String combo_interval) {
        this.combo_interval = combo_interval;
    }

    public IconBean getIcon() {
        return icon;
    }

    public void setIcon(IconBean icon) {
        this.icon = icon;
    }

    /**
     * Until setAndroid is called, getAndroid returns null, so callers must check it before reading
     * any AndroidBean field.
     */
    public static class IconBean {

        private AndroidBean android;

        public AndroidBean getAndroid() {
            return android;
        }

        public void setAndroid(AndroidBean android) {
            this.android = android;
        }

        /**
         * Most resource strings here have a matching _md5 field: assign_gif, combo, effect1,
         * effect2, effect3, effect3_roll and effect3_tail. assign, chat and effect3_content have
         * no checksum field.
         */
        public static class AndroidBean {

            private String assign;
            private String assign_gif;
            private String assign_gif_md5;
            private String chat;
            private String combo;
            private String combo_md5;
            private String effect1;
            private String effect1_md5;
            private String effect2;
            private String effect2_md5;
            private String effect3;
            private String effect3_content;
            private String effect3_md5;
            private String effect3_roll;
            private String effect3_roll_md5;
            private String effect3_tail;
            private String effect3_tail_md5;

            public String getAssign() {
                return assign;
            }

            public void setAssign(String assign) {
                this.assign = assign;
            }

            public String getAssign_gif() {
                return assign_gif;
            }

            public void setAssign_gif(String assign_gif) {
                this.assign_gif = assign_gif;
            }

            public String getAssign_gif_md5() {
                return assign_gif_md5;
            }

            public void setAssign_gif_md5(String assign_gif_md5) {
                this.assign_gif_md5 = assign_gif_md5;
            }

            public String getChat() {
                return chat;
            }

            public void setChat(String chat) {
                this.chat = chat;
            }

            public String getCombo() {
                return combo;
            }

            public void setCombo(String combo) {
                this.combo = combo;
            }

            public String getCombo_md5() {
                return combo_md5;
            }

            public void setCombo_md5(String combo_md5) {
                this.combo_md5 = combo_md5;
            }

            public String getEffect1() {
                return effect1;
            }

            public void setEffect1(String effect1) {
                this.effect1 = effect1;
            }

            public String getEffect1_md5() {
                return effect1_md5;
            }

            public void setEffect1_md5(String effect1_md5) {
                this.effect1_md5 = effect1_md5;
            }

            public String getEffect2() {
                return effect2;
            }

            public void setEffect2(String effect2) {
                this.effect2 = effect2;
            }

            public String getEffect2_md5() {
                return effect2_md5;
            }

            public void setEffect2_md5(String effect2_md5) {
                this.effect2_md5 = effect2_md5;
            }

            public String getEffect3() {
                return effect3;
            }

            public void setEffect3(String effect3) {
                this.effect3 = effect3;
            }

            public String getEffect3_content() {
                return effect3_content;
            }

            public void setEffect3_content(String effect3_content) {
                this.effect3_content = effect3_content;
            }

            public String getEffect3_md5() {
                return effect3_md5;
            }

            public void setEffect3_md5(String effect3_md5) {
                this.effect3_md5 = effect3_md5;
            }

            public String getEffect3_roll() {
                return effect3_roll;
            }

            public void setEffect3_roll(String effect3_roll) {
                this.effect3_roll = effect3_roll;
            }

            public String getEffect3_roll_md5() {
                return effect3_roll_md5;
            }

            public void setEffect3_roll_md5(String effect3_roll_md5) {
                this.effect3_roll_md5 = effect3_roll_md5;
            }

            public String getEffect3_tail() {
                return effect3_tail;
            }

            public void setEffect3_tail(String effect3_tail) {
                this.effect3_tail = effect3_tail;
            }

            public String getEffect3_tail_md5() {
                return effect3_tail_md5;
            }

            public void setEffect3_tail_md5(String effect3_tail_md5) {
                this.effect3_tail_md5 = effect3_tail_md5;
            }
        }
    }

    /* 单次赠送数量 */
    public String getSendmax() {
        return sendmax;
    }

    /* 单次赠送数量 */
    public void setSendmax(String sendmax) {
        this.sendmax = sendmax;
    }

    /* 建议数量 */
    public String getSuglimit() {
        return suglimit;
    }

    /* 建议数量 */
    public void setSuglimit(String suglimit) {
        this.suglimit = suglimit;
    }

    public String getFreecount() {
        return freecount;
    }

    public void setFreecount(String freecount) {
        this.freecount = freecount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Independent of the bamboo string; it is written only through setBamboo(boolean) and read
     * through isBamboo().
     */
    private boolean isBamboo;

    public boolean isBamboo() {
        return isBamboo;
    }

    public void setBamboo(boolean bamboo) {
        isBamboo = bamboo;
    }

    /**
     * Plain int defaulting to 0; this class only stores what setLocation receives.
     */
    private int location;

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    private EffectControl effect_control;

    public EffectControl getEffect_control() {
        return effect_control;
    }

    public void setEffect_control(EffectControl effect_control) {
        this.effect_control = effect_control;
    }

    /**
     * Non-static inner class, so instances are bound to an enclosing GiftInfo. It holds an overall
     * repeat value and a frames array, each frame with its own repeat plus start and end ints;
     * frames stays null until assigned.
     */
    public class EffectControl {
        public int repeat;
        public EffectFrame[] frames;

        public class EffectFrame {
            public int repeat;
            public int start;
            public int end;
        }

    }

    /**
     * Returns true only when price parses to exactly 0. intPrice starts at -1, so a null price or
     * text like "free" or " 0" makes parseInt throw NumberFormatException, prints the trace and
     * yields false. "0", "00" and "-0" give true, while "10" gives false.
     */
    public boolean isFree() {
        int intPrice = -1;
        try {
            intPrice = Integer.parseInt(price);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return intPrice == 0;
    }
}
