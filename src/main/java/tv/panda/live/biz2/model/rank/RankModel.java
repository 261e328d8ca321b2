package tv.panda.live.biz2.model.rank;

import com.google.gson.JsonElement;

import tv.panda.live.net2.NormalModel;

/**
 * The anchor's live data by day. Its "data" is kept as JSON.
 */
public class RankModel extends NormalModel<JsonElement> {
}
