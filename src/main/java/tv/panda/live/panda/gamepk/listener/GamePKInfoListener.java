package tv.panda.live.panda.gamepk.listener;

import tv.panda.live.biz2.model.gamepk.GamePKInfoModel;

/** An anchor's game PK info. */
public interface GamePKInfoListener {
    void infoResult(boolean success, String msg, GamePKInfoModel info);
}
