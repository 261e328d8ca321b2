package tv.panda.live.panda.gamepk.listener;

import tv.panda.live.biz2.model.gamepk.GamePKSearchUserInfoModel;
import tv.panda.live.biz2.model.gamepk.GamePKUserInfo;

/** The answers to the PK commands: apply, invite and search. */
public interface GamePKCommandListener {
    void commandResult(boolean success, String msg);

    void inviteResult(GamePKUserInfo user, boolean success, String msg);

    void searchResult(boolean success, GamePKSearchUserInfoModel result, String msg);
}
