package tv.panda.live.biz2.model.newanchor;

import com.google.gson.JsonElement;

import tv.panda.live.net2.NormalModel;

/**
 * Configuration of the new-anchor tasks. Its "data" is kept as JSON.
 */
public class NewAnchorTaskConfigModel extends NormalModel<JsonElement> {
}
