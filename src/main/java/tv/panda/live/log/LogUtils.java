package tv.panda.live.log;

/** The panda screens' name for the app's log: the same methods as Logger. */
public class LogUtils extends Logger {
}
