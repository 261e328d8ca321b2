/*
 * Holds messages in FIFO order and hands them one at a time to a softly referenced handler. The
 * handler's return value sets busy. While busy, enqueue only stores, and the handler must call
 * dispatchNext to get the next message. Polling an empty queue clears busy.
 */
package tv.panda.live.xy.sdk.queue;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import tv.panda.live.xy.sdk.model.XYMsg;

public class MsgQueue<T> {
    private List<XYMsg<T>> queue = new ArrayList<>();
    private SoftReference<XYMsgHandler<T>> handler;
    private boolean busy;

    public MsgQueue(XYMsgHandler<T> mXYMsgHandler){
        handler = new SoftReference<XYMsgHandler<T>>(mXYMsgHandler);
    }

    public void enqueue(XYMsg<T> xyMsg){
        if(queue!=null && xyMsg!=null){
            queue.add(xyMsg);
            tryDispatch();
        }
    }

    private void tryDispatch() {
        if(!busy){
            dispatchNext();
        }
    }

    public void dispatchNext(){
        XYMsg<T> msg =  pollMessage();
        if(msg!=null){
            if(handler!=null && handler.get()!=null) {
                // If the handler has been collected, the polled message is dropped and busy keeps
                // its old value.
                busy = handler.get().handle(msg);
            }
        }else {
            busy = false;
        }
    }

    private XYMsg<T> pollMessage() {
        return queue!=null && queue.size() > 0 ? queue.remove(0) : null;
    }

    public int size(){
        return queue.size();
    }

}
