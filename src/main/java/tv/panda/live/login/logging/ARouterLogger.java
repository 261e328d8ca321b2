/*
 * Adapts ARouter's ILogger interface to the app's Logger, so router messages land in the same log
 * output as the rest of the app. One lazily created instance is shared through getInstance.
 * Monitor messages are written under the fixed default tag instead of a caller-supplied name. An
 * error that carries a throwable is logged as text first and then passed to Logger.error.
 */
package tv.panda.live.login.logging;

import com.alibaba.android.arouter.facade.template.ILogger;

import tv.panda.live.log.Logger;

/**
 * ARouter的日志打印类
 */

public class ARouterLogger implements ILogger {

    private static ARouterLogger instance = null;
    private static boolean showLog = false;
    private static boolean infoEnabled = false;
    private static boolean errorEnabled = false;
    private String tag = "LLog";

    private ARouterLogger() {
    }

    /**
     * Double-checked creation: the second null test inside the class lock stops two threads that
     * both passed the first test from each constructing an instance.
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
    public void showLog(boolean b) {
        showLog = b;
    }

    @Override
    public void debug(String name, String text) {
        // The four message overrides forward name and text unchanged to the same Logger.log call.
        Logger.log(name, text);
    }

    @Override
    public void info(String name, String text) {
        Logger.log(name, text);
    }

    @Override
    public void warning(String name, String text) {
        Logger.log(name, text);
    }

    @Override
    public void error(String name, String text) {
        Logger.log(name, text);
    }

    @Override
    public void error(String name, String text, Throwable e) {
        Logger.log(name, text);
        Logger.error(name, e);
    }

    @Override
    public void showStackTrace(boolean b) {
    }

    @Override
    public void monitor(String message) {
        Logger.log(tag, message);
    }

    @Override
    public boolean isMonitorMode() {
        // Monitor mode is always reported as off, whatever showLog was given.
        return false;
    }

    @Override
    public String getDefaultTag() {
        return tag;
    }
}
