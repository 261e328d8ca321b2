package tv.panda.live.biz2.model.gamepk;

import com.google.gson.JsonElement;

import tv.panda.live.net2.NormalModel;

/**
 * The game PK rank list. Its "data" is kept as JSON.
 */
public class GamePKRankModel extends NormalModel<JsonElement> {
}
