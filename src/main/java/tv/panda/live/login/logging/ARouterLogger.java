package tv.panda.live.login.logging;

import com.alibaba.android.arouter.facade.d.c;

import tv.panda.live.log.Logger;

/**
 * ARouter的日志打印类
 */

public class ARouterLogger implements c {

    private static ARouterLogger instance = null;
    private static boolean showLog = false;
    private static boolean infoEnabled = false;
    private static boolean errorEnabled = false;
    private String tag = "LLog";

    private ARouterLogger() {
    }

    /**
     * Lazy singleton. The second null check inside the lock stops two threads that race past the
     * first check from creating two instances.
     */
    public static ARouterLogger getInstance() {
        if (instance == null) {
            synchronized (ARouterLogger.class) {
                if (instance == null) {
                    instance = new ARouterLogger();
                }
            }
        }
        return instance;
    }

    @Override
    public void a(boolean b) {
        showLog = b;
    }

    @Override
    public void a(String name, String text) {
        // All four overrides forward name and text unchanged to the same Logger.log call.
        Logger.log(name, text);
    }

    @Override
    public void b(String name, String text) {
        Logger.log(name, text);
    }

    @Override
    public void c(String name, String text) {
        Logger.log(name, text);
    }

    @Override
    public void d(String name, String text) {
        Logger.log(name, text);
    }
}
