package tv.panda.live.biz2.model.anchorguide;

import com.google.gson.JsonElement;

import tv.panda.live.net2.NormalModel;

/**
 * Guide style of the anchor-cash activity. Its "data" is kept as JSON.
 */
public class AnchorcashGuideModel extends NormalModel<JsonElement> {
}
