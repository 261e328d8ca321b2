package tv.panda.live.panda.gamepk.listener;

import tv.panda.live.biz2.model.gamepk.GamePKRankModel;

/** The game PK rank list GamePKRequestManager.fetchRank loads. */
public interface GamePKRankListener {
    void onRankLoaded(GamePKRankModel rank);

    void onRankFailed();
}
