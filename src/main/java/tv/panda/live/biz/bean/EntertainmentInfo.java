package tv.panda.live.biz.bean;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The room's part in the wulin event: its status ("st", "st0".."st4", "recovery", "stop",
 * "failed"), its group, rank and votes, the gaps to the rooms above and below it, the time left of
 * the round (seconds) and when the event stopped (seconds since the epoch).
 */
public class EntertainmentInfo {
    private String status = "";
    private String title = "";
    private String group = "";
    private int rank;
    private int voteCount;
    private long remainingSeconds = -1;
    private long stopTimestamp;
    private String popUpText = "";
    private String popDownText = "";

    public static EntertainmentInfo parse(JSONObject json) {
        EntertainmentInfo info = new EntertainmentInfo();
        info.status = json.optString("status");
        info.title = json.optString("title");
        info.group = json.optString("group");
        info.rank = json.optInt("rank");
        info.voteCount = json.optInt("votes");
        info.remainingSeconds = json.optLong("lefttime", -1);
        info.stopTimestamp = json.optLong("stoptime");
        info.popUpText = json.optString("up");
        info.popDownText = json.optString("down");
        return info;
    }

    /** h:mm:ss of a number of seconds. */
    public static String formatDuration(long seconds) {
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getGroup() {
        return group;
    }

    public int getRank() {
        return rank;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public String getVoteText() {
        return String.valueOf(voteCount);
    }

    public long getRemainingSeconds() {
        return remainingSeconds;
    }

    public String getTimeText() {
        return remainingSeconds < 0 ? "" : formatDuration(remainingSeconds);
    }

    public long getStopTimestamp() {
        return stopTimestamp;
    }

    public String getPopUpText() {
        return popUpText;
    }

    public String getPopDownText() {
        return popDownText;
    }
}
