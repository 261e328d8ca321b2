package tv.panda.live.biz2.model.gamepk;

import com.google.gson.JsonElement;

import tv.panda.live.net2.NormalModel;

/**
 * Anchors found for a game PK. Its "data" is kept as JSON.
 */
public class GamePKSearchUserInfoModel extends NormalModel<JsonElement> {
}
