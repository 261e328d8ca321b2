package tv.panda.live.biz2.model.gamepk;

import tv.panda.live.net2.NormalModel;

/**
 * Answer of a game PK command: "data" tells whether the command took effect.
 */
public class GamePKCommandModel extends NormalModel<Boolean> {
}
