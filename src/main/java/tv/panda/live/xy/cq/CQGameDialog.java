/*
 * Runs one round of a guessing game as a full-width dialog. The begin button asks the server to
 * create a game, and a 31-second countdown then runs while users join a ranked list. Tapping a
 * listed user asks the server to begin a match with that user. The state moves from INITIAL to
 * DOING when a game is created or reconnected, and to DONE when the game finishes; the timer
 * callbacks, server callbacks and dismiss handler all read it together with the timeUp,
 * guideShown, notifyOnDismiss and hasPendingRequest flags. Progress goes to a DialogListener, and
 * a started match is posted on the default EventBus. Views are looked up in onCreate, so methods
 * that touch them need the dialog to have been shown once.
 */
package tv.panda.live.xy.cq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;

import tv.panda.session.AppSession;
import tv.panda.live.biz.bean.xycq.XycqInfoList;
import tv.panda.live.biz.bean.xycq.XycqMatch;
import tv.panda.live.biz.bean.xycq.XycqUser;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.log.Logger;
import tv.panda.live.res.statistics.StatisticsReporter;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.views.GuessAnim.AnimationEndEvent;
import tv.panda.live.xy.views.GuessAnim.GuessStartEvent;

public class CQGameDialog extends Dialog implements DialogInterface.OnDismissListener,
        View.OnClickListener, CQUserAdapter.OnItemListener {
    /**
     * Set while the finished layout is showing; the next dismiss swaps in the idle layout and
     * clears this flag.
     */
    boolean hasPendingRequest = false;
    /**
     * When false, onDismiss skips listener.onDialogDismiss. The empty and finished layouts clear
     * it, and the idle layout sets it again.
     */
    boolean notifyOnDismiss = true;
    private final String tag = "XYCQGameDialog";
    private DialogListener listener;
    /**
     * Recorded by pauseForResume when a game was running, and consumed by resumeIfPending.
     */
    private boolean pendingResume;
    private String xid;
    /**
     * Stays INITIAL until the server creates or reconnects a game, is DOING while the game runs,
     * and becomes DONE once finishGame runs.
     */
    private State state = State.INITIAL;
    private Context context;
    private View guideText;
    /**
     * Limits the guide text to one showing per game; createGame resets it.
     */
    private boolean guideShown;
    /**
     * Becomes true when the countdown finishes. Request sending is enabled only once this is set
     * and the list has users.
     */
    private boolean timeUp = false;
    private LinearLayoutManager layoutManager;
    private LinearLayout timeLayout;
    private TextView timeText;
    private RelativeLayout beginLayout;
    private TextView txtOne;
    private TextView txtTwo;
    private Button beginButton;
    private LinearLayout noDataLayout;
    private RelativeLayout nameCarLayout;
    private RelativeLayout rootLayout;
    private View dividerLine;
    private TextView requestNumber;
    private TextView requestHint;
    private RecyclerView userList;
    private CQUserAdapter adapter;
    private CountDownTimer countDownTimer;
    /**
     * Count shown in the request text. showWithCount sets it before show(), so the first onCreate
     * draws it.
     */
    private int requestCount = 0;

    /**
     * Inflates the layout at construction. The public constructor sets context and xid only after
     * this returns, so initView must not use them.
     */
    private CQGameDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    /**
     * xid identifies the game in the match JSON built by startGame.
     */
    public CQGameDialog(Context context, String xid) {
        this(context, R.style.pl_libutil_translucent_no_title);
        this.context = context;
        this.xid = xid;
    }

    private void initView() {
        View dialogView = getLayoutInflater().inflate(R.layout.pl_libxy_xy_cq_game_dialog, null);

        // Must come before setContentView, because the window rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(dialogView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(tag, "onCreate");

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Sizing reads context, which is already set here because onCreate runs on first show,
        // after construction.
        setupWindow();
        findViews();
        bindClicks();
        initUserList();

        // The dialog listens to its own dismiss so it can notify the listener and reset its
        // layouts.
        setOnDismissListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.log(tag, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.log(tag, "onStop");
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wmlp = window.getAttributes();
            if (wmlp != null) {
                // Stretches the dialog to the full screen width.
                wmlp.width = DisplayUtil.getScreenWidth(context);
                wmlp.alpha = 1.0f;
                window.setAttributes(wmlp);
            }
        }
    }

    private void findViews() {
        timeLayout = (LinearLayout) findViewById(R.id.ll_xy_cq_game_time_layout);

        timeText = (TextView) findViewById(R.id.tv_xy_cq_game_time);

        beginLayout = (RelativeLayout) findViewById(R.id.rv_xy_cq_game_begin_layout);

        txtOne = (TextView) findViewById(R.id.tv_xy_cq_game_txt_one);
        txtTwo = (TextView) findViewById(R.id.tv_xy_cq_game_txt_two);

        beginButton = (Button) findViewById(R.id.btn_xy_cq_game_begin);

        noDataLayout = (LinearLayout) findViewById(R.id.ll_xy_cq_game_no_data_layout);

        userList = (RecyclerView) findViewById(R.id.rv_xy_cq_user_list);

        nameCarLayout = (RelativeLayout) findViewById(R.id.rl_xy_cq_game_name_car_layout);

        guideText = findViewById(R.id.cqGuideTxt);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_xy_cq_game_root_layout);

        dividerLine = findViewById(R.id.dividerLine);

        requestNumber = (TextView)findViewById(R.id.tv_cq_request_number);

        requestHint = (TextView)findViewById(R.id.tv_cq_request_hint);
    }

    private void bindClicks() {
        rootLayout.setOnClickListener(this);
        beginButton.setOnClickListener(this);
    }

    private void initUserList() {
        // With a context that is not an Activity, or with a finishing Activity, no adapter is
        // created, and addUser and removeUser then do nothing.
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        Activity act = (Activity) context;

        if (!act.isFinishing()) {
            // requestNumber has already been found, so the count stored by showWithCount is drawn
            // here.
            setRequestCountText(requestCount);
            adapter = new CQUserAdapter(context);

            adapter.setOnItemListener(this);

            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

            userList.setLayoutManager(layoutManager);
            userList.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        // The root layout acts as the backdrop: tapping it closes the dialog, while the button
        // starts a game.
        int vid = v.getId();

        if (vid == R.id.btn_xy_cq_game_begin) {
            createGame();
        } else if (vid == R.id.rl_xy_cq_game_root_layout) {
            dismiss();
        }
    }

    /**
     * Places a user who joins live. It is ignored unless a game is running; the adapter drops any
     * entry with the same rid and puts the user at its rank.
     */
    public void addUser(XycqUser user) {
        if (user == null || adapter == null || State.DOING != state) {
            return;
        }

        // Once the list already holds entries, stop stacking from the end and let the list size
        // itself to its content.
        if (adapter.getItemCount() >= 1) {
            layoutManager.setStackFromEnd(false);
            layoutManager.setAutoMeasureEnabled(true);
        }

        adapter.insertUser(user);

        // Reveals the list layout now that it has at least one entry.
        showUserList();
    }

    /**
     * Works in any state, unlike addUser.
     */
    public void removeUser(XycqUser user) {
        if (user == null || adapter == null) {
            return;
        }

        adapter.removeUser(user.rid);
    }

    /**
     * Runs when the server returns no users for an ended game. It stops the round and shows the
     * layout that offers a new game.
     */
    private void onGameEnd() {
        finishGame();
        showFinishedState();
    }

    /**
     * Shared by the no-users path and the match path. The timer is cancelled so that no later tick
     * overwrites the "0" shown here.
     */
    private void finishGame() {
        state = State.DONE;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        showTimeUp();

        if (listener != null) {
            listener.onGameFinish();
        }

        updateRequestState(false);
    }

    /**
     * Cancels any earlier timer so that a reconnect does not leave two timers running.
     */
    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        state = State.DOING;
        timeUp = false;
        timeText.setText("");
        updateEmptyState();

        // 31 seconds in total, with a tick each second. The division truncates, so a tick at 30600
        // ms left shows "30".
        countDownTimer = new CountDownTimer(31000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks that arrive after finishGame are ignored, because state is then DONE.
                if (state == State.DOING) {
                    int seconds = (int)(millisUntilFinished / 1000L);
                    String timeString = "" + seconds;
                    timeText.setText(timeString);

                    if (listener != null) {
                        listener.setTime(timeString);
                    }

                    // Re-checks the list each second so that an empty list shows the no-data
                    // layout.
                    updateEmptyState();
                }
            }

            @Override
            public void onFinish() {
                timeUp = true;

                if (state == State.DOING) {
                    showTimeUp();
                    updateEmptyState();

                    // Nobody joined, so ask the server for the list with the end flag set; an
                    // empty answer then ends the game through handleUserList.
                    if (adapter != null && adapter.getItemCount() < 1) {
                        loadUsers(false, true);
                    } else {
                        // Users are present, so show the guide and allow requests;
                        // updateRequestState permits this because timeUp is now true.
                        showGuide();
                        updateRequestState(true);
                    }
                }
            }
        };

        countDownTimer.start();
    }

    /**
     * Shows zero locally and on the listener, then tells the listener that the countdown ended.
     */
    private void showTimeUp() {
        timeText.setText("0");

        if (listener != null) {
            listener.setTime("0");
            listener.onCountdownEnd();
        }
    }

    /**
     * Passing true enables requests only when the countdown is over and at least one user is
     * listed. Every other case sends false; for example, true with timeUp still false disables
     * requests.
     */
    private void updateRequestState(boolean enabled) {
        if (listener != null) {
            if (enabled) {
                if (timeUp && adapter != null && adapter.getItemCount() > 0) {
                    listener.setRequestEnabled(true);
                }else{
                    listener.setRequestEnabled(false);
                }
            } else {
                listener.setRequestEnabled(false);
            }
        }
    }

    /**
     * The guide is shown once per game, and only when the list has users.
     */
    private void showGuide() {
        if (guideShown) return;

        if (adapter.getItemCount() < 1) return;

        guideShown = true;
        guideText.setVisibility(View.VISIBLE);
    }

    /**
     * endGame sends 1 to the server instead of 0, and reconnect decides how handleUserList treats
     * the answer. A failed request is handled as an empty list.
     */
    private void loadUsers(final boolean reconnect, boolean endGame) {
        XYBiz.getInstance().enterGuessing(getContext(), "CQGameDialog_getGameUserList", xid, endGame ? 1 : 0, new XYBiz.GuessingEnterCallback() {
            @Override
            public void onSuccess(XycqInfoList list) {
                handleUserList(reconnect, list.rankList);
            }

            @Override
            public void onFailure(String code, String msg) {
                handleUserList(reconnect, null);
            }
        });
    }

    /**
     * Resets the resume and guide flags, notifies the listener and reports the event, and only
     * then asks the server to create a game.
     */
    private void createGame() {
        pendingResume = false;
        guideShown = false;

        if (listener != null) {
            listener.onStartGame();
        }

        StatisticsReporter.report(StatisticsReporter.CQ_CREATE_GAME, "0", AppSession.getInstance().getUserInfo().rid);

        XYBiz.getInstance().createGuessing(context, "XYCQGameDialog_createCQGame", new XYBiz
                .GuessingCreateCallback() {
            @Override
            public void onCreated() {
                startCountdown();
            }

            // The server resumed an existing game, so restart the timer and fetch its current
            // users with reconnect set.
            @Override
            public void onReconnected() {
                startCountdown();
                loadUsers(true, false);
            }

            @Override
            public void onFailure(String code, String msg) {
                // When the server gives a message, it and the code are formatted into a string
                // resource; otherwise a fixed text is shown.
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(getContext(), getContext().getString(R.string
                            .pl_libres_error_, msg, code), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "发起游戏失败,请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A null or empty list ends the game only when not reconnecting; on a reconnect it leaves the
     * running round as it is. A non-empty list replaces the adapter contents.
     */
    private void handleUserList(final boolean reconnect, ArrayList<XycqUser> list) {
        if (list == null || list.isEmpty()) {
            if (!reconnect) {
                onGameEnd();
            }
        } else {
            if (reconnect) {
                // A reconnect restores DOING, since the server has confirmed the game still has
                // users.
                state = State.DOING;
            }

            if (adapter.getItemCount() >= 1) {
                layoutManager.setStackFromEnd(false);
                layoutManager.setAutoMeasureEnabled(true);
            }

            adapter.addUsers(list);
            showUserList();
            showGuide();
            updateRequestState(true);

            // After a resume whose countdown had already finished, send the zero time to the
            // listener again.
            if (reconnect && timeUp) {
                showTimeUp();
            }
        }
    }

    /**
     * Only the rid of the tapped user is used to begin a match.
     */
    @Override
    public void onItemClick(View view, int position, String xid, String rid) {
        startGame(rid);
    }

    private void startGame(String rid) {
        XYBiz.getInstance().beginGuessing(context, "XYCQDoingDialog_startGame", rid, new XYBiz
                .GuessingBeginCallback() {
            @Override
            public void onResult(XycqMatch xycqResult) {
                // Incomplete results are dropped without any message.
                if (xycqResult == null || xycqResult.host == null || xycqResult.player == null) {
                    return;
                }

                // This local xid only feeds the log line; the JSON below uses the dialog's own
                // xid.
                String xid = xycqResult.xid;
                int hostPick = xycqResult.host.pick;
                int playerPick = xycqResult.player.pick;

                Logger.log(tag, xid + " hostPick:" + hostPick + " playerPick:" + playerPick);

                // Finishes and closes the dialog before building the event, so the round is DONE
                // by the time subscribers receive it.
                finishAndDismiss();

                XycqMatch.Host host = xycqResult.host;
                XycqMatch.Player player = xycqResult.player;
                // Builds the match JSON by hand. String fields go through JSONObject.quote, which
                // adds quotes and escapes, while level, pick and ret are written as raw numbers.
                String result = "{\"xid\":" + JSONObject.quote(CQGameDialog.this.xid) + "," +
                        "\"host\":{\"nickName\":" + JSONObject.quote(host.nickName) + ",\"rid\":" + JSONObject.quote(host.rid) +
                        ",\"avatar\":" + JSONObject.quote(host.avatar) + ",\"userName\":" + JSONObject.quote(host.userName) +
                        ",\"userlevel\":" + host.userLevel + ",\"levelicon\":" + JSONObject.quote(host
                        .levelIcon) + ",\"pick\":" + host.pick + ",\"ret\":" + host.ret + "}," +
                        "\"player\":{\"nickName\":" + JSONObject.quote(player.nickName) + ",\"rid\":" + JSONObject.quote(player
                        .rid) + ",\"avatar\":" + JSONObject.quote(player.avatar) + ",\"userName\":" + JSONObject.quote(player
                        .userName) + ",\"userlevel\":" + player.userLevel + ",\"levelicon\":"
                        + JSONObject.quote(player.levelIcon) + ",\"pick\":" + player.pick + ",\"ret\":" + player
                        .ret + "}}";
                // Subscribers receive the match data first, then an animation-end event carrying
                // false.
                EventBus.getDefault().post(new GuessStartEvent(result));

                EventBus.getDefault().post(new AnimationEndEvent(false));
            }

            @Override
            public void onFailure(String code, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(getContext(), getContext().getString(R.string
                            .pl_libres_error_, msg, code), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string
                            .pl_libxy_cqStartGameFailure), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * finishGame stops the round, dismiss closes the dialog if it is showing, and showIdleState
     * resets the layout and sets notifyOnDismiss so that the next dismiss notifies.
     */
    private void finishAndDismiss() {
        finishGame();

        if (isShowing()) {
            dismiss();
        }

        showIdleState();
    }

    /**
     * Acts only when the list is non-empty; with no entries it leaves the current layout alone.
     */
    private void showUserList() {
        if (adapter.getItemCount() >= 1) {
            timeLayout.setVisibility(View.VISIBLE);
            nameCarLayout.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            beginLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            userList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The time row is always shown. An empty list swaps in the no-data layout and stops the next
     * dismiss from notifying the listener.
     */
    private void updateEmptyState() {
        timeLayout.setVisibility(View.VISIBLE);

        if (adapter.getItemCount() <= 0) {
            nameCarLayout.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
            beginLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);

            adapter.clearUsers();
            adapter.notifyDataSetChanged();
            userList.setVisibility(View.GONE);

            notifyOnDismiss = false;
        }
    }

    /**
     * Layout after a game ended with no users: the begin button and both texts are shown and the
     * count texts hidden. hasPendingRequest makes the next dismiss switch to the idle layout.
     */
    private void showFinishedState() {
        timeLayout.setVisibility(View.GONE);
        nameCarLayout.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        beginLayout.setVisibility(View.VISIBLE);
        txtOne.setVisibility(View.VISIBLE);
        txtTwo.setVisibility(View.VISIBLE);
        beginButton.setVisibility(View.VISIBLE);
        requestNumber.setVisibility(View.GONE);
        requestHint.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        adapter.clearUsers();
        adapter.notifyDataSetChanged();

        userList.setVisibility(View.GONE);

        hasPendingRequest = true;
        notifyOnDismiss = false;
    }

    /**
     * Idle layout: the begin button with the request count and hint. The first text is kept
     * invisible so it still takes space, and notifying on dismiss is turned back on.
     */
    private void showIdleState() {
        timeLayout.setVisibility(View.GONE);
        nameCarLayout.setVisibility(View.GONE);
        guideText.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        beginLayout.setVisibility(View.VISIBLE);
        txtOne.setVisibility(View.INVISIBLE);
        txtTwo.setVisibility(View.GONE);
        beginButton.setVisibility(View.VISIBLE);
        requestNumber.setVisibility(View.VISIBLE);
        requestHint.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);

        adapter.clearUsers();
        adapter.notifyDataSetChanged();

        userList.setVisibility(View.GONE);

        notifyOnDismiss = true;
    }

    /**
     * Notifies first, then resets a finished layout to idle, then sends request enabling again. A
     * running game may enable requests, subject to updateRequestState's checks; any other state
     * disables them.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (notifyOnDismiss && listener != null) {
            listener.onDialogDismiss();
        }

        if (hasPendingRequest) {
            showIdleState();
            hasPendingRequest = false;
        }

        if (State.DOING == state) {
            updateRequestState(true);
        } else {
            updateRequestState(false);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Remembers only whether a game was running.
     */
    public void pauseForResume() {
        if (State.DOING == state) {
            pendingResume = true;
        } else {
            pendingResume = false;
        }
    }

    /**
     * Reloads users as a reconnect with the end flag set. The flag is cleared first, so repeated
     * calls reload only once.
     */
    public void resumeIfPending() {
        if (pendingResume) {
            pendingResume = false;
            loadUsers(true, true);
        }
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * show() may run onCreate, which draws the stored count. The count is drawn again afterwards
     * in case the dialog had already been created.
     */
    public void showWithCount(int length) {
        requestCount = length;
        show();

        setRequestCountText(length);
    }

    /**
     * Before onCreate, requestNumber is null and nothing is drawn. The spans cover the first 2
     * chars, then the count with its surrounding spaces, then the last 11 chars. For a count of 5
     * the text has 16 chars, so the spans are 0–2, 2–5 and 5–16.
     */
    public void setRequestCountText(int length) {
        if (requestNumber != null) {
            String content = "已有 " + length + " 个用户向你发送了请求。";
            SpannableStringBuilder spannable = new SpannableStringBuilder(content);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#F45914"));
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#2EB6F6"));
            // a span object can only be attached once, so the tail needs its own instance
            ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(Color.parseColor("#F45914"));

            spannable.setSpan(colorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(colorSpan2, 2, content.length() - 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(colorSpan3, content.length() - 11, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            requestNumber.setText(spannable);
        }
    }

    /**
     * Moves from INITIAL to DOING when a game is created or reconnected, and to DONE in
     * finishGame; nothing sets it back to INITIAL.
     */
    private enum State {
        INITIAL,
        DOING,
        DONE
    }

    /**
     * Callbacks to the host: setTime receives the remaining seconds as text and setRequestEnabled
     * says whether requests may be sent. The others mark game start, countdown end, finish and
     * dismiss.
     */
    public interface DialogListener {
        void setTime(String str);

        void setRequestEnabled(boolean enabled);

        void onStartGame();

        void onCountdownEnd();

        void onGameFinish();

        void onDialogDismiss();
    }
}
