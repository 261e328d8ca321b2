package tv.panda.live.panda.gamepk.listener;

import com.google.gson.JsonElement;

/** The anchor's game PK settings after a change. */
public interface GamePKSettingListener {
    void settingResult(boolean success, String msg, JsonElement settings);
}
