package tv.panda.live.broadcast;

/**
 * What the recorder screen (MainActivity) asks of its application: the login manager. The
 * program's Application is PandaApplication; this holds the recorder's part of it.
 */
public class MyApplication {
    private static final MyApplication instance = new MyApplication();

    public static MyApplication getInstance() {
        return instance;
    }

    public UserSession GetLoginManager() {
        return UserSession.getInstance();
    }
}
