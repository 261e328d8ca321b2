package tv.panda.live.biz2.model.gamepk;

/** A rival anchor of a game PK, as a search found it: the screens hand it back with the answer. */
public class GamePKUserInfo {
    public String rid;
    public String nickName;
}
