/*
 * Runs the overlay of a live room: it inflates the room layout and fills in the anchor's nickname,
 * id, avatar, level, star value and viewer count from a serialized XYRoomNeedInfoBean passed in a
 * Bundle. Socket pushes arrive through the XySocketManager listener interfaces this class
 * implements, and EventBus events arrive through its @Subscribe methods. Most room-bound pushes
 * are filtered by the room xid, usually through isValidMessage, and are then bound as renderers to
 * danMuView or posted to the UI thread. Room-entry and guard-purchase banners each have a FIFO
 * queue and a current-message field, and PaoView's onAnimationEnd advances them so that one banner
 * scrolls per PaoView at a time. Hosts call setData with the room Bundle and setXid to fetch the
 * room user list and warning state, and XYBiz callbacks deliver those network results.
 */
package tv.panda.live.xy.xyRoom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.panda.session.AppSession;
import tv.panda.live.account.UserPrefs;
import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.EntertainmentInfo;
import tv.panda.live.biz.bean.gift.GiftImageBean;
import tv.panda.live.biz.bean.gift.Warning;
import tv.panda.live.biz.bean.xingyan.RoomUserBean;
import tv.panda.live.biz.bean.quiz.QuizRule;
import tv.panda.live.biz.bean.user.SimpleUser;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.log.Logger;
import tv.panda.live.push.xingyan.XySocketManager;
import tv.panda.live.push.message.BanMessage;
import tv.panda.live.push.message.BambooMessage;
import tv.panda.live.push.message.ChatMessage;
import tv.panda.live.push.message.GiftMessage;
import tv.panda.live.push.message.GuardInfo;
import tv.panda.live.push.message.GuardMessage;
import tv.panda.live.push.message.NoticeMessage;
import tv.panda.live.push.message.RequestUser;
import tv.panda.live.push.message.RoomMessage;
import tv.panda.live.push.message.SystemNotice;
import tv.panda.live.push.message.UserInfo;
import tv.panda.live.push.message.XYMessage;
import tv.panda.live.res.statistics.StatisticsReporter;
import tv.panda.live.util.ColorUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.guard.room.GuardCountMsg;
import tv.panda.live.xy.guard.room.GuardEmptyMsg;
import tv.panda.live.xy.guard.room.GuardMsg;
import tv.panda.live.xy.guard.room.GuardTextMsg;
import tv.panda.live.xy.guard.room.MsgType;
import tv.panda.live.xy.sdk.ConsumptionBarrageLayout;
import tv.panda.live.xy.sdk.combo.GiftContentLayout;
import tv.panda.live.xy.view.card.CardMgr;
import tv.panda.live.xy.view.entertainment.EntertainmentView;
import tv.panda.live.xy.views.ActivityHongBao.ActivityEntranceView;
import tv.panda.live.xy.views.GuessAnim.AnimationEndEvent;
import tv.panda.live.xy.views.Pao.PaoView;
import tv.panda.live.xy.views.ad.ADView;
import tv.panda.live.xy.views.roomuser.XYRoomUserIconView;
import tv.panda.live.xy.views.warning.WarningView;
import tv.panda.live.xy.xueba.QuizRuleDialog;
import tv.panda.live.xy.prepare.XueBaEvent;
import tv.panda.live.xy.xydanmu.XYDanMuMsgView;
import tv.panda.live.xy.xydanmu.adapter.BambooRenderer;
import tv.panda.live.xy.xydanmu.adapter.ChatRenderer;
import tv.panda.live.xy.xydanmu.adapter.GiftViewAdapter;
import tv.panda.live.xy.xydanmu.adapter.GuardViewAdapter;
import tv.panda.live.xy.xydanmu.adapter.NoticeViewAdapter;
import tv.panda.live.xy.xydanmu.adapter.RockPaperScissorsRenderer;
import tv.panda.live.xy.xydanmu.adapter.RoomEnterViewAdapter;
import tv.panda.live.xy.xydanmu.adapter.SystemNoticeViewAdapter;
import tv.panda.live.xy.xyenter.EnterEffectsView;
import tv.panda.live.xy.xylove.XYLoveDialog;

/**
 * View that is itself the receiver for about a dozen socket listener types, for PaoView animation
 * ends, for ADView item clicks and for room-user count changes, so every push handler below runs
 * on this one instance.
 */
public class XYRoomInfoView extends RelativeLayout implements View.OnClickListener, XySocketManager.XyMessageListener, XySocketManager.WulinListener , XySocketManager.RawMessageListener, XySocketManager.PersonNumListener, XySocketManager.RoomAdjustListener, XySocketManager.RoomAdjustRemoveListener, XySocketManager.NoticeListener, XySocketManager.GroupListener, XySocketManager.ForbidListener, XySocketManager.XueBaiListener, XySocketManager.StarListener, PaoView.AnimationEndListener, ADView.OnItemListener, XYRoomUserIconView.UserChangeListener {
    /**
     * Shows the viewer count as text produced by formatWatchNum, set from the bundle in
     * bindRoomInfo and from pushes in postWatchNum.
     */
    TextView onlineNumberView;
    private TextView nickNameView;
    private TextView xingYanIdView;
    TextView xingYanLevelView;
    private SimpleDraweeView anchorHeadView;
    private XYDanMuMsgView danMuView;
    private PaoView paoView;
    private PaoView guardPaoView;
    private XYRoomUserIconView userIconView;
    private FrameLayout onlineNumberContainer;
    WarningView warningView;
    private Bundle roomInfoBundle;
    private XYRoomNeedInfoBean roomNeedInfo;
    Context context;
    /**
     * Room id that pushes are compared against; bindRoomInfo takes it from the bundle and setXid
     * overrides it.
     */
    String xid;
    /**
     * Starts as the logged-in session user's rid and is replaced by roomNeedInfo.rid in
     * bindRoomInfo; getGiftImageList and getRoomUserList send it, getRoomUserList drops the
     * matching user, and the anchor card opens for it.
     */
    private String rid = AppSession.getInstance().getUserInfo().rid;
    private ADView adView;
    ImageView rightEnterImg;
    private SimpleDraweeView weeklyGiftIcon;
    private ActivityEntranceView hongBaoEntrance;

    /**
     * Entry banners waiting for paoView; it is only read or written inside synchronized(this)
     * blocks, together with currentPaoMsg.
     */
    private final ArrayDeque<GuardMsg> paoMsgQueue = new ArrayDeque<>();
    /**
     * Static, so it is shared by every instance of this view; it is incremented once per banner
     * started on paoView, and the new value becomes that view's tag.
     */
    private static int pendingGuardCount = 0;
    /**
     * Banner now scrolling on paoView; null means the view is idle, and enqueuers use that to
     * decide whether to start a banner themselves.
     */
    private GuardMsg currentPaoMsg;

    /**
     * Guard-purchase banners waiting for guardPaoView, handled with the same synchronized
     * queue-and-current pattern as paoMsgQueue.
     */
    private final ArrayDeque<GuardMsg> guardBuyMsgQueue = new ArrayDeque<>();
    private static int pendingBuyCount = 0;
    private GuardMsg currentGuardBuyMsg;
    private EntertainmentView entertainmentView;

    /**
     * Forwards the info to entertainmentView when the layout supplied one.
     */
    @Override
    public void setEntertainmentInfo(EntertainmentInfo entertainmentInfo) {
        if(entertainmentView != null){
            entertainmentView.showInfo(entertainmentInfo);
        }
    }

    @Override
    public void refreshEntertainment() {
        if(entertainmentView != null){
            entertainmentView.refresh();
        }
    }

    /**
     * Last status received from a XueBaEvent; onQuizRule opens its dialog only while this is 1.
     */
    private int eventState;
    GiftContentLayout giftContentLayout;
    ConsumptionBarrageLayout barrageLayout;

    private RoomClickCallBack roomClickCallBack;
    /**
     * Gift images from getGiftImageList, handed to every GiftViewAdapter; null until that request
     * succeeds.
     */
    private List<GiftImageBean> giftList;

    private EnterEffectsView enterEffectsView;

    public XYRoomInfoView(Context context) {
        super(context);
        initView(context);
    }

    public XYRoomInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XYRoomInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Skipped in edit mode so layout previews get no inflation, socket or network work. findViews
     * must run before registerListeners because listeners are set on the views it finds; at
     * construction roomInfoBundle is still null, so loadRoomInfo and bindRoomInfo change nothing
     * until setData supplies a bundle.
     */
    private void initView(Context context) {
        if (!isInEditMode()) {
            this.context = context;
            LayoutInflater.from(this.context).inflate(R.layout.pl_libxy_xy_room_info_layout, this, true);
            findViews(this);
            registerListeners();
            loadRoomInfo();
            bindRoomInfo();
            getDefaultDanMuTip();
            getImageConfig();
        }

    }

    /**
     * Replaces xid before starting both requests, because getRoomUserList and getWarningState send
     * the current xid.
     */
    public void setXid(String xid) {
        this.xid = xid;
        getRoomUserList();
        getWarningState();
    }

    /**
     * bindRoomInfo sets xid and rid from the bundle before getGiftImageList (which sends rid) and
     * getActivityData (which sends xid), so the order of these calls matters.
     */
    public void setData(Bundle bundle) {
        this.roomInfoBundle = bundle;
        loadRoomInfo();
        bindRoomInfo();
        getGiftImageList();
        getActivityData();
        entertainmentView.refresh();
    }

    public void setRoomClickCallBack(RoomClickCallBack roomClickCallBack) {
        this.roomClickCallBack = roomClickCallBack;
    }


    /**
     * 加载房间需要的参数
     */
    private void loadRoomInfo() {
        // Reads the bean stored under "XY_ROOM_INFO"; with no bundle the previous roomNeedInfo
        // stays.
        if (roomInfoBundle != null) {
            roomNeedInfo = (XYRoomNeedInfoBean) roomInfoBundle.getSerializable("XY_ROOM_INFO");
        }


    }

    /**
     * 绑定房间信息
     */
    private void bindRoomInfo() {
        // Without room info nothing is bound, so the views keep whatever they showed before.
        if (roomNeedInfo != null) {
            xid = roomNeedInfo.xingYanID;
            rid = roomNeedInfo.rid;
            String num = formatWatchNum(roomNeedInfo.personNumber);
            // A nickname stored in UserPrefs takes priority over the nickname in the bundle; an
            // empty result in both cases shows "".
            String userNickName = UserPrefs.getNickName(getContext());
            if (!TextUtils.isEmpty(userNickName)) {
                nickNameView.setText(userNickName);
            } else {
                nickNameView.setText(TextUtils.isEmpty(roomNeedInfo.nickName) ? "" : roomNeedInfo.nickName);
            }
            onlineNumberView.setText(String.valueOf(num));
            xingYanIdView.setText(roomNeedInfo.xingYanID);
            postLevel(roomNeedInfo.xingLevelValue);
            giftContentLayout.progressBar.animateFromLevels(roomNeedInfo.levelmin, roomNeedInfo.levelmax, roomNeedInfo.exp);
            giftContentLayout.updateStarVal(roomNeedInfo.xingValue);
            userIconView.setXid(xid);
            userIconView.setUserChangeListener(this);
            //本地文件
            String headLocalFilePath = UserPrefs.getHeadFilePath(getContext());
            // The local head file is used only when its path is non-empty and contains "head";
            // otherwise the avatar URL from the bundle is loaded.
            if (!TextUtils.isEmpty(headLocalFilePath) && headLocalFilePath.contains("head")) {
                ImageLoader.loadLocal(anchorHeadView, R.dimen.pl_libxy_xy_head_img_width, R.dimen.pl_libxy_xy_head_img_height, headLocalFilePath);
            } else {
                ImageLoader.loadResized(anchorHeadView, R.dimen.pl_libxy_xy_head_img_width, R.dimen.pl_libxy_xy_head_img_height,
                        roomNeedInfo.avatar);
            }
        }
    }

    /**
     * Counts below 10000 go through the plain viewer string; larger counts are divided by 10000
     * and formatted with "#.0" for the other string, e.g. 15000 gives 1.5 and "1.5", and 10000
     * gives "1.0".
     */
    private String formatWatchNum(int num) {
        String s;
        if (num < 10000) {
            s = getContext().getString(R.string.pl_libxy_watchNum, num);
        } else {
            DecimalFormat df = new DecimalFormat("#.0");
            s = getContext().getString(R.string.pl_libxy_watchNumWan, df.format(num / 10000f));
        }
        return s;
    }

    /**
     * Socket listeners are added here at construction and again on an attach that follows
     * onDetachedFromWindow, which removes them.
     * EventBus, by contrast, is registered again on every attach.
     */
    private void registerListeners() {
        adView.setAdOnItemListener(this);
        onlineNumberContainer.setOnClickListener(this);
        rightEnterImg.setOnClickListener(this);
        weeklyGiftIcon.setOnClickListener(this);

        addSocketListeners();
    }

    /**
     * Set by onDetachedFromWindow and cleared by onAttachedToWindow; it keeps the first attach
     * after construction from adding the socket listeners a second time.
     */
    private boolean socketListenersRemoved;

    private void addSocketListeners() {
        XySocketManager.getInstance().addChatListener((XySocketManager.XyMessageListener) this);
        XySocketManager.getInstance().addPersonNumListener(this);
        XySocketManager.getInstance().addNoticeListener(this);
        XySocketManager.getInstance().addRoomAdjustListener(this);
        XySocketManager.getInstance().addRoomAdjustRemoveListener(this);
        XySocketManager.getInstance().addRawMessageListener(this);
        XySocketManager.getInstance().addXueBaiListener(this);
        XySocketManager.getInstance().addStarListener(this);
        XySocketManager.getInstance().addGroupListener(this);
        XySocketManager.getInstance().addForbidListener(this);
        XySocketManager.getInstance().addWulinListener(this);
    }

    /**
     * Registers with EventBus on every attach, which pairs with the unregister in
     * onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        if (socketListenersRemoved) {
            socketListenersRemoved = false;
            addSocketListeners();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The isRegistered check keeps unregister from running on an instance that never reached
        // onAttachedToWindow.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        XySocketManager.getInstance().removeChatListener((XySocketManager.XyMessageListener) this);
        XySocketManager.getInstance().removePersonNumListener(this);
        XySocketManager.getInstance().removeNoticeListener(this);
        XySocketManager.getInstance().removeRoomAdjustListener(this);
        XySocketManager.getInstance().removeRoomAdjustRemoveListener(this);
        XySocketManager.getInstance().removeRawMessageListener(this);
        XySocketManager.getInstance().removeXueBaiListener(this);
        XySocketManager.getInstance().removeStarListener(this);
        XySocketManager.getInstance().removeGroupListener(this);
        XySocketManager.getInstance().removeForbidListener(this);
        XySocketManager.getInstance().removeWulinListener(this);
        socketListenersRemoved = true;
    }

    /**
     * 寻找View组件
     *
     * @param view
     */
    private void findViews(View view) {
        // Both PaoViews get this view as their animation listener, which is what makes
        // onAnimationEnd drain the two banner queues.
        nickNameView = (TextView) view.findViewById(R.id.xy_live_room_nick_name);
        onlineNumberView = (TextView) view.findViewById(R.id.xy_live_room_online_number_tv);
        xingYanIdView = (TextView) view.findViewById(R.id.xy_live_room_online_xing_yan_id_tv);
        xingYanLevelView = findViewById(R.id.xy_live_room_xing_yan_level_vertical_tv);
        anchorHeadView = findViewById(R.id.xy_live_room_online_zhu_bo_head_iv);
        danMuView = (XYDanMuMsgView) view.findViewById(R.id.xy_live_room_dan_mu_view);
        paoView = (PaoView) view.findViewById(R.id.xy_live_room_dan_mu_pao_ma_deng_view);
        paoView.setAnimatorListener(this);
        userIconView = (XYRoomUserIconView) view.findViewById(R.id.xy_live_room_user_icon_view);
        warningView = (WarningView) view.findViewById(R.id.xy_live_room_warning_view);
        adView = (ADView) view.findViewById(R.id.xy_ad_view);
        this.onlineNumberContainer = view.findViewById(R.id.xy_live_room_online_number_rl);
        guardPaoView = (PaoView) view.findViewById(R.id.xy_live_room_guard_pao_view);
        guardPaoView.setAnimatorListener(this);
        rightEnterImg = (ImageView) view.findViewById(R.id.iv_right_view_enter_img);
        weeklyGiftIcon = (SimpleDraweeView) view.findViewById(R.id.iv_gift_week_enter_icon);
        giftContentLayout = findViewById(R.id.layout_gift_content);
        // Hands this whole overlay to the gift layout as its parent view.
        giftContentLayout.setParentView(view);
        barrageLayout = findViewById(R.id.consumption_barrage_layout);
        findViewById(R.id.xy_live_room_xing_zhi_fl).setOnClickListener(this);
        hongBaoEntrance = (ActivityEntranceView) findViewById(R.id.xy_live_room_cj_hongbao);
        View loveButton = view.findViewById(R.id.xy_love_button);
        loveButton.setOnClickListener(this);
        enterEffectsView = (EnterEffectsView) findViewById(R.id.xy_live_room_enter_effects_view);
        entertainmentView = findViewById(R.id.xy_layout_entertainmentview);

    }

    /**
     * Called by userIconView when its user count changes, and the count then drives the right
     * entry's visibility.
     */
    @Override
    public void onCountChanged(int number) {
        postOnlineNumber(number);
    }

    /**
     * Posted because callers include network callbacks and userIconView; visibility is only
     * changed when it differs from the target state.
     */
    private void postOnlineNumber(final int size) {
        post(() -> {
            // show the right entry only while the room has other users
            if (size > 0) {
                if (rightEnterImg.getVisibility() != VISIBLE) {
                    rightEnterImg.setVisibility(VISIBLE);
                }
            } else if (rightEnterImg.getVisibility() != GONE) {
                rightEnterImg.setVisibility(GONE);
            }
        });
    }

    /**
     * Runs on the main thread; a null event leaves eventState unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(XueBaEvent event) {
        if(event != null){
            eventState = event.status;
        }

    }

    /**
     * Needs eventState 1 and a non-empty qid; the dialog is built inside post so it is created on
     * the UI thread.
     */
    @Override
    public void onQuizRule(final QuizRule bean) {
        if (eventState == 1) {
            if (bean != null && !TextUtils.isEmpty(bean.qid)) {
                post(() -> new QuizRuleDialog(context, bean.qid, bean.logo).show());
            }
        }
    }

    /**
     * A ban push with an empty nickName is ignored; otherwise the warning is shown and filled with
     * the nickname and reason on the UI thread.
     */
    @Override
    public void onRoomAdjust(final BanMessage roomAdjust) {
        if (warningView != null && roomAdjust != null) {
            if (!TextUtils.isEmpty(roomAdjust.nickName)) {
                post(() -> {
                    warningView.show();
                    warningView.setData(roomAdjust.nickName, roomAdjust.reason);
                });
            }
        }

    }

    /**
     * Hides the warning on any removal push; the message content is not checked.
     */
    @Override
    public void onRoomAdjustRemove(BanMessage roomAdjust) {
        if (warningView != null) {
            post(() -> warningView.hide());
        }
    }

    /**
     * Only chat with text and a sender nickname for this room (see isValidMessage) reaches the
     * danmu list.
     */
    @Override
    public void onChatMessage(ChatMessage msg) {
        if (isValidMessage(msg)) {
            ChatRenderer adapter = new ChatRenderer(msg);
            danMuView.bindMessageAdapter(adapter);
        }
    }

    /**
     * Wulin text is not filtered by room; it is appended to the consumption barrage on the UI
     * thread.
     */
    @Override
    public void onWulinMessage(String msg) {
        post(() -> barrageLayout.addMessage(msg));
    }

    /**
     * Needs a valid recipient id equal to this room's xid and non-empty text before the notice is
     * rendered.
     */
    @Override
    public void onNoticeMessage(NoticeMessage msg) {
        if (PandaBiz.isValidId(msg.to)) {
            if (msg.to.equals(xid)) {
                if(!TextUtils.isEmpty(msg.text)){
                    NoticeViewAdapter adapter = new NoticeViewAdapter(msg);
                    danMuView.bindMessageAdapter(adapter);
                }
            }
        }
    }

    /**
     * All handling of entry messages is moved to the UI thread, where the banner queues and views
     * are updated.
     */
    @Override
    public void onRoomMessage(final RoomMessage msg) {
        this.post(new Runnable() {
            @Override
            public void run() {
                handlePaoMsg(msg);
            }
        });
    }

    /**
     * 赛车图标的业务处理
     *
     * @param msg
     */
    private void handlePaoMsg(RoomMessage msg) {
        //正在播放的赛车动画,进入房间消息
        if (msg != null) {
            if (msg.from != null) {
                if (PandaBiz.isValidId(xid) && PandaBiz.isValidId(msg.from.rid)) {
                    if (xid.equals(msg.to) && !TextUtils.isEmpty(msg.action)) {
                        // Messages from the logged-in user are not passed to userIconView.
                        if (!AppSession.getInstance().getUserInfo().rid.equals(msg.from.rid)) {
                            userIconView.handleUserMsg(msg);
                        }
                    }
                }
            }
        }

        if (isValidMessage(msg)) {
            //强制插队
            if (!enterEffectsView.enqueue(msg)) {
                if (TextUtils.isEmpty(msg.special)) {
                    RoomEnterViewAdapter adapter = new RoomEnterViewAdapter(msg);
                    danMuView.bindMessageAdapter(adapter);
                } else {
                    switch (msg.special) {
                        case "level"://用户等级
                            // The lock covers the queue and currentPaoMsg, which showNextPaoMsg
                            // also changes when onAnimationEnd calls it.
                            synchronized (this) {
                                GuardCountMsg paoMsg = new GuardCountMsg();
                                paoMsg.type = MsgType.COMMON;
                                paoMsg.count = msg.from.levelNow;
                                paoMsg.nickName = msg.from.nick;
                                paoMsg.rid = msg.from.rid;
                                paoMsg.desc = xid;
                                paoMsgQueue.add(paoMsg);

                                // A banner starts here only when none is scrolling; otherwise it
                                // waits until the running one's animation ends.
                                if (currentPaoMsg == null) {
                                    showNextPaoMsg();
                                }
                            }
                            break;

                        case "guard_badge_1"://守护进入
                            synchronized (this) {
                                GuardEmptyMsg paoMsg = new GuardEmptyMsg();
                                paoMsg.type = MsgType.GUARD_ENTER_MONTH;
                                paoMsg.nickName = msg.from.nick;
                                paoMsg.rid = msg.from.rid;
                                paoMsg.desc = xid;
                                paoMsgQueue.add(paoMsg);

                                if (currentPaoMsg == null) {
                                    showNextPaoMsg();
                                }
                            }
                            break;

                        case "guard_badge_2"://守护进入
                            synchronized (this) {
                                GuardEmptyMsg paoMsg = new GuardEmptyMsg();
                                paoMsg.type = MsgType.GUARD_ENTER_YEAR;
                                paoMsg.nickName = msg.from.nick;
                                paoMsg.rid = msg.from.rid;
                                paoMsg.desc = xid;
                                paoMsgQueue.add(paoMsg);
                                if (currentPaoMsg == null) {
                                    showNextPaoMsg();
                                }
                            }
                            break;

                        // VIP entries produce neither a banner nor a danmu line.
                        case "person"://vip进入

                            break;

                        default://在弹幕消息中展示
                            RoomEnterViewAdapter adapter = new RoomEnterViewAdapter(msg);
                            danMuView.bindMessageAdapter(adapter);
                            break;
                    }
                }
            }

        }
    }

    /**
     * Polls the next banner; when the queue is empty currentPaoMsg becomes null, so the next
     * enqueue starts a banner itself. Example with A and B queued while idle: A is polled, the
     * counter goes 0→1 and startScroll(A, true) runs because B waits; at A's end B is polled, the
     * counter goes to 2 and startScroll(B, false) runs; at B's end the poll yields null.
     */
    private void showNextPaoMsg() {
        synchronized (this) {
            currentPaoMsg = paoMsgQueue.poll();
            if (currentPaoMsg != null) {
                pendingGuardCount += 1;
                paoView.setTag(pendingGuardCount);
                paoView.startScroll(currentPaoMsg, !paoMsgQueue.isEmpty());
            }
        }
    }

    /**
     * Same drain step for guardPaoView, using the purchase queue and its own static counter.
     */
    private void showNextGuardBuyMsg() {
        synchronized (this) {
            currentGuardBuyMsg = guardBuyMsgQueue.poll();
            if (currentGuardBuyMsg != null) {
                pendingBuyCount += 1;
                guardPaoView.setTag(pendingBuyCount);
                guardPaoView.startScroll(currentGuardBuyMsg, !guardBuyMsgQueue.isEmpty());
            }
        }
    }

    /**
     * Entry types (COMMON, GUARD_ENTER_MONTH, GUARD_ENTER_YEAR) advance the paoView queue and
     * purchase types advance the guardPaoView queue; any other type advances neither.
     */
    @Override
    public void onAnimationEnd(MsgType msgType) {
        if (msgType == MsgType.COMMON) {
            showNextPaoMsg();
        } else if (msgType == MsgType.GUARD_ENTER_MONTH) {
            showNextPaoMsg();
        } else if (msgType == MsgType.GUARD_ENTER_YEAR) {
            showNextPaoMsg();
        } else if (msgType == MsgType.GUARD_BUY_MONTH) {
            showNextGuardBuyMsg();
        } else if (msgType == MsgType.GUARD_BUY_YEAR) {
            showNextGuardBuyMsg();
        }
    }

    /**
     * A gift with a giftId for this room updates the room user list, the level text and the danmu
     * (with the loaded gift images); the raw json is then given to the gift layout on the UI
     * thread.
     */
    @Override
    public void onGiftMessage(final GiftMessage msg, final String json) {
        if (isValidMessage(msg)) {
            userIconView.handleUserUpdateMsg(msg);
            //更新等级
            postLevel(msg.levelNow);
            GiftViewAdapter adapter = new GiftViewAdapter(msg);
            adapter.setGifts(giftList);
            danMuView.bindMessageAdapter(adapter);
            post(() -> giftContentLayout.handleMessage(json));
        }
    }

    @Override
    public void onBambooMessage(BambooMessage msg) {
        if (isValidMessage(msg)) {
            BambooRenderer renderer = new BambooRenderer(msg);
            danMuView.bindMessageAdapter(renderer);
        }
    }

    /**
     * The parameter shadows the field; String.valueOf turns a null field into "null", so the
     * comparison does not throw when the room xid is unset.
     */
    @Override
    public void onPersonNum(String xid, int num) {
        if (!TextUtils.isEmpty(xid)) {
            if (xid.equals(String.valueOf(this.xid))) {
                postWatchNum(num);
            }
        }
    }

    /**
     * The trim only applies to the "0" check; a room-specific notice needs valid ids on both sides
     * that are equal.
     */
    @Override
    public void onNotice(SystemNotice notice) {
        if (notice != null) {
            if ((PandaBiz.isValidId(xid) && PandaBiz.isValidId(notice.xid) && xid.equals(notice.xid)) ||
                    (notice.xid != null && "0".equals(notice.xid.trim()))) {//如果notice里面的xid跟房间的xid一样或者为0则可以显示
                SystemNoticeViewAdapter adapter = new SystemNoticeViewAdapter(notice);
                danMuView.bindMessageAdapter(adapter);
            }
        }
    }

    /**
     * Formats and sets the count on the UI thread, since pushes can arrive on other threads.
     */
    private void postWatchNum(final int num) {
        post(() -> {
            String strNum = formatWatchNum(num);
            onlineNumberView.setText(String.valueOf(strNum));
        });
    }

    /**
     * Posts the level text; it is used for bundle data and for the levelNow of each valid gift.
     */
    private void postLevel(final int level) {
        post(() -> xingYanLevelView.setText(String.valueOf(level)));
    }

    /**
     * Handles guard purchases for this room only. The user's section icon is updated before the
     * badge check, so an unknown guard type still updates it but returns without a banner or danmu
     * entry. A banner also needs a user with a valid rid and a nickname; its text holds the host's
     * rid when there is a host. It is queued and started right away when guardPaoView is idle, and
     * a danmu line is added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GuardMessage message) {
        if (PandaBiz.isValidId(message.xid) && message.xid.equals(xid)) {
            if (message.user != null && message.guard != null) {
                userIconView.updateUserSection(message.user.rid, message.guard.type, message.user.sectionIconV2);
            }
            synchronized (this) {

                GuardTextMsg paoMsg = new GuardTextMsg();
                GuardInfo guard = message.guard;
                if (guard != null) {
                    String type = guard.type;
                    if ("guard_badge_1".equals(type)) {
                        paoMsg.type = MsgType.GUARD_BUY_MONTH;
                    } else if ("guard_badge_2".equals(type)) {
                        paoMsg.type = MsgType.GUARD_BUY_YEAR;
                    } else {
                        // Returning from inside synchronized releases the lock, so no banner is
                        // queued for unknown types.
                        return;
                    }

                    UserInfo guardUser = message.user;
                    if (guardUser != null && PandaBiz.isValidId(guardUser.rid) && !TextUtils.isEmpty(guardUser.nickName)) {
                        paoMsg.nickName = guardUser.nickName;
                        paoMsg.rid = guardUser.rid;

                        if (message.host != null) {
                            paoMsg.text = message.host.rid;
                        }

                        paoMsg.desc = xid;
                        guardBuyMsgQueue.add(paoMsg);

                        if (currentGuardBuyMsg == null) {
                            showNextGuardBuyMsg();
                        }

                        GuardViewAdapter adapter = new GuardViewAdapter(message);
                        danMuView.bindMessageAdapter(adapter);

                    }

                }
            }
        }

    }

    /**
     * Dispatches on view id. The online-count area opens the anchor's own card for rid only when
     * the context is an Activity that is not finishing. The love button casts the context to
     * FragmentActivity, shows the dialog under the tag "EditNameDialog" and reports LOVE_CLICK
     * with "0" and the session rid. The weekly icon sends giftWeekly's url with a fixed title.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.xy_live_room_xing_zhi_fl) {
            if(roomClickCallBack != null) {
                roomClickCallBack.onXingZhiClick();
            }
        } else if (id == R.id.xy_live_room_online_number_rl) {
            if (context != null) {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing()) {
                        CardMgr.getInstance().showCard(activity, CardMgr.CardType.TYPE_ANCHOR_SELF, rid);
                    }
                }
            }
        } else if (id == R.id.iv_right_view_enter_img) {
            if (roomInfoViewListener != null) {
                roomInfoViewListener.onRightEnterClick();
            }
        } else if (id == R.id.iv_gift_week_enter_icon) {

            if (roomInfoViewListener != null) {
                String url = giftWeekly.url;
                String title = "星颜周榜";
                roomInfoViewListener.onWeeklyGiftClick(url, title);
            }
        } else if (id == R.id.xy_love_button){
            loveDialog = new XYLoveDialog(context);
            loveDialog.show(((FragmentActivity)context).getSupportFragmentManager(), "EditNameDialog");
            StatisticsReporter.report(StatisticsReporter.LOVE_CLICK, "0", AppSession.getInstance().getUserInfo().rid);
        }
    }

    /**
     * Kept so that dismissLoveDialog can close the dialog opened by the last love-button click.
     */
    private XYLoveDialog loveDialog;

    /**
     * After filtering, only a non-empty list shows and fills adView; an empty or null response
     * leaves the ad as it was, and a failure hides it.
     */
    private void getActivityData() {
        XYBiz.getInstance().getActivityList(context, "getAct", xid, new XYBiz.ActivityListCallback() {
            @Override
            public void onSuccess(List<SimpleUser> actList) {
                if (actList != null && actList.size() != 0) {
                    actList = filterActivities(actList);
                    if (actList.size() != 0) {
                        adView.showAd();
                        adView.setData(actList);
                    }

                }
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                adView.hideAd();
            }
        });
    }

    /**
     * Keeps entries whose nickName holds an http or https URL, since that field carries the
     * activity's link; an entry whose nickName is plain text, null or empty is dropped, and a null
     * or empty input yields an empty list.
     */
    private List<SimpleUser> filterActivities(List<SimpleUser> actList) {
        List<SimpleUser> result = new ArrayList<SimpleUser>();
        if (actList != null && actList.size() != 0) {

            for (int i = 0; i < actList.size(); i++) {
                SimpleUser simpleUser = actList.get(i);
                if (simpleUser != null && !TextUtils.isEmpty(simpleUser.nickName)) {
                    if (URLUtil.isHttpsUrl(simpleUser.nickName) || URLUtil.isHttpUrl(simpleUser.nickName)) {
                        result.add(simpleUser);
                    }
                }
            }

        }
        return result;
    }

    /**
     * On success the list is stored for GiftViewAdapter and the gift layout, and the raw json goes
     * to the host; on failure giftList keeps its previous value.
     */
    private void getGiftImageList() {
        XYBiz.getInstance().getGifts(this.context, "getGiftList", rid, new XYBiz.GiftListCallback() {
            @Override
            public void onSuccess(List<GiftImageBean> giftList, String json) {
                XYRoomInfoView.this.giftList = giftList;
                giftContentLayout.setGiftImageList(giftList);
                if(roomInfoViewListener != null) {
                    roomInfoViewListener.onGiftListLoaded(json);
                }
            }

            @Override
            public void onFailure(String errno, String errmsg) {

            }
        });
    }

    /**
     * The built tip can be null (no non-empty texts), and it is passed to danMuView unchanged.
     */
    private void getDefaultDanMuTip() {
        XYBiz.getInstance().getToolStartMsg(this.context, "getStartDanMuMsg", new XYBiz.ToolStartMsgCallback() {
            @Override
            public void onSuccess(List<XYBiz.DanMuMessage> dataList) {
                danMuView.setDefaultMsg(buildDefaultDanMuTip(dataList));
            }

            @Override
            public void onFailure(String errno, String errmsg) {
            }
        });

    }


    private void getImageConfig() {
        XYBiz.getInstance().getConfig(this.context, "getXYConfig", new XYBiz.ConfigCallback() {
            @Override
            public void onSuccess(ArrayMap<String, String> data) {

            }

            @Override
            public void onFailure(String errno, String errmsg) {

            }
        });
    }

    /**
     * Asks for up to 50 users on the "/v3" path, then removes the entry whose rid equals this
     * view's rid before showing the list. The index and size step back after each removal, so the
     * element shifted into the slot is still checked: for [u1, self, u2], self is removed at i=1,
     * i becomes 0 and then 1 again, and u2 is checked next.
     */
    private void getRoomUserList() {
        XYBiz.getInstance().requestRoomUserList(this.context, "getRoomUserList", "/v3", xid, rid, 50,
                new XYBiz.UserRankCallback() {
                    @Override
                    public void onSuccess(List<RoomUserBean> xyRoomUserBeanList) {
                        if (xyRoomUserBeanList != null) {
                            int size = xyRoomUserBeanList.size();
                            if (size == 0) {
                                postOnlineNumber(0);
                            } else {
                                for (int i = 0; i < size; i++) {
                                    RoomUserBean roomUserBean = xyRoomUserBeanList.get(i);
                                    if (roomUserBean != null && !TextUtils.isEmpty(roomUserBean.rid)) {
                                        if (roomUserBean.rid.equals(rid)) {
                                            xyRoomUserBeanList.remove(i);
                                            i -= 1;
                                            size -= 1;
                                        }
                                    }
                                }
                                userIconView.setRoomUsers(xyRoomUserBeanList);
                                postOnlineNumber(xyRoomUserBeanList.size());
                            }
                        } else {
                            postOnlineNumber(0);
                        }
                    }

                    @Override
                    public void onFailure(String errno, String errmsg) {

                    }
                });
    }

    /**
     * Colors each non-empty text's range in the joined string: the first span is [0, len), and
     * each later span starts one past the previous end to skip the "\n". For "ab" and "cde" the
     * spans are [0,2) and [3,6).
     */
    private SpannableStringBuilder buildDefaultDanMuTip(List<XYBiz.DanMuMessage> list) {
        SpannableStringBuilder spannableStringBuilder = null;

        List<XYBiz.DanMuMessage> newList = new ArrayList<>();
        if (!list.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                if (!TextUtils.isEmpty(list.get(i).text)) {
                    newList.add(list.get(i));
                }
            }
            if (newList.isEmpty()) {
                return null;
            }

            //居然把颜色值和文字分开放，没法了就这样拼接
            for (int i = 0; i < newList.size(); i++) {
                if (!TextUtils.isEmpty(newList.get(i).text)) {
                    sb.append(newList.get(i).text).append("\n");
                }
            }
            // Joins the non-empty texts with "\n" and then cuts the trailing newline, so the
            // builder holds exactly one separator between lines. For texts "ab" and "cde" the
            // result is "ab\ncde". The list must not be null, and an empty list, or one with no
            // non-empty text, makes this method return null.
            String msg = sb.toString().substring(0, sb.toString().length() - 1);
            Logger.debug("XYRoomInfoView", "msg:" + msg);
            spannableStringBuilder = new SpannableStringBuilder(msg);
            int oneLength = 0;
            int twoLength = 0;
            // Only read from the second item on; the first span always starts at 0.
            int lastLength = -1;
            for (int i = 0; i < newList.size(); i++) {

                if (i - 1 >= 0) {
                    oneLength = lastLength + 1;
                    twoLength = oneLength + newList.get(i).text.length();
                } else {
                    oneLength = 0;
                    twoLength = newList.get(i).text.length();
                }
                lastLength = twoLength;
                Logger.debug("XYRoomInfoView", "oneLength:" + oneLength + " twoLength:" + twoLength);

                int color = 0;

                // formatColor or parseColor can throw on a bad value, and that item then falls
                // back to #FA5B5D.
                try {
                    color = Color.parseColor(ColorUtil.formatColor(newList.get(i).color));
                } catch (Throwable e) {
                    color = Color.parseColor("#FA5B5D");
                }

                spannableStringBuilder.setSpan(new ForegroundColorSpan(color), oneLength, twoLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableStringBuilder;

    }

    /**
     * Rules shared by every type: the message and its sender are non-null, the room xid and the
     * sender rid are valid ids, and the recipient equals the xid. Chat and bamboo messages also
     * need text and a sender nickname, gifts need a giftId, and room messages need a sender
     * nickname, the action "enter" and a sender other than the logged-in user; other XYMessage
     * types pass once the shared rules hold.
     */
    private boolean isValidMessage(XYMessage msg) {

        if (msg == null) return false;

        if (msg.from == null) return false;

        if (!PandaBiz.isValidId(xid) || !PandaBiz.isValidId(msg.from.rid)) {
            return false;
        }

        if (!xid.equals(msg.to)) {
            return false;
        }

        String my = AppSession.getInstance().getUserInfo().rid;
        if (msg instanceof ChatMessage) {
            ChatMessage chatMessage = (ChatMessage) msg;
            return !TextUtils.isEmpty(chatMessage.text)
                    && !TextUtils.isEmpty(chatMessage.from.nick);
        } else if (msg instanceof GiftMessage) {
            GiftMessage giftMessage = (GiftMessage) msg;
            return !TextUtils.isEmpty(giftMessage.giftId);
        } else if (msg instanceof RoomMessage) {
            RoomMessage roomMessage = (RoomMessage) msg;
            return !TextUtils.isEmpty(roomMessage.action)
                    && !TextUtils.isEmpty(roomMessage.from.nick)
                    && roomMessage.action.equals("enter")
                    && !my.equals(roomMessage.from.rid);
        } else if (msg instanceof BambooMessage)  {
            BambooMessage bambooMessage = (BambooMessage) msg;
            return !TextUtils.isEmpty(bambooMessage.text)
                   &&  !TextUtils.isEmpty(bambooMessage.from.nick);
        }

        return true;
    }

    /**
     * Forwards the ad to the host only when its url is an http or https URL.
     */
    @Override
    public void onItemClick(int position, String url, String nickName) {

        if (!TextUtils.isEmpty(url)) {
            if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {

                if (roomInfoViewListener != null) {
                    roomInfoViewListener.onAdClick(url, nickName);
                }
            }
        }

    }

    /**
     * A warning value of 1 fills and shows the banner; any other value hides it, and a failure
     * leaves it unchanged.
     */
    private void getWarningState() {
        XYBiz.getInstance().getWarning(context, "getCheckWarning", xid, new XYBiz.RoomWarningCallback() {

            @Override
            public void onSuccess(Warning info) {
                Logger.debug("XYRoomInfoView", info.toString());
                if (info.warning == 1) {
                    warningView.setData(info.nickName, info.reason);
                    warningView.show();
                } else {
                    warningView.hide();
                }
            }

            @Override
            public void onFailure(String errno, String errmsg) {

            }
        });

    }

    /**
     * Mirrors the last AnimationEndEvent: the ad is visible when the animation has ended and gone
     * while it is still running.
     */
    boolean adVisible = true;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AnimationEndEvent event) {

        if (event != null) {
            adVisible = event.animationEnd;
            if (!adVisible) {
                adView.setVisibility(GONE);
            } else {
                adView.setVisibility(VISIBLE);
            }

        }

    }


    /**
     * The room check runs inside the posted block; the parameter shadows the field, so the field
     * is reached through this.xid.
     */
    @Override
    public void onStar(String xid, String starValue) {
        post(() -> {
            if (xid.equals(this.xid) && !TextUtils.isEmpty(starValue)) {
                giftContentLayout.updateStarVal(starValue);
            }
        });
    }

    /**
     * Host callbacks for clicks on the right entry, the weekly gift icon and an ad, and for the
     * raw gift-list json.
     */
    public interface RoomInfoViewListener {
        void onRightEnterClick();

        void onWeeklyGiftClick(String url, String title);

        void onAdClick(String url, String nickName);

        void onGiftListLoaded(String json);
    }

    public void setRoomInfoViewListener(RoomInfoViewListener roomInfoViewListener) {
        this.roomInfoViewListener = roomInfoViewListener;
    }

    private RoomInfoViewListener roomInfoViewListener;

    /**
     * Stored only when a non-zero status arrives, and read when the weekly icon is clicked.
     */
    private XYBiz.GiftWeekly giftWeekly;

    /**
     * A null or zero-status value makes the icon INVISIBLE, so it keeps its layout space, and
     * leaves the stored giftWeekly as it was.
     */
    public void setGiftWeekly(XYBiz.GiftWeekly giftWeekly) {
        if (giftWeekly != null && giftWeekly.status != 0) {
            weeklyGiftIcon.setVisibility(VISIBLE);
            this.giftWeekly = giftWeekly;
            ImageLoader.getInstance().loadUrl(weeklyGiftIcon, 95.33F, 21, giftWeekly.iconUrl);
        } else {
            weeklyGiftIcon.setVisibility(INVISIBLE);
        }
    }


    /**
     * Passes the group push's operation name to the red-packet entrance.
     */
    @Override
    public void onGroup(String optname) {
        hongBaoEntrance.showDialogForGroup(optname);
    }

    public void setActivityHongBaoState(XYBiz.PacketInfo info) {
        //根据这个状态判断hongbaoEntrance是否显示
        if (info != null && hongBaoEntrance != null) {
            // Only activityState 1 passes the info on; other states leave the entrance as it was.
            if (info.activityState == 1) {
                hongBaoEntrance.setPacketInfo(info);
            }
        }
    }

    public void showHongBao() {
        hongBaoEntrance.startHongbaoCheck();
    }

    public void hideHongBao() {
        hongBaoEntrance.stopPolling();
    }

    /**
     * Request-user pushes are not filtered by room and always add a rock-paper-scissors danmu
     * entry.
     */
    @Override
    public void onRequestUser(RequestUser requestUser) {
        RockPaperScissorsRenderer adapter = new RockPaperScissorsRenderer(requestUser);
        danMuView.bindMessageAdapter(adapter);
    }

    /**
     * Clears the reference after dismissing, so a repeat call does nothing.
     */
    public void dismissLoveDialog() {
        if (loveDialog != null) {
            loveDialog.dismiss();
            loveDialog = null;
        }
    }


    /**
     * Host callback for a click on the star-value area.
     */
    public interface RoomClickCallBack{
        void onXingZhiClick();
    }

}
