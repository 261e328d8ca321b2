/*
 * Sends PK requests through the PkApi, PkBiz and SearchApi singletons and turns each asynchronous
 * reply into a call on one of four listener fields. Callers get the shared instance from
 * getInstance, register listeners with the setters, then start requests. Every reply handler
 * checks its listener for null when the reply arrives, so a listener set or cleared while a
 * request is in flight decides whether that reply is delivered. Success handlers pass an empty
 * message and failure handlers forward the server message; stopPk, endPk, setPkAuto, queryPkStatus
 * and queryPkState report to the status listener.
 */
package tv.panda.live.panda.pk.request;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.net.Uri;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.panda.live.biz.bean.rtc.RtcUser;
import tv.panda.live.biz.search.SearchApi;
import tv.panda.live.biz.pk.PkBiz;
import tv.panda.live.biz2.model.Pk.PkCommonModel;
import tv.panda.live.biz2.model.Pk.PkStateModel;
import tv.panda.live.biz2.pk.PkApi;
import tv.panda.live.net2.RequestListener;
import tv.panda.live.net2.ResponseModel;
import tv.panda.live.panda.pk.callback.PkCallback;
import tv.panda.live.panda.pk.callback.PkInviteCallback;
import tv.panda.live.panda.pk.callback.PkRecordCallback;
import tv.panda.live.panda.pk.callback.PkStatusCallback;

/**
 * @description: Pk控制器
 */
public class PkController {

    /**
     * Shared instance created lazily by getInstance; the listener fields below live on it, so
     * every caller of the controller shares the same listeners.
     */
    private static PkController instance;
    /**
     * Each listener field holds at most one listener: a setter replaces the previous one, and
     * while a field is null the results meant for it are dropped without notice.
     */
    private PkCallback pkCallback;
    private PkRecordCallback pkRecordCallback;
    private PkInviteCallback pkInviteCallback;
    private PkStatusCallback pkStatusCallback;

    /**
     * The unlocked null check skips the lock once the instance exists; the second check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static PkController getInstance() {
        if (instance == null) {
            synchronized (PkController.class) {
                if (instance == null) {
                    instance = new PkController();
                }
            }
        }

        return instance;
    }

    public void setPkCallback(PkCallback listener) {
        pkCallback = listener;
    }

    public void setPkInviteCallback(PkInviteCallback listener) {
        pkInviteCallback = listener;
    }

    public void setPkRecordCallback(PkRecordCallback listener) {
        pkRecordCallback = listener;
    }

    public void setPkStatusCallback(PkStatusCallback listener) {
        pkStatusCallback = listener;
    }

    /**
     * Sends request code "0183" and reports through onApplyPkResult, echoing isApplyPk back
     * unchanged on both success and failure.
     */
    public void applyPk(LifecycleOwner lifecycleOwner, final boolean isApplyPk) {
        PkApi.getInstance().requestPk(lifecycleOwner, "0183", new RequestListener() {
            @Override
            public void onSuccess(String tag, ResponseModel responseModel) {
                // The cast assumes the API hands back a PkCommonModel; any other ResponseModel
                // subtype throws ClassCastException here. The typed handler below does not read
                // the model.
                onResult(tag, (PkCommonModel) responseModel);
            }

            // Typed success handler
            public void onResult(String tag, PkCommonModel responseModel) {
                if (pkCallback != null) {
                    // Success always sends an empty message string; only failures carry text.
                    pkCallback.onApplyPkResult(true, "", isApplyPk);
                }
            }

            @Override
            public void onFailure(String tag, String code, String msg) {
                if (pkCallback != null) {
                    pkCallback.onApplyPkResult(false, msg, isApplyPk);
                }
            }
        });
    }

    /**
     * Same request code as applyPk, but the reply goes to onApplyPkWithUserResult together with
     * the RtcUser passed in, so the listener gets that user back without the controller storing
     * it.
     */
    public void applyPkWithUser(LifecycleOwner lifecycleOwner, final boolean isApplyPk, final RtcUser rtcUser){
        PkApi.getInstance().requestPk(lifecycleOwner, "0183", new RequestListener() {
            @Override
            public void onSuccess(String tag, ResponseModel responseModel) {
                onResult(tag, (PkCommonModel) responseModel);
            }

            public void onResult(String tag, PkCommonModel responseModel) {
                if (pkCallback != null) {
                    pkCallback.onApplyPkWithUserResult(true, "", isApplyPk, rtcUser);
                }
            }

            @Override
            public void onFailure(String tag, String code, String msg) {
                if (pkCallback != null) {
                    pkCallback.onApplyPkWithUserResult(false, msg, isApplyPk, rtcUser);
                }
            }
        });
    }

    /**
     * Sends request code "0184"; results arrive on onCancelPkResult with an empty message on
     * success and the server message on failure.
     */
    public void cancelPk(LifecycleOwner lifecycleOwner) {
        PkApi.getInstance().requestPk(lifecycleOwner, "0184", new RequestListener() {
            @Override
            public void onSuccess(String tag, ResponseModel responseModel) {
                onResult(tag, (PkCommonModel) responseModel);
            }

            public void onResult(String tag, PkCommonModel responseModel) {
                if (pkCallback != null) {
                    pkCallback.onCancelPkResult(true, "");
                }
            }

            @Override
            public void onFailure(String tag, String code, String msg) {
                if (pkCallback != null) {
                    pkCallback.onCancelPkResult(false, msg);
                }
            }
        });
    }

    /**
     * Goes through PkApi.applyPk with the given room id and reports only success or failure to
     * onAcceptPkResult.
     */
    public void acceptPk(LifecycleOwner lifecycleOwner, String toRid) {
        PkApi.getInstance().applyPk(lifecycleOwner, toRid, new RequestListener() {
            @Override
            public void onSuccess(String tag, ResponseModel responseModel) {
                onResult(tag, (PkCommonModel) responseModel);
            }

            public void onResult(String tag, PkCommonModel responseModel) {
                if (pkCallback != null) {
                    pkCallback.onAcceptPkResult(true, "");
                }
            }

            @Override
            public void onFailure(String tag, String code, String msg) {
                if (pkCallback != null) {
                    pkCallback.onAcceptPkResult(false, msg);
                }
            }
        });
    }

    /**
     * Reads toRid from pkUser, so pkUser must not be null. Each outcome is reported twice, first
     * to the PK listener with the user and then to the record listener with recordBean, so both
     * listeners learn the result of one request.
     */
    public void acceptPkWithRecord(LifecycleOwner lifecycleOwner, final RtcUser pkUser, final PkBiz.PkRecordInfo.Item recordBean) {
        PkApi.getInstance().applyPk(lifecycleOwner, pkUser.toRid, new RequestListener() {
            @Override
            public void onSuccess(String tag, ResponseModel responseModel) {
                onResult(tag, (PkCommonModel) responseModel);
            }

            public void onResult(String tag, PkCommonModel responseModel) {
                if (pkCallback != null) {
                    pkCallback.onAcceptPkUserResult(true, "", pkUser);
                }

                if (pkRecordCallback != null) {
                    pkRecordCallback.onAcceptRecordResult(true, "", recordBean);
                }
            }

            @Override
            public void onFailure(String tag, String code, String msg) {
                if (pkCallback != null) {
                    pkCallback.onAcceptPkUserResult(false, msg, pkUser);
                }

                if (pkRecordCallback != null) {
                    pkRecordCallback.onAcceptRecordResult(false, msg, recordBean);
                }
            }
        });
    }

    /**
     * Same request as invitePk, but after the PK listener it also notifies the record listener
     * with recordBean, on both success and failure.
     */
    public void invitePkWithRecord(LifecycleOwner lifecycleOwner, String toRid, final RtcUser requestUser, final PkBiz.PkRecordInfo.Item recordBean) {
        PkApi.getInstance().cancelApply(lifecycleOwner, toRid, new RequestListener() {
            @Override
            public void onSuccess(String tag, ResponseModel responseModel) {
                onResult(tag, (PkCommonModel) responseModel);
            }

            public void onResult(String tag, PkCommonModel responseModel) {
                if (pkCallback != null) {
                    pkCallback.onInvitePkResult(requestUser, true, "");
                }

                if (pkRecordCallback != null) {
                    pkRecordCallback.onInviteRecordResult(true, "", recordBean);
                }
            }

            @Override
            public void onFailure(String tag, String code, String msg) {
                if (pkCallback != null) {
                    pkCallback.onInvitePkResult(requestUser, false, msg);
                }

                if (pkRecordCallback != null) {
                    pkRecordCallback.onInviteRecordResult(false, msg, recordBean);
                }
            }
        });
    }

    /**
     * Uses PkApi.cancelApply with toRid and reports to onInvitePkResult, where requestUser comes
     * first in the argument list.
     */
    public void invitePk(LifecycleOwner lifecycleOwner, String toRid, final RtcUser requestUser) {
        PkApi.getInstance().cancelApply(lifecycleOwner, toRid, new RequestListener() {
            @Override
            public void onSuccess(String tag, ResponseModel responseModel) {
                onResult(tag, (PkCommonModel) responseModel);
            }

            public void onResult(String tag, PkCommonModel responseModel) {
                if (pkCallback != null) {
                    pkCallback.onInvitePkResult(requestUser, true, "");
                }
            }

            @Override
            public void onFailure(String tag, String code, String msg) {
                if (pkCallback != null) {
                    pkCallback.onInvitePkResult(requestUser, false, msg);
                }
            }
        });
    }

    /**
     * Identical to rejectPk except that it passes 1 to respondPk instead of 0 and reports through
     * onRefusePkResult.
     */
    public void refusePk(LifecycleOwner lifecycleOwner, String fromRid, final RtcUser requestUser) {
        PkApi.getInstance().respondPk(lifecycleOwner, fromRid, 1, new RequestListener() {
            @Override
            public void onSuccess(String tag, ResponseModel responseModel) {
                onResult(tag, (PkCommonModel) responseModel);
            }

            public void onResult(String tag, PkCommonModel responseModel) {
                if (pkCallback != null) {
                    pkCallback.onRefusePkResult(requestUser, true, "");
                }
            }

            @Override
            public void onFailure(String tag, String code, String msg) {
                if (pkCallback != null) {
                    pkCallback.onRefusePkResult(requestUser, false, msg);
                }
            }
        });
    }

    /**
     * Passes 0 to respondPk; refusePk is the variant that passes 1.
     */
    public void rejectPk(LifecycleOwner lifecycleOwner, String fromRid, final RtcUser requestUser) {
        PkApi.getInstance().respondPk(lifecycleOwner, fromRid, 0, new RequestListener() {
            @Override
            public void onSuccess(String tag, ResponseModel responseModel) {
                onResult(tag, (PkCommonModel) responseModel);
            }

            public void onResult(String tag, PkCommonModel responseModel) {
                if (pkCallback != null) {
                    pkCallback.onRejectPkResult(requestUser, true, "");
                }
            }

            @Override
            public void onFailure(String tag, String code, String msg) {
                if (pkCallback != null) {
                    pkCallback.onRejectPkResult(requestUser, false, msg);
                }
            }
        });
    }

    /**
     * Both searches build the same query with fixed is_pk=1 and status=2 and differ only in the
     * roomid or keyword parameter; they share the tag "pkSearch" and both deliver to
     * onSearchResult, so the listener cannot tell which search a result came from.
     */
    public void searchPkByRoomId(Context context, String roomId){
        String path = "/index.php?method=search.deal&roomid=" + roomId + "&is_pk=1&status=2";
        String url = "https://api.live.example" + path;
        SearchApi.getInstance().search(context, "pkSearch", url, new SearchApi.SearchCallback() {
            @Override
            public void onFailure(String code, String msg) {
                if (pkCallback != null) {
                    // Failure passes a null list, so the listener must check the success flag
                    // before reading it.
                    pkCallback.onSearchResult(false, null, msg);
                }
            }

            @Override
            public void onSuccess(List<RtcUser> searchUserBeanList) {
                if (pkCallback != null) {
                    pkCallback.onSearchResult(true, searchUserBeanList, "");
                }
            }
        });
    }

    public void searchPkByKeyword(Context context, String keyword){
        // The keyword is user input, so it is encoded before going into the query
        String path = "/index.php?method=search.deal&keyword=" + Uri.encode(keyword) + "&is_pk=1&status=2";
        String url = "https://api.live.example" + path;
        SearchApi.getInstance().search(context, "pkSearch", url, new SearchApi.SearchCallback() {
            @Override
            public void onFailure(String code, String msg) {
                if (pkCallback != null) {
                    pkCallback.onSearchResult(false, null, msg);
                }
            }

            @Override
            public void onSuccess(List<RtcUser> searchUserBeanList) {
                if (pkCallback != null) {
                    pkCallback.onSearchResult(true, searchUserBeanList, "");
                }
            }
        });
    }

    /**
     * The status listener is told true at once, before the server answers; only a failure reverses
     * it with false, while success is reported to the invite listener alone.
     */
    public void stopPk(LifecycleOwner lifecycleOwner) {
        // Notify the status listener before the request is sent
        if (pkStatusCallback != null) {
            pkStatusCallback.onPkStopStateChanged(true, "");
        }

        PkApi.getInstance().requestPk(lifecycleOwner, "0185", new RequestListener() {
            @Override
            public void onSuccess(String tag, ResponseModel responseModel) {
                onResult(tag, (PkCommonModel) responseModel);
            }

            public void onResult(String tag, PkCommonModel responseModel) {
                // Success does not touch the status listener, so the true announced before the
                // request stays in place.
                if (pkInviteCallback != null) {
                    pkInviteCallback.onStopPkResult(true, "");
                }
            }

            @Override
            public void onFailure(String tag, String code, String msg) {
                // Rolls back the state announced before the request, before the invite listener
                // hears of the failure.
                if (pkStatusCallback != null) {
                    pkStatusCallback.onPkStopStateChanged(false, "");
                }

                if (pkInviteCallback != null) {
                    pkInviteCallback.onStopPkResult(false, msg);
                }
            }
        });
    }

    /**
     * Calls cancelApply with an empty room id. On success the invite listener hears first and then
     * the status listener receives false; on failure only the invite listener is told.
     */
    public void endPk(LifecycleOwner lifecycleOwner) {
        PkApi.getInstance().cancelApply(lifecycleOwner, "", new RequestListener() {
            @Override
            public void onSuccess(String tag, ResponseModel responseModel) {
                onResult(tag, (PkCommonModel) responseModel);
            }

            public void onResult(String tag, PkCommonModel responseModel) {
                if (pkInviteCallback != null) {
                    pkInviteCallback.onEndPkResult(true, "");
                }

                if (pkStatusCallback != null) {
                    pkStatusCallback.onPkStopStateChanged(false, "");
                }
            }

            @Override
            public void onFailure(String tag, String code, String msg) {
                if (pkInviteCallback != null) {
                    pkInviteCallback.onEndPkResult(false, msg);
                }
            }
        });
    }

    /**
     * Sends request code "0189" and ignores the outcome; no listener is notified either way.
     */
    public void reportPkState(LifecycleOwner lifecycleOwner) {
        PkApi.getInstance().requestPk(lifecycleOwner, "0189", new RequestListener() {
            @Override
            public void onSuccess(String tag, ResponseModel responseModel) {
                onResult(tag, (PkCommonModel) responseModel);
            }

            public void onResult(String tag, PkCommonModel responseModel) {
            }

            @Override
            public void onFailure(String tag, String code, String msg) {
            }
        });
    }

    /**
     * Fetches the record list through PkBiz with the tag "pkRecord" and forwards it to the record
     * listener.
     */
    public void loadPkRecord(Context context) {
        PkBiz.getInstance().fetchPkRecord(context, "pkRecord", new PkBiz.PkRecordCallback() {
            @Override
            public void onRecordLoaded(PkBiz.PkRecordInfo pkRecordInfo) {
                if (pkRecordCallback != null) {
                    pkRecordCallback.onPkRecordLoaded(true, "", pkRecordInfo);
                }
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                // A failure with an empty message is not forwarded, so the record listener hears
                // nothing in that case.
                if (pkRecordCallback != null && !errmsg.isEmpty()) {
                    pkRecordCallback.onPkRecordLoaded(false, errmsg, null);
                }
            }
        });
    }

    /**
     * Packs the arguments plus a fixed plat value of "android" into a JSON string for markPk; the
     * reply is ignored.
     */
    public void sendPkInfo(LifecycleOwner lifecycleOwner, String channelId, String type, String desc, String roomId) {
        JSONObject json = new JSONObject();
        try {
            // With Android's JSONObject, putting a null value removes the key instead of storing
            // it, so a null argument leaves that field out of the body.
            json.put("channelid", channelId);
            json.put("type", type);
            json.put("desc", desc);
            json.put("roomid", roomId);
            json.put("plat", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PkApi.getInstance().markPk(lifecycleOwner, json.toString(), new RequestListener() {
            @Override
            public void onSuccess(String tag, ResponseModel responseModel) {
                onResult(tag, (PkCommonModel) responseModel);
            }

            public void onResult(String tag, PkCommonModel responseModel) {
            }

            @Override
            public void onFailure(String tag, String code, String msg) {
            }
        });
    }

    /**
     * Forwards rid and isAuto to PkApi.quitPk and reports the outcome to onSetPkAutoResult on the
     * status listener.
     */
    public void setPkAuto(LifecycleOwner lifecycleOwner, final String rid, int isAuto) {
        PkApi.getInstance().quitPk(lifecycleOwner, rid, isAuto, new RequestListener() {
            @Override
            public void onSuccess(String tag, ResponseModel responseModel) {
                onResult(tag, (PkCommonModel) responseModel);
            }

            public void onResult(String tag, PkCommonModel responseModel) {
                if (pkStatusCallback != null) {
                    pkStatusCallback.onSetPkAutoResult(true, "");
                }
            }

            @Override
            public void onFailure(String tag, String code, String msg) {
                if (pkStatusCallback != null) {
                    pkStatusCallback.onSetPkAutoResult(false, msg);
                }
            }
        });
    }

    /**
     * Passes status to PkApi.callbackPk; only a failure reaches the status listener, through
     * onQueryPkStatusResult.
     */
    public void queryPkStatus(LifecycleOwner lifecycleOwner, int status) {
        PkApi.getInstance().callbackPk(lifecycleOwner, status, new RequestListener() {
            @Override
            public void onSuccess(String tag, ResponseModel responseModel) {
                onResult(tag, (PkCommonModel) responseModel);
            }

            public void onResult(String tag, PkCommonModel responseModel) {
            }

            @Override
            public void onFailure(String tag, String code, String msg) {
                if (pkStatusCallback != null) {
                    pkStatusCallback.onQueryPkStatusResult(false, msg);
                }
            }
        });
    }

    /**
     * Unlike the other requests, the reply is cast to PkStateModel and handed to the status
     * listener; a failure passes null in its place.
     */
    public void queryPkState(LifecycleOwner lifecycleOwner, String rid) {
        PkApi.getInstance().queryPkState(lifecycleOwner, rid, new RequestListener() {
            @Override
            public void onSuccess(String tag, ResponseModel responseModel) {
                onResult(tag, (PkStateModel) responseModel);
            }

            public void onResult(String tag, PkStateModel responseModel) {
                if (pkStatusCallback != null) {
                    pkStatusCallback.onPkStateResult(true, "", responseModel);
                }
            }

            @Override
            public void onFailure(String tag, String code, String msg) {
                if (pkStatusCallback != null) {
                    pkStatusCallback.onPkStateResult(false, msg, null);
                }
            }
        });
    }
}
