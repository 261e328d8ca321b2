package tv.panda.live.biz2.model.anchorguide;

import com.google.gson.JsonElement;

import tv.panda.live.net2.NormalModel;

/**
 * The anchor's anchor-cash signing. Its "data" is kept as JSON.
 */
public class AnchorcashSignModel extends NormalModel<JsonElement> {
}
