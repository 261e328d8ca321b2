package tv.panda.live.biz2.model.Pk;

import com.google.gson.JsonElement;

import tv.panda.live.net2.NormalModel;

/**
 * Answer of a PK command. Its "data" is kept as JSON.
 */
public class PkCommonModel extends NormalModel<JsonElement> {
}
