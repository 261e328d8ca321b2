/*
 * Callback that MessageQueue uses to process one message. Returning true keeps the queue busy
 * until dispatchNext is called again.
 */
package tv.panda.xingyan.giftanimlib.queue;

import tv.panda.xingyan.giftanimlib.model.XYMsg;

public interface MessageHandler<T> {
    boolean handle(XYMsg<T> msg);
}
