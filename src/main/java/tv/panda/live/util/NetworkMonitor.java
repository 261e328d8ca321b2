/*
 * Counts resumed activities and passes each resume and pause on to the registered listeners. The
 * counter rises in onActivityResumed and falls in onActivityPaused, so it is above zero only while
 * some activity is resumed. The other lifecycle callbacks do nothing. init replaces the instance,
 * so listeners must be added after it, through getInstance.
 */
package tv.panda.live.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities (the Application registers it): whether one of them is in the
 * foreground, and who wants to hear when one resumes or pauses.
 */
public class NetworkMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * Not final because init swaps it; listeners on the earlier instance stop hearing anything.
     */
    private static NetworkMonitor instance = new NetworkMonitor();
    /**
     * Copy-on-write, so a listener may add or remove listeners inside a callback without breaking
     * the loop.
     */
    private final List<ActivityListener> listeners = new CopyOnWriteArrayList<>();
    private int resumed = 0;

    public interface ActivityListener {
        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);
    }

    /** A new monitor following the application's activities. */
    public static void init(Application application) {
        instance = new NetworkMonitor();
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public static boolean isInForeground() {
        return instance.resumed > 0;
    }

    public void addListener(ActivityListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ActivityListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The count changes before the listeners run, so isInForeground called inside a callback
        // already reflects this resume.
        resumed++;
        for (ActivityListener listener : listeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed--;
        for (ActivityListener listener : listeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
