/*
 * Plain data holder that Gson fills from the gift list JSON in GiftApi, so each field name must
 * equal its JSON key. Every scalar value is a String, including numbers such as price and counts,
 * and nested objects map to the inner classes EffectControl and Icon.
 */
package tv.panda.live.xy.xyenter.bean;

import java.util.List;

public class ParcelInfo {
    public String exp;
    public String freecount;
    public String suglimit;
    public String location;
    public String effective;
    public String expiration_time;
    public String desc;
    public String tag_icon;
    public String price;
    public String sendmax;
    /**
     * Holds the animation repeat setting and a list of frame ranges; it is null when the key is
     * absent.
     */
    public EffectControl effect_control;
    public String tag;
    public String name;
    public String zindex;
    public String type;
    public String id;
    public String combo;
    /**
     * GiftDownloader reads only icon.android and skips a parcel when icon or android is null.
     */
    public Icon icon;
    public String combo_interval;
    public String bamboo;
    public String enter_source_type;

    public class EffectControl {
        /**
         * start, end and repeat are strings; no code here converts them to numbers.
         */
        public class Frame {
            public String repeat;
            public String start;
            public String end;
        }

        public String repeat;
        public List<Frame> frames;
    }

    public class Icon {
        /**
         * GiftDownloader pairs assign_gif, combo, effect1, effect2, effect3, effect3_roll,
         * effect3_tail and source_enter_app with their _md5 fields, and fetches enter_bkimg as an
         * image.
         */
        public class Android {
            public String enter_info_dec;
            public String assign;
            public String effect1;
            public String effect2;
            public String assign_live;
            public String effect3;
            public String chat;
            public String effect3_content;
            public String enter_info_direction;
            public String effect3_tail;
            public String combo;
            public String assign_gif;
            public String enter_bkimg;
            public String effect3_roll;
            public String source_enter_app;
            /**
             * Each _md5 value is read by GiftDownloader as Base64 RSA-encrypted data that decrypts
             * to the expected hash of the matching zip.
             */
            public String assign_gif_md5;
            public String effect1_md5;
            public String effect2_md5;
            public String effect3_tail_md5;
            public String combo_md5;
            public String effect3_roll_md5;
            public String effect3_md5;
            public String source_enter_app_md5;
        }
        public Android android;
    }
}
