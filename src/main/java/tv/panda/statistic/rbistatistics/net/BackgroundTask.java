package tv.panda.statistic.rbistatistics.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Work done off the main thread, its result handed to onPostExecute on the main thread. Callers
 * also start it through the raw type, which hands in an Object[]: a call without params therefore
 * reaches doInBackground with null, which every typed override accepts.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params == null || params.length == 0 ? null : params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
