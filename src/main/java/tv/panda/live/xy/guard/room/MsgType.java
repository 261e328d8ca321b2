package tv.panda.live.xy.guard.room;

/**
 * Kinds of room guard message. Entering and buying each come in month and year variants.
 */
public enum MsgType {
    COMMON,//普通文本消息
    GUARD_ENTER_MONTH,//房间展示的守护进入消息
    GUARD_ENTER_YEAR,//房间展示的守护进入消息
    GUARD_BUY_MONTH,//房间展示的守护购买消息
    GUARD_BUY_YEAR//房间展示的守护购买消息
}
