package tv.panda.live.panda;

/** A viewer was tapped in the chat list: the anchor may act on them. */
public interface RoomEventListener {
    void onUserSelected(String userId, String userName, boolean showDialog, String userInfo);
}
