package tv.panda.live.biz2.model.Pk;

import com.google.gson.JsonElement;

import tv.panda.live.net2.NormalModel;

/**
 * The anchor's PK state. Its "data" is kept as JSON.
 */
public class PkStateModel extends NormalModel<JsonElement> {
}
