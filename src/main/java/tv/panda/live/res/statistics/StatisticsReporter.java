package tv.panda.live.res.statistics;

import java.util.HashMap;
import java.util.Map;

import tv.panda.statistic.rbistatistics.RbiStatistics;

/**
 * Reports a user action as a statistics event (its key, a value and the user's id) to the interval
 * sender of the statistics library.
 */
public final class StatisticsReporter {
    public static final String CQ_CREATE_GAME = "xy_cq_create_game";
    public static final String SHARE_EVENT = "xy_share";
    /** The prepare screen's actions. */
    public static final String EVENT_ID = "xy_prepare";
    /** The panda prepare screen: an anchor guide opened, a camera preview started. */
    public static final String EVENT_ANCHOR_GUIDE = "pd_anchor_guide";
    public static final String EVENT_START_PREVIEW = "pd_start_preview";
    public static final String LOVE_DIALOG_TAB = "xy_love_dialog_tab";
    public static final String LOVE_CLICK = "xy_love_click";
    /** The live room's controls: camera switch, mute, sticker and beauty panels. */
    public static final String EVENT_CAMERA = "xy_camera";
    public static final String EVENT_MUTE = "xy_mute";
    public static final String EVENT_STICKER = "xy_sticker";
    public static final String EVENT_BEAUTY = "xy_beauty";

    private StatisticsReporter() {
    }

    public static void report(String key, String value, String id) {
        Map<String, String> event = new HashMap<>();
        event.put("key", key);
        event.put("value", value);
        event.put("uid", id);
        event.put("time", String.valueOf(System.currentTimeMillis()));
        RbiStatistics.setCore(2).addEvent(event);
    }
}
