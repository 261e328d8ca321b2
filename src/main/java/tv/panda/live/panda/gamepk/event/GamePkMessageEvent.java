package tv.panda.live.panda.gamepk.event;

/** A game-PK line for the floating danmu window. */
public class GamePkMessageEvent {
    public final String text;

    public GamePkMessageEvent(String text) {
        this.text = text;
    }
}
