package tv.panda.live.emoji.bean;

/** An emoticon of the input box: its key and the text that the box takes for it. */
public class EmoticonBean {
    public final String key;
    public final String text;

    public EmoticonBean(String key, String text) {
        this.key = key;
        this.text = text;
    }
}
