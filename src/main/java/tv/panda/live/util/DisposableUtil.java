package tv.panda.live.util;

import java.util.List;

import io.reactivex.disposables.Disposable;

public class DisposableUtil {

    /** Disposes each subscription of the list that is not disposed yet. */
    public static void disposeAll(List<Disposable> disposables) {
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }
}
