package tv.panda.live.biz2.model.gamepk;

import com.google.gson.JsonElement;

import tv.panda.live.net2.NormalModel;

/**
 * The anchor's game PK settings after a change. Its "data" is kept as JSON.
 */
public class GamePKSettingModel extends NormalModel<JsonElement> {
}
