package tv.panda.live.biz2.model.rank;

import com.google.gson.JsonElement;

import tv.panda.live.net2.NormalModel;

/**
 * A gift rank of the room. Its "data" is kept as JSON.
 */
public class RankWeekModel extends NormalModel<JsonElement> {
}
