package com.qiniu.pili.droid.a;

/**
 * Stand-in for Qiniu RTC's conference options (RTCConferenceOptions), under the app's obfuscated
 * names: a(ratio), a(level 0-4: heights 240, 480, 544, 720, 1088), a(min, max) bitrate range,
 * b(fps), c(int) an option kept as is, a(hw codec); c() and d() are the encoding width and height
 * of the level and ratio.
 */
public class a_2 {
    public enum a_3 { RATIO_4_3, RATIO_16_9 }

    private static final int[] HEIGHTS = {240, 480, 544, 720, 1088};
    private a_3 ratio = a_3.RATIO_16_9;
    private int level = 1;
    public int minBitrate;
    public int maxBitrate;
    public int fps;
    public int option;
    public boolean hwCodec;

    public void a(a_3 ratio) {
        this.ratio = ratio;
    }

    public void a(int level) {
        this.level = Math.max(0, Math.min(HEIGHTS.length - 1, level));
    }

    public void a(int min, int max) {
        minBitrate = min;
        maxBitrate = max;
    }

    public void b(int fps) {
        this.fps = fps;
    }

    public void c(int option) {
        this.option = option;
    }

    public void a(boolean hwCodec) {
        this.hwCodec = hwCodec;
    }

    public int c() {
        int height = d();
        return ratio == a_3.RATIO_16_9 ? height * 16 / 9 / 16 * 16 : height * 4 / 3;
    }

    public int d() {
        return HEIGHTS[level];
    }
}
