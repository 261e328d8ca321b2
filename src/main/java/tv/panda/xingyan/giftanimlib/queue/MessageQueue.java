/*
 * List-backed FIFO that passes messages one at a time to a handler held through a SoftReference.
 * The busy flag takes the handler's return value. enqueue and insertAt dispatch at once only when
 * not busy. Otherwise the owner must call dispatchNext when it finishes the current message.
 */
package tv.panda.xingyan.giftanimlib.queue;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import tv.panda.xingyan.giftanimlib.model.XYMsg;

public class MessageQueue<T> {

  private SoftReference<MessageHandler<T>> handler;
  private boolean busy;
  private List<XYMsg<T>> messages = new ArrayList<>();

  public MessageQueue(MessageHandler<T> messageHandler) {
    handler = new SoftReference<>(messageHandler);
  }

  public void enqueue(XYMsg<T> msg) {
    if (messages != null && msg != null) {
      messages.add(msg);
      drainIfIdle();
    }
  }

  public XYMsg<T> peekLast() {
    return messages != null && messages.size() > 0 ? messages.get(messages.size() - 1) : null;
  }

  public XYMsg<T> peekFirst() {
    return messages != null && messages.size() > 0 ? messages.get(0) : null;
  }

  public void removeFirst() {
    if (messages != null && messages.size() > 0) {
      messages.remove(0);
    }
  }

  public int size() {
    return messages != null ? messages.size() : 0;
  }

  /**
   * The index must be between 0 and size(), or ArrayList throws IndexOutOfBoundsException.
   */
  public void insertAt(XYMsg<T> xyMsg, int index) {
    if (messages != null && xyMsg != null) {
      messages.add(index, xyMsg);
      drainIfIdle();
    }
  }

  /**
   * busy is left unchanged here; it goes back to false on the next dispatchNext that finds the
   * list empty.
   */
  public void clear() {
    if (messages != null && messages.size() > 0) {
      messages.clear();
    }
  }

  private void drainIfIdle() {
    if (!busy) {
      dispatchNext();
    }
  }

  /**
   * Removes the head message and passes it to the handler. If the handler has been collected, the
   * message is dropped and busy keeps its old value. An empty list sets busy to false.
   */
  public void dispatchNext() {
    XYMsg<T> msg = pollFirst();
    if (msg != null) {
      if(handler!=null&&handler.get()!=null) {
        busy = handler.get().handle(msg);
      }
    } else {
      busy = false;
    }
  }

  private XYMsg<T> pollFirst() {
    return messages != null && messages.size() > 0 ? messages.remove(0) : null;
  }
}
