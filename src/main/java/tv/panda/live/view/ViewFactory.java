package tv.panda.live.view;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Wraps a presenter's view so that each call reaches it on the main thread; a call posted from
 * another thread is dropped once the activity is finishing.
 */
public final class ViewFactory {
    private ViewFactory() {
    }

    public static Object wrap(final Object view, final Activity activity) throws Exception {
        return Proxy.newProxyInstance(view.getClass().getClassLoader(), view.getClass().getInterfaces(),
                (proxy, method, args) -> {
                    if (method.getReturnType() != void.class || Looper.myLooper() == Looper.getMainLooper()) {
                        try {
                            return method.invoke(view, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                    activity.runOnUiThread(() -> {
                        if (!activity.isFinishing()) {
                            try {
                                method.invoke(view, args);
                            } catch (Exception e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    });
                    return null;
                });
    }
}
