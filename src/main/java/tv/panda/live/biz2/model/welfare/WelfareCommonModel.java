package tv.panda.live.biz2.model.welfare;

import com.google.gson.JsonElement;

import tv.panda.live.net2.NormalModel;

/**
 * Answer of a welfare (lottery) start. Its "data" is kept as JSON.
 */
public class WelfareCommonModel extends NormalModel<JsonElement> {
}
