package tv.panda.live.panda.event;

/** A status line for the screen-record danmu page. */
public class NoticeEvent {
    public final String text;

    public NoticeEvent(String text) {
        this.text = text;
    }
}
