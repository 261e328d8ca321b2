package com.ksyun.media.streamer.filter.imgtex;

/**
 * Stand-in for the KSY streamer SDK's image filter base (no registry serves it): it keeps the
 * beauty ratios it is given; no frames pass through it.
 */
public abstract class ImgFilterBase {
    public interface OnErrorListener {
        void onError(ImgTexFilterBase filter, int errno);
    }

    private float whiten, ruddy, grind;

    public boolean isWhitenRatioSupported() {
        return true;
    }

    public boolean isRuddyRatioSupported() {
        return true;
    }

    public boolean isGrindRatioSupported() {
        return true;
    }

    public void setWhitenRatio(float ratio) {
        whiten = ratio;
    }

    public void setRuddyRatio(float ratio) {
        ruddy = ratio;
    }

    public void setGrindRatio(float ratio) {
        grind = ratio;
    }
}
