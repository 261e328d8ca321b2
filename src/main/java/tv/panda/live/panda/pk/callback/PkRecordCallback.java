package tv.panda.live.panda.pk.callback;

import tv.panda.live.biz.pk.PkBiz;

/** The anchor's PK records, and the answers to a PK asked for from a record. */
public interface PkRecordCallback {
    void onPkRecordLoaded(boolean success, String msg, PkBiz.PkRecordInfo info);

    void onAcceptRecordResult(boolean success, String msg, PkBiz.PkRecordInfo.Item record);

    void onInviteRecordResult(boolean success, String msg, PkBiz.PkRecordInfo.Item record);
}
