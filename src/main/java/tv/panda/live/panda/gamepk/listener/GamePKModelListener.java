package tv.panda.live.panda.gamepk.listener;

import tv.panda.live.biz2.model.gamepk.GamePkModel;

/** The current game PK of a room. */
public interface GamePKModelListener {
    void modelResult(boolean success, String msg, GamePkModel model);
}
