/*
 * Handles one queued message; returning true holds MsgQueue until dispatchNext.
 */
package tv.panda.live.xy.sdk.queue;

import tv.panda.live.xy.sdk.model.XYMsg;

public interface XYMsgHandler<T> {
    boolean handle(XYMsg<T> t);
}
