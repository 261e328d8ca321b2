package tv.panda.mob.networkediagnose.utils;

import android.content.Context;

import tv.panda.mob.networkediagnose.diagnose.bean.PingResult;
import tv.panda.mob.networkediagnose.diagnose.bean.SocketResult;

/**
 * The diagnosis in progress: the application it runs in and the last results of its checks.
 */
public class DiagnoseManager {
    private static final DiagnoseManager instance = new DiagnoseManager();

    Context context;
    public volatile PingResult pingResult;
    public volatile SocketResult socketResult;

    public static DiagnoseManager getInstance() {
        return instance;
    }

    public void start(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Ends the diagnosis: its results are dropped. */
    public void stop() {
        pingResult = null;
        socketResult = null;
    }
}
