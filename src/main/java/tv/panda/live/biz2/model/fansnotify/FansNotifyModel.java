package tv.panda.live.biz2.model.fansnotify;

/**
 * A call-in sent to the fans: its content and how many fans it reached.
 */
public class FansNotifyModel {
    public String content;
    public int count;
}
