package tv.panda.mob.networkediagnose.utils;

import android.content.Context;

/** Entry of the diagnosis library: starts a diagnosis in the given application. */
public class NetworkDiagnoseHelper {

    public static void start(Context context) {
        DiagnoseManager.getInstance().start(context);
    }
}
