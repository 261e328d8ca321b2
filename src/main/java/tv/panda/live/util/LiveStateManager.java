package tv.panda.live.util;

/**
 * What the program is broadcasting now (0 nothing, 1 from the camera, 2 from the screen) and the
 * share text of the anchor's room.
 */
public class LiveStateManager {
    private static final LiveStateManager instance = new LiveStateManager();
    private int liveState;
    private String shareInfo = "";

    public static LiveStateManager getInstance() {
        return instance;
    }

    public int getLiveState() {
        return liveState;
    }

    public void setState(int state) {
        liveState = state;
    }

    public String getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(String shareInfo) {
        this.shareInfo = shareInfo;
    }
}
