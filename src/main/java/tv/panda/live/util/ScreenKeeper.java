package tv.panda.live.util;

/**
 * How the app keeps the device awake: 0 lets it sleep, 1 keeps the screen on for a camera
 * broadcast, 2 keeps the CPU running for a screen broadcast.
 */
public class ScreenKeeper {
    private static ScreenKeeper instance;
    private int mode = 0;

    public static synchronized ScreenKeeper getInstance() {
        if (instance == null) {
            instance = new ScreenKeeper();
        }
        return instance;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
