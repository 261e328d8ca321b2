/*
 * Receives the six beauty levels that BeautySettingView computes from its sliders, and taps on its
 * panel.
 */
package tv.panda.live.xy.views.BeautySetting;

public interface BeautySettingListener {
    //美白
    void setWhitenessLevel(float whitenessLevel);

    //红润
    void setRuddyLevel(float ruddyLevel);

    //磨皮
    void setSmoothLevel(float smoothLevel);

    //大眼
    void setEyeLevel(float eyeLevel);

    //瘦脸
    void setFaceLevel(float faceLevel);

    //下巴
    void setJawLevel(float jawLevel);

    /**
     * Fired for taps on the view that land outside its filtersetting_content area.
     */
    void onPanelClick();
}
