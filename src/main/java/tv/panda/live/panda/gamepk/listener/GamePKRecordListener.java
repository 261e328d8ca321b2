package tv.panda.live.panda.gamepk.listener;

import tv.panda.live.biz2.model.gamepk.GamePKRecordModel;

/** The anchor's game PK records GamePKRequestManager.fetchRecords loads. */
public interface GamePKRecordListener {
    void onRecordLoaded(GamePKRecordModel records);

    void onRecordFailed();
}
