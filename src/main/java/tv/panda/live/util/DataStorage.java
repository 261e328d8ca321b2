package tv.panda.live.util;

/** The broadcast mode the prepare screen chose for this run: MODE_CAMERA or MODE_SCREEN_RECORD. */
public class DataStorage {
    public static final int MODE_CAMERA = 1;
    public static final int MODE_SCREEN_RECORD = 2;
    private static final DataStorage instance = new DataStorage();
    private int mode;

    public static DataStorage getInstance() {
        return instance;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
