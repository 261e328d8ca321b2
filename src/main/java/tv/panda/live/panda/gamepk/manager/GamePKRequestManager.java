/*
 * Wraps each game PK call on GamePkRequest in a RequestListener that turns the raw success or
 * failure into a call on a game PK listener. The one shared instance holds four listener fields
 * (rank, record, command, user action) set through setters. Methods without a listener parameter
 * send results to the matching field, read when the response arrives, so the setter must be called
 * before results are expected. The other methods take their listener as a parameter. Failures are
 * reported as a false flag with errMsg where the listener accepts text, and the error code is
 * never passed on.
 */
package tv.panda.live.panda.gamepk.manager;

import android.arch.lifecycle.LifecycleOwner;

import tv.panda.live.biz2.gamepk.GamePkRequest;
import tv.panda.live.biz2.model.gamepk.GamePKCommandModel;
import tv.panda.live.biz2.model.gamepk.GamePKInfoModel;
import tv.panda.live.biz2.model.gamepk.GamePKRankModel;
import tv.panda.live.biz2.model.gamepk.GamePKRecordModel;
import tv.panda.live.biz2.model.gamepk.GamePKSearchUserInfoModel;
import tv.panda.live.biz2.model.gamepk.GamePKSettingModel;
import tv.panda.live.biz2.model.gamepk.GamePKUserInfo;
import tv.panda.live.biz2.model.gamepk.GamePkModel;
import tv.panda.live.net2.RequestListener;
import tv.panda.live.panda.gamepk.listener.GamePKAutoCommandListener;
import tv.panda.live.panda.gamepk.listener.GamePKInfoListener;
import tv.panda.live.panda.gamepk.listener.GamePKCommandListener;
import tv.panda.live.panda.gamepk.listener.GamePKModelListener;
import tv.panda.live.panda.gamepk.listener.GamePKRankListener;
import tv.panda.live.panda.gamepk.listener.GamePKRecordListener;
import tv.panda.live.panda.gamepk.listener.GamePKSettingListener;
import tv.panda.live.panda.gamepk.listener.GamePKUserActionListener;

/**
 * 游戏区PK请求数据管理类
 */
public class GamePKRequestManager {

    /**
     * Created lazily by getInstance. All callers share it, and so they share the listener fields
     * below: setting one replaces it for every caller.
     */
    private static GamePKRequestManager sInstance;
    /**
     * Receives fetchRank results. When it is null, those responses are dropped without notice.
     */
    private GamePKRankListener rankListener;
    /**
     * Receives fetchRecords results. When it is null, those responses are dropped.
     */
    private GamePKRecordListener recordListener;
    /**
     * Receives results from fetchCommand, sendInvite, searchUserByRoomId and searchUserByKeyword.
     * fetchAutoCommand and fetchDefaultCommand do not use it, because their parameter of the same
     * name shadows it.
     */
    private GamePKCommandListener commandListener;
    /**
     * Receives the results of acceptInvite and rejectInvite.
     */
    private GamePKUserActionListener userActionListener;

    private GamePKRequestManager() {
    }

    /**
     * The first null check runs without a lock so later calls skip synchronization. The second
     * check runs inside the class lock so two threads that both pass the first check still create
     * only one instance.
     */
    public static GamePKRequestManager getInstance() {
        if (sInstance == null) {
            synchronized (GamePKRequestManager.class) {
                if (sInstance == null) {
                    sInstance = new GamePKRequestManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * Passing null detaches the listener, so later rank responses are ignored rather than failing.
     */
    public void setRankListener(GamePKRankListener rankListener) {
        this.rankListener = rankListener;
    }

    public void setRecordListener(GamePKRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setCommandListener(GamePKCommandListener commandListener) {
        this.commandListener = commandListener;
    }

    public void setUserActionListener(GamePKUserActionListener userActionListener) {
        this.userActionListener = userActionListener;
    }


    /**
     * The result goes to rankListener as it stands when the response arrives, not when the request
     * is made. A failure carries no error text to the listener.
     */
    public void fetchRank(LifecycleOwner owner) {
        GamePkRequest.getInstance().loadRank(owner, new RequestListener<GamePKRankModel>() {
            @Override
            public void onSuccess(String requestId, GamePKRankModel result) {
                if (rankListener != null) {
                    rankListener.onRankLoaded(result);
                }
            }

            @Override
            public void onFailure(String requestId, String errCode, String errMsg) {
                if (rankListener != null) {
                    rankListener.onRankFailed();
                }
            }
        });
    }

    /**
     * rid is forwarded unchanged to loadRecord. The listener is read at callback time, as in
     * fetchRank.
     */
    public void fetchRecords(LifecycleOwner owner, String rid) {
        GamePkRequest.getInstance().loadRecord(owner, rid, new RequestListener<GamePKRecordModel>() {
            @Override
            public void onSuccess(String requestId, GamePKRecordModel result) {
                if (recordListener != null) {
                    recordListener.onRecordLoaded(result);
                }
            }

            @Override
            public void onFailure(String requestId, String errCode, String errMsg) {
                if (recordListener != null) {
                    recordListener.onRecordFailed();
                }
            }
        });
    }

    /**
     * On success the message is empty and the model is passed. On failure the model is null and
     * errMsg is passed, so callers can branch on the boolean alone.
     */
    public void fetchGameInfo(LifecycleOwner owner, String rid, final GamePKInfoListener infoListener) {
        GamePkRequest.getInstance().loadHostInfo(owner, rid, new RequestListener<GamePKInfoModel>() {
            @Override
            public void onSuccess(String requestId, GamePKInfoModel result) {
                if (infoListener != null) {
                    infoListener.infoResult(true, "", result);
                }
            }

            @Override
            public void onFailure(String requestId, String errCode, String errMsg) {
                if (infoListener != null) {
                    infoListener.infoResult(false, errMsg, null);
                }
            }
        });
    }

    // 邀请主播PK
    public void fetchCommand(LifecycleOwner owner, int pkModel) {
        // A successful response with a null body is reported as false with an empty message, which
        // looks the same as a failure with no text. Otherwise result.data decides the outcome.
        GamePkRequest.getInstance().applyPk(owner, pkModel, new RequestListener<GamePKCommandModel>() {
            @Override
            public void onSuccess(String requestId, GamePKCommandModel result) {
                if (commandListener != null) {
                    if (result == null) {
                        commandListener.commandResult(false, "");
                    } else {
                        commandListener.commandResult(result.data, "");
                    }
                }
            }

            @Override
            public void onFailure(String requestId, String errCode, String errMsg) {
                if (commandListener != null) {
                    commandListener.commandResult(false, errMsg);
                }
            }
        });
    }

    // 自动PK和手动PK
    public void fetchAutoCommand(LifecycleOwner owner, int pkModel, final GamePKAutoCommandListener commandListener) {
        // The parameter commandListener shadows the field, so these results go to the passed
        // listener. Unlike fetchCommand, a null body still counts as success and is reported as
        // randomPkResult(true, "", false), so the first flag means the request went through and
        // the third carries result.data.
        GamePkRequest.getInstance().randomPk(owner, pkModel, new RequestListener<GamePKCommandModel>() {
            @Override
            public void onSuccess(String requestId, GamePKCommandModel result) {
                if (commandListener != null) {
                    if (result == null) {
                        commandListener.randomPkResult(true, "", false);
                    } else {
                        commandListener.randomPkResult(true, "", result.data);
                    }
                }
            }

            @Override
            public void onFailure(String requestId, String errCode, String errMsg) {
                if (commandListener != null) {
                    commandListener.randomPkResult(false, errMsg, false);
                }
            }
        });
    }

    // 取消PK
    public void fetchDefaultCommand(LifecycleOwner owner, final GamePKAutoCommandListener commandListener) {
        // The room id is passed as null here, so no torid is sent.
        GamePkRequest.getInstance().cancelPk(owner, null, new RequestListener<GamePKCommandModel>() {
            @Override
            public void onSuccess(String requestId, GamePKCommandModel result) {
                // The mapping matches fetchAutoCommand and again uses the passed listener: a null
                // body gives cancelPkResult(true, "", false), and a failure gives (false, errMsg,
                // false).
                if (commandListener != null) {
                    if (result == null) {
                        commandListener.cancelPkResult(true, "", false);
                    } else {
                        commandListener.cancelPkResult(true, "", result.data);
                    }
                }
            }

            @Override
            public void onFailure(String requestId, String errCode, String errMsg) {
                if (commandListener != null) {
                    commandListener.cancelPkResult(false, errMsg, false);
                }
            }
        });
    }

    /**
     * The user info is never sent. It is only passed back in inviteResult so the listener knows
     * which invited user each answer belongs to.
     */
    public void sendInvite(LifecycleOwner owner, String pkRoomId, final GamePKUserInfo mGamePKSearchUserInfoModel) {
        // pkRoomId is parsed before any request starts. For example, "1234" is sent as the int
        // 1234, while a non-numeric or null string throws NumberFormatException to the caller and
        // no callback runs.
        GamePkRequest.getInstance().applyPk(owner, Integer.parseInt(pkRoomId), new RequestListener<GamePKCommandModel>() {
            @Override
            public void onSuccess(String requestId, GamePKCommandModel result) {
                // As in fetchCommand, a null body is reported as false with an empty message.
                if (commandListener != null) {
                    if (result == null) {
                        commandListener.inviteResult(mGamePKSearchUserInfoModel, false, "");
                    } else {
                        commandListener.inviteResult(mGamePKSearchUserInfoModel, result.data, "");
                    }
                }
            }

            @Override
            public void onFailure(String requestId, String errCode, String errMsg) {
                if (commandListener != null) {
                    commandListener.inviteResult(mGamePKSearchUserInfoModel, false, errMsg);
                }
            }
        });
    }

    /**
     * The user info is only passed back through acceptResult, as in sendInvite.
     */
    public void acceptInvite(LifecycleOwner owner, String rival, final GamePKUserInfo mGamePKSearchUserInfoModel) {
        // "1" is the accept answer for rival. rejectInvite sends "0" through the same respondPk
        // call.
        GamePkRequest.getInstance().respondPk(owner, rival, "1", new RequestListener<GamePKCommandModel>() {
            @Override
            public void onSuccess(String requestId, GamePKCommandModel result) {
                if (userActionListener != null) {
                    if (result == null) {
                        userActionListener.acceptResult(mGamePKSearchUserInfoModel, false, "");
                    } else {
                        userActionListener.acceptResult(mGamePKSearchUserInfoModel, result.data, "");
                    }
                }
            }

            @Override
            public void onFailure(String requestId, String errCode, String errMsg) {
                if (userActionListener != null) {
                    userActionListener.acceptResult(mGamePKSearchUserInfoModel, false, errMsg);
                }
            }
        });
    }

    /**
     * Mirrors acceptInvite with "0" and reports through rejectResult, using the same null-body and
     * failure mapping.
     */
    public void rejectInvite(LifecycleOwner owner, String rival, final GamePKUserInfo mGamePKSearchUserInfoModel) {
        GamePkRequest.getInstance().respondPk(owner, rival, "0", new RequestListener<GamePKCommandModel>() {
            @Override
            public void onSuccess(String requestId, GamePKCommandModel result) {
                if (userActionListener != null) {
                    if (result == null) {
                        userActionListener.rejectResult(mGamePKSearchUserInfoModel, false, "");
                    } else {
                        userActionListener.rejectResult(mGamePKSearchUserInfoModel, result.data, "");
                    }
                }
            }


            @Override
            public void onFailure(String requestId, String errCode, String errMsg) {
                if (userActionListener != null) {
                    userActionListener.rejectResult(mGamePKSearchUserInfoModel, false, errMsg);
                }
            }
        });
    }

    public void searchUserByRoomId(LifecycleOwner owner, String roomId) {
        // Only the room id is filled here and the keyword is null. searchUserByKeyword fills the
        // other argument instead, so each search uses exactly one criterion.
        GamePkRequest.getInstance().searchUser(owner, roomId, null, new RequestListener<GamePKSearchUserInfoModel>() {
            @Override
            public void onSuccess(String requestId, GamePKSearchUserInfoModel result) {
                if (commandListener != null) {
                    // Success passes result as it is, with no null check, so a successful search
                    // may still deliver a null model.
                    commandListener.searchResult(true, result, "");
                }
            }

            @Override
            public void onFailure(String requestId, String errCode, String errMsg) {
                if (commandListener != null) {
                    commandListener.searchResult(false, null, errMsg);
                }
            }
        });
    }

    public void searchUserByKeyword(LifecycleOwner owner, String keyword) {
        // The room id is null and the keyword is filled. Results reach the same searchResult
        // callback as searchUserByRoomId, so a listener cannot tell the two searches apart.
        GamePkRequest.getInstance().searchUser(owner, null, keyword, new RequestListener<GamePKSearchUserInfoModel>() {
            @Override
            public void onSuccess(String requestId, GamePKSearchUserInfoModel result) {
                if (commandListener != null) {
                    commandListener.searchResult(true, result, "");
                }
            }

            @Override
            public void onFailure(String requestId, String errCode, String errMsg) {
                if (commandListener != null) {
                    commandListener.searchResult(false, null, errMsg);
                }
            }
        });
    }


    /**
     * The model is handed over without unwrapping. A successful call may still give
     * modelResult(true, "", null) if the body was null.
     */
    public void fetchGamePkModel(LifecycleOwner owner, String currentRoom, final GamePKModelListener modelListener) {
        GamePkRequest.getInstance().loadPkInfo(owner, currentRoom, new RequestListener<GamePkModel>() {
            @Override
            public void onSuccess(String requestId, GamePkModel result) {
                if (modelListener != null) {
                    modelListener.modelResult(true, "", result);
                }
            }

            @Override
            public void onFailure(String requestId, String errCode, String errMsg) {
                if (modelListener != null) {
                    modelListener.modelResult(false, errMsg, null);
                }
            }
        });
    }

    /**
     * pkLv is sent as a string to updatePkLevel. A success with a null body reports
     * settingResult(true, "", null), so a null third argument alone does not mean failure; check
     * the boolean.
     */
    public void fetchSettings(LifecycleOwner owner, String pkLv, final GamePKSettingListener modelListener) {
        GamePkRequest.getInstance().updatePkLevel(owner, pkLv, new RequestListener<GamePKSettingModel>() {
            @Override
            public void onSuccess(String requestId, GamePKSettingModel result) {
                if (modelListener != null) {
                    if (result == null) {
                        modelListener.settingResult(true, "", null);
                    } else {
                        modelListener.settingResult(true, "", result.data);
                    }
                }
            }

            @Override
            public void onFailure(String requestId, String errCode, String errMsg) {
                if (modelListener != null) {
                    modelListener.settingResult(false, errMsg, null);
                }
            }
        });
    }

    /**
     * pkAuto is sent as an int to updatePkAuto, and the result is mapped as in fetchSettings. Both
     * report through settingResult, which gives no sign of which call produced it.
     */
    public void fetchAutoSettings(LifecycleOwner owner, int pkAuto, final GamePKSettingListener modelListener) {
        GamePkRequest.getInstance().updatePkAuto(owner, pkAuto, new RequestListener<GamePKSettingModel>() {
            @Override
            public void onSuccess(String requestId, GamePKSettingModel result) {
                if (modelListener != null) {
                    if (result == null) {
                        modelListener.settingResult(true, "", null);
                    } else {
                        modelListener.settingResult(true, "", result.data);
                    }
                }
            }

            @Override
            public void onFailure(String requestId, String errCode, String errMsg) {
                if (modelListener != null) {
                    modelListener.settingResult(false, errMsg, null);
                }
            }
        });
    }
}
