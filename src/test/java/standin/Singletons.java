package standin;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a new Application; the app's singletons would keep the first
 * test's context (and its preferences). Tests drop them before they start.
 */
public final class Singletons {
    public static void reset(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
