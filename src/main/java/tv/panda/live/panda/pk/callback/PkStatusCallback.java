package tv.panda.live.panda.pk.callback;

import tv.panda.live.biz2.model.Pk.PkStateModel;

/** The PK state of the anchor's room and of its settings. */
public interface PkStatusCallback {
    void onPkStopStateChanged(boolean stopping, String msg);

    void onSetPkAutoResult(boolean success, String msg);

    void onQueryPkStatusResult(boolean success, String msg);

    void onPkStateResult(boolean success, String msg, PkStateModel state);
}
