package tv.panda.live.panda.gamepk.listener;

import tv.panda.live.biz2.model.gamepk.GamePKUserInfo;

/** The answers to accepting or rejecting a rival's invitation. */
public interface GamePKUserActionListener {
    void acceptResult(GamePKUserInfo user, boolean success, String msg);

    void rejectResult(GamePKUserInfo user, boolean success, String msg);
}
