package tv.panda.mob.networkediagnose.diagnose;

import android.content.Context;

import tv.panda.mob.networkediagnose.diagnose.bean.PingResult;
import tv.panda.mob.networkediagnose.diagnose.bean.SocketResult;
import tv.panda.mob.networkediagnose.utils.DiagnoseManager;

/**
 * The results of the checks run so far: the last ping and the last port check (null before any).
 */
public class NetworkDiagnoser {

    public NetworkDiagnoser(Context context) {
        DiagnoseManager.getInstance().start(context);
    }

    public PingResult getPingResult() {
        return DiagnoseManager.getInstance().pingResult;
    }

    public SocketResult getSocketResult() {
        return DiagnoseManager.getInstance().socketResult;
    }
}
