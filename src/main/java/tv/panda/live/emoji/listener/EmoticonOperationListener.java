package tv.panda.live.emoji.listener;

/** What the face pager asks of the input box: an emoticon put in by its key, or one deleted. */
public interface EmoticonOperationListener {
    void insertEmoticon(String key);

    void deleteEmoticon();
}
