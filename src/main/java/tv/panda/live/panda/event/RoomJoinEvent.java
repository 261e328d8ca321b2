package tv.panda.live.panda.event;

/** The anchor's room is open: its danmu can be connected. */
public class RoomJoinEvent {
}
