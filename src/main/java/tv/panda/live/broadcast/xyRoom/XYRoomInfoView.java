/*
 * Keeps a live room's info bar up to date: the anchor name and viewer count, the star value, the
 * level text, progress bar and icon, and the avatar. It also drives child views for chat, gift and
 * room-entry messages, a marquee, ads, warnings and room-user icons. init inflates the layout,
 * binds the children, registers with the SocketManager singleton as five listener kinds and starts
 * several StreamApi requests. setData and setXid later supply the room Bundle and room id, which
 * trigger more requests. Incoming socket messages are checked against the current xid and routed
 * to child views. Marquee entries are queued and played one at a time.
 */
package tv.panda.live.broadcast.xyRoom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.g_2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pandatv.streamsdk.widget.StreamView;

import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import tv.panda.common.util.ColorUtils;
import tv.panda.common.util.DisplayUtils;
import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.UserSession;
import tv.panda.live.broadcast.bean.RoomUser;
import tv.panda.live.broadcast.emoji.EmojiItem;
import tv.panda.live.broadcast.face.FaceData;
import tv.panda.live.broadcast.net.ValueUtils;
import tv.panda.live.broadcast.net.api.StreamApi;
import tv.panda.live.broadcast.net.api.model.GiftItem;
import tv.panda.live.broadcast.net.api.model.WarningState;
import tv.panda.live.broadcast.socket.SocketManager;
import tv.panda.live.broadcast.socket.message.BaseMessage;
import tv.panda.live.broadcast.socket.message.ChatMessage;
import tv.panda.live.broadcast.socket.message.DanMuMessage;
import tv.panda.live.broadcast.socket.message.GiftMessage;
import tv.panda.live.broadcast.socket.message.NoticeMessage;
import tv.panda.live.broadcast.socket.message.RoomMessage;
import tv.panda.live.broadcast.socket.message.SystemNotice;
import tv.panda.live.broadcast.socket.message.WarningMessage;
import tv.panda.live.broadcast.view.UserInfoDialog;
import tv.panda.live.broadcast.view.xy.VerticalTextView;
import tv.panda.live.broadcast.views.Pao.PaoView;
import tv.panda.live.broadcast.views.ad.ADView;
import tv.panda.live.broadcast.views.roomuser.XYRoomUserIconView;
import tv.panda.live.broadcast.views.warning.WarningView;
import tv.panda.live.broadcast.xyAdView.AdItem;
import tv.panda.live.broadcast.xydanmu.XYDanMuGiftView;
import tv.panda.live.broadcast.xydanmu.XYDanMuMsgView;
import tv.panda.live.broadcast.xydanmu.XYDanMuRoomView;
import tv.panda.logger.Logger;

/**
 * 直播间信息栏
 */
public class XYRoomInfoView extends RelativeLayout implements View.OnClickListener, SocketManager.WarningListener,
        SocketManager.ChatListener, SocketManager.NoticeListener, SocketManager.GiftListener,
        SocketManager.RoomListener, PaoView.OnScrollFinishedListener,
        ADView.AdItemListener {
    private static final String LOG_TAG = XYRoomInfoView.class.getSimpleName();
    // View
    private TextView onlineNumberTv;
    private RelativeLayout starLayout;
    private TextView starValueTv;
    private TextView starIdTv;
    private ProgressBar progressBar;
    private VerticalTextView levelTv;
    private RoundedImageView anchorHeadIv;
    private ImageView levelIv;
    private XYDanMuMsgView danMuMsgView;
    private XYDanMuGiftView danMuGiftView;
    private XYDanMuRoomView danMuRoomView;
    private PaoView paoView;
    private ADView adView;
    private WarningView warningView;
    private XYRoomUserIconView roomUserIconView;
    private LinearLayout onlineLayout;

    // Task
    private GiftHideTask hideTask;
    // Handler
    private Handler handler;

    // Data
    private Bundle bundle;
    /**
     * Read from the Bundle under "XY_ROOM_INFO" by parseRoomInfo; it stays at its last value when
     * a later Bundle is null.
     */
    private RoomInfo roomInfo;
    /**
     * Current room id; every incoming message is compared with it. It is set from roomInfo in
     * bindRoomInfo, or directly through setXid, whichever runs last.
     */
    private String xid;
    private String ownerName;
    /**
     * Shown as the first line of the online-count text by both bindRoomInfo and updateOnlineNum.
     */
    private String nickName;
    private ArrayList<EmojiItem> emojiItems;

    private Context context;
    /**
     * Static, so the count is shared by every instance; each marquee item increments it and stores
     * it as the paoView tag.
     */
    private static int tagCounter = 0;

    public interface RoomClickCallback {
        public abstract void onRoomInfoClick();
    }

    private RoomClickCallback roomClickCallback;

    /**
     * Forwards the stream view to the three danmaku children; it needs init to have bound them,
     * which does not happen in edit mode.
     */
    public void setStreamView(StreamView live) {
        danMuMsgView.setStreamView(live);
        danMuGiftView.setStreamView(live);
        danMuRoomView.setStreamView(live);
    }

    /**
     * Used by scheduleHide and by onItemClick; while it is null, gift hiding is never scheduled.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public XYRoomInfoView(Context context) {
        super(context);
        init(context);
    }

    public XYRoomInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XYRoomInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(21)
    public XYRoomInfoView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    /**
     * Returns early in the layout editor, so no views are bound and no listeners or requests are
     * made. Inflation must come before bindViews, and bindViews before registerListeners and
     * bindRoomInfo, because both use the bound fields. bundle is still null during construction,
     * so parseRoomInfo and bindRoomInfo change nothing here; setData repeats them.
     */
    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.xy_room_info_layout, this, true);
        bindViews(this);
        registerListeners();
        parseRoomInfo();
        bindRoomInfo();
        getDefaultDanMuTip();
        getImageConfig();
        initEmojis();
    }

    /**
     * Replaces xid, then requests the room user list and the warning state for that id.
     */
    public void setXid(String xid) {
        this.xid = xid;
        getRoomUserList();
        getWarningState();
    }

    /**
     * bindRoomInfo may overwrite xid from the parsed roomInfo before the gift-image and activity
     * requests read it. If the Bundle has no room info, the xid from setXid is kept.
     */
    public void setData(Bundle bundle) {
        this.bundle = bundle;
        parseRoomInfo();
        bindRoomInfo();
        getGiftImageList();
        getActivityData();
    }

    public void setRoomClickCallBack(RoomClickCallback callback) {
        roomClickCallback = callback;
    }

    private void parseRoomInfo() {
        if (null != bundle) {
            // getSerializable yields null when the key is absent, which leaves bindRoomInfo doing
            // nothing.
            roomInfo = (RoomInfo) bundle.getSerializable("XY_ROOM_INFO");
        }
    }

    private void bindRoomInfo() {
        if (null != roomInfo) {
            xid = roomInfo.xid;
            ownerName = roomInfo.ownerName;
            nickName = roomInfo.nickName;
            // Turns a null or empty name into "" so the online text never begins with "null".
            if(TextUtils.isEmpty(nickName)){
            	nickName = "";
            	
            }
            // The online text is "name", a newline, then the formatted count; updateOnlineNum
            // rebuilds it in the same shape.
            String numString = formatWatchNum(roomInfo.watchNum);
            onlineNumberTv.setText(nickName+"\n"+numString);

            starValueTv.setText("\u661f\u503c: " + roomInfo.starValue);
            starIdTv.setText("\u661f\u989cID: " + roomInfo.xid);

            levelTv.setText(roomInfo.level + "");

            // Level icon size is 22 by 12 dp, converted to pixels; updateAnchorAvatar uses the
            // same size.
            int width = (int) DisplayUtils.dp2px(context, 22);
            int height = (int) DisplayUtils.dp2px(context, 12);

            // The URL is resolved from levelIcon. When the condition below fails, the numeric
            // level selects a bundled resource instead.
            String url = LevelIconUtils.getIconUrl(getContext().getApplicationContext(), roomInfo.levelIcon);

            if (!TextUtils.isEmpty(url) && URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                g_2.b(getContext().getApplicationContext())
                .a(url)
                .h()
                .b()
                .a(width,height)
                .b(R.drawable.xy_zhu_bo_default_icon)
                .a(levelIv);

            } else {
                int drawable = LevelIconUtils.getIconRes(roomInfo.level);
                // A resource id of 0 means there is no local icon, and levelIv keeps whatever it
                // showed before.
                if (drawable != 0) {
                    g_2.b(getContext().getApplicationContext())
                    .a(drawable)
                    .h()
                    .b()
                    .a(width,height)
                    .b(R.drawable.xy_zhu_bo_default_icon)
                    .a(levelIv);
                }

            }

            // Passed through unchanged; ProgressBar clamps values outside its own range.
            progressBar.setProgress(roomInfo.levelProgress);
            // Each child gets the same room id and uses it for its own work.
            danMuMsgView.setXid(xid);
            danMuGiftView.setXid(xid);
            danMuRoomView.setXid(xid);
            roomUserIconView.setXid(xid);

            // The avatar is a 30 dp square.
            int avatarSize =(int)  DisplayUtils.dp2px(context, 30);
            g_2.b(getContext().getApplicationContext())
                .a(roomInfo.avatar)
                .h()
                .a(R.drawable.xy_default_head_img)
                .b(R.drawable.xy_default_head_img)
                .b()
                .a(avatarSize, avatarSize)
                .a(anchorHeadIv);
        }
    }

    /**
     * Counts below 10000 use the watchNum string with the raw int. Larger counts are divided by
     * 10000 and formatted with one decimal through "#.0". Example: 12345 gives 1.2345, formatted
     * "1.2" in watchNumWan; 10000 gives "1.0". Negative counts take the first branch.
     */
    private String formatWatchNum(int watchNum) {
        String watchNumString;
        if (watchNum < 10000) {
            watchNumString = this.getContext().getString(R.string.watchNum, watchNum);
        }
        else {
            DecimalFormat df = new DecimalFormat("#.0");
            float wan = watchNum / 10000F;
            watchNumString = this.getContext().getString(R.string.watchNumWan, df.format(wan));
        }
        return watchNumString;
    }

    /**
     * Each cast picks the register overload for one interface, because this view implements all
     * five. Every registration is matched by an unregister in onDetachedFromWindow.
     */
    private void registerListeners() {
        starLayout.setOnClickListener(this);
        adView.setAdOnItemListener(this);
        onlineLayout.setOnClickListener(this);
        SocketManager.getInstance().register((SocketManager.WarningListener) this);
        SocketManager.getInstance().register((SocketManager.ChatListener) this);
        SocketManager.getInstance().register((SocketManager.RoomListener) this);
        SocketManager.getInstance().register((SocketManager.NoticeListener) this);
        SocketManager.getInstance().register((SocketManager.GiftListener) this);
    }

    /**
     * Registration happens only in init, so a view that is detached and then reattached stays
     * unregistered from the socket.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SocketManager.getInstance().unregister((SocketManager.WarningListener) this);
        SocketManager.getInstance().unregister((SocketManager.ChatListener) this);
        SocketManager.getInstance().unregister((SocketManager.RoomListener) this);
        SocketManager.getInstance().unregister((SocketManager.NoticeListener) this);
        SocketManager.getInstance().unregister((SocketManager.GiftListener) this);
    }

    /**
     * rootView is this view, so the lookups done on this directly give the same result. The
     * paoView scroll listener is set here, before any marquee item can be scheduled.
     */
    private void bindViews(View rootView) {
        onlineNumberTv = (TextView) rootView.findViewById(R.id.xy_live_room_online_number_tv);
        starLayout = (RelativeLayout) rootView.findViewById(R.id.xy_live_room_xing_zhi_rl);
        starValueTv = (TextView) rootView.findViewById(R.id.xy_live_room_online_xing_zhi_tv);
        starIdTv = (TextView) rootView.findViewById(R.id.xy_live_room_online_xing_yan_id_tv);
        progressBar = (ProgressBar) rootView.findViewById(R.id.xy_live_room_xing_yan_vertical_progressbar);
        levelTv = (VerticalTextView) rootView.findViewById(R.id.xy_live_room_xing_yan_level_vertical_tv);
        levelIv = (ImageView) findViewById(R.id.xy_live_room_xing_yan_level_vertical_iv);
        anchorHeadIv = (com.makeramen.roundedimageview.RoundedImageView) findViewById(R.id.xy_live_room_online_zhu_bo_head_iv);
        danMuMsgView = (XYDanMuMsgView) rootView.findViewById(R.id.xy_live_room_dan_mu_view);
        danMuGiftView = (XYDanMuGiftView) rootView.findViewById(R.id.xy_live_room_dan_mu_gift_view);
        danMuRoomView = (XYDanMuRoomView) rootView.findViewById(R.id.xy_live_room_dan_mu_room_view);
        paoView = (PaoView) rootView.findViewById(R.id.xy_live_room_dan_mu_pao_ma_deng_view);
        roomUserIconView = (XYRoomUserIconView) rootView.findViewById(R.id.xy_live_room_user_icon_view);
        warningView = (WarningView) rootView.findViewById(R.id.xy_live_room_warning_view);
        paoView.setAnimatorListener(this);

        adView = (ADView) rootView.findViewById(R.id.xy_ad_view);
        onlineLayout = (LinearLayout) rootView.findViewById(R.id.xy_live_room_online_number_rl);
    }

    // //////////////////////////
    // Callback Impls
    // //////////////////////////

    @Override
    public void onWarning(final WarningMessage warning) {
        // Only warnings with a non-empty title are shown. post queues the change onto the UI
        // thread, whichever thread delivers the callback.
        if (null != warningView && null != warning
            && !TextUtils.isEmpty(warning.title)) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The view is shown first and its text filled in afterwards, both inside the
                    // same posted runnable.
                    warningView.show();
                    warningView.setWarningText(warning.title, warning.content);
                }
            });
        }
    }

    @Override
    public void onWarningHide(WarningMessage warning) {
        // Hides the warning whatever the message contains.
        if (null != warningView) {
            post(new Runnable() {
                @Override
                public void run() {
                    warningView.hide();
                }
            });
        }
    }

    @Override
    public void onChat(ChatMessage message) {
        Logger.debug(LOG_TAG, "SocketMessage##chatArrived, mXid:" + xid + ", " + message);
        // isValidMessage requires a matching room, a user with an id, content and a nickname.
        if (!isValidMessage(message)) {
            return;
        }

        danMuMsgView.setData(message);
    }

    @Override
    public void onNotice(NoticeMessage notice) {
        Logger.debug(LOG_TAG, "SocketMessage##noticeArrived, mXid:" + xid + ", " + notice);
        // Checks are done inline here rather than through isValidMessage: a matching room and
        // non-empty content are needed, and no user is required.
        if (ValueUtils.isValid(notice.xid) && notice.xid.equals(xid) && !TextUtils.isEmpty(notice.content)) {
            danMuMsgView.setData(notice);
        }
    }

    @Override
    public void onRoomMessage(RoomMessage roomMessage) {
        Logger.debug(LOG_TAG, "SocketMessage##roomArrived, mXid:" + xid + ", " + roomMessage);
        // There are two stages. Any room message for this room that has an action and comes from
        // another user updates the user icons, whatever the action is. Only messages that then
        // pass isValidMessage reach the danmaku or the marquee: action "enter", a nickname, and
        // not the current user.
        if (roomMessage != null
            && roomMessage.user != null) {
            // 只处理当前房间其他用户的消息
            if (ValueUtils.isValid(xid)
                && ValueUtils.isValid(roomMessage.user.userId)
                && xid.equals(roomMessage.xid)
                && !TextUtils.isEmpty(roomMessage.action)
                && !UserSession.getInstance().getUserInfo().userId.equals(roomMessage.user.userId)) {
                // 房间用户增加
                roomUserIconView.onRoomUserMessage(roomMessage);
            }
        }

        // 过滤非法的消息
        if (!isValidMessage(roomMessage)) {
            return;
        }

        // Routing by type: an empty type or an unknown one goes to the room danmaku, "level" is
        // queued for the marquee, and "person" is dropped.
        if (TextUtils.isEmpty(roomMessage.type)) {
            danMuRoomView.show();
            danMuRoomView.setData(roomMessage);
        }
        else if(roomMessage.type.equals("level")) {
            // 等级用户进入, 写入跑马灯队列
            synchronized (XYRoomInfoView.this) {
                // Adding to the queue and checking currentPao share this view's lock, so an item
                // cannot be enqueued between schedulePao finding the queue empty and clearing
                // currentPao. The lock is reentrant, so calling schedulePao while holding it is
                // fine.
                paoQueue.add(new PaoInfo(roomMessage.user.level, roomMessage.user.nickName,
                    roomMessage.user.userId, xid));
                // A null currentPao means the marquee is idle, so the first queued item starts it.
                // Later items wait for onScrollFinished.
                if (null == currentPao) {
                    schedulePao();
                }
            }
        }

        else if(roomMessage.type.equals("person")) {
        }

        else {
            // Any other type is shown the same way as an empty type.
            danMuRoomView.show();
            danMuRoomView.setData(roomMessage);
        }
    }

    ///////////////////////////////////////
    // PaoMaDeng
    ///////////////////////////////////////
    private class PaoInfo {
        /**
         * Holds the values copied from one queued room message until the marquee plays it.
         */
        int number;
        String userName;
        String avatarUrl;
        String userId;

        public PaoInfo(int number, String userName, String avatarUrl, String userId) {
            this.number = number;
            this.userName = userName;
            this.avatarUrl = avatarUrl;
            this.userId = userId;
        }
    }

    /**
     * Guarded by this view's monitor, since ArrayDeque is not thread-safe.
     */
    private final ArrayDeque<PaoInfo> paoQueue = new ArrayDeque<PaoInfo>();
    /**
     * Non-null while an item is scrolling, and reset to null once the queue runs dry.
     */
    private PaoInfo currentPao;

    /**
     * Pops the next item. An empty queue leaves currentPao null, which lets the next enqueue
     * restart the marquee. startScroll is told whether more items are waiting. Example: with A and
     * B queued, A plays with true, B plays with false, and the next call finds nothing and goes
     * idle.
     */
    private void schedulePao() {
        Logger.debug(LOG_TAG, "PaoMaDeng, scheduleNext");
        synchronized (XYRoomInfoView.this) {
            currentPao = paoQueue.poll();
            if (null != currentPao) {
                // Gives each marquee item a distinct tag value.
                tagCounter++;
                paoView.setTag(tagCounter);
                paoView.setData(currentPao.number, currentPao.userName, currentPao.avatarUrl,
                    xid);
                paoView.startScroll(!paoQueue.isEmpty());
            }
        }
    }

    @Override
    public void onScrollFinished() {
        schedulePao();
    }

    /**
     * A single reusable task that hides the gift danmaku.
     */
    private class GiftHideTask implements Runnable {
        @Override
        public void run() {
            danMuGiftView.hide();
        }
    }

    /**
     * The same task instance is reused, and removeCallbacks cancels any pending run, so each gift
     * restarts the timer. Example: gifts at 0 s and 4 s hide the view at 14 s, not at 10 s. With
     * no handler set, nothing is scheduled.
     */
    public void scheduleHide() {
        if (null != handler) {
            if (null != hideTask) {
                handler.removeCallbacks(hideTask);
            }
            else {
                hideTask = new GiftHideTask();
            }

            // The delay is in milliseconds, so 10 * 1000 is ten seconds.
            handler.postDelayed(hideTask, 10 * 1000);
        }
    }

    @Override
    public void onGift(final GiftMessage giftMessage) {
        Logger.debug(LOG_TAG, "SocketMessage##giftArrived, mXid:" + xid + ", " + giftMessage);
        // A gift must belong to this room and have a giftId.
        if (!isValidMessage(giftMessage)) {
            return;
        }

        //处理接收礼物消息
        roomUserIconView.onRoomUserUpdate(giftMessage);
        // Shown before its data is set, then hidden again later by scheduleHide.
        danMuGiftView.show();
        danMuGiftView.setData(giftMessage);
        //更新星票值
        updateStar(giftMessage);

        // The gift's level is turned into a string by concatenation, for the text-based icon
        // lookup.
        updateAnchorAvatar(giftMessage.levelIcon, giftMessage.level + "");

        scheduleHide();
    }

    @Override
    public void onDanMu(DanMuMessage danMu) {
        Logger.debug(LOG_TAG, "SocketMessage##giftArrived, mXid:" + xid + ", " + danMu);
        // A danmaku needs a matching room, content and a nickname.
        if (!isValidMessage(danMu)) {
            return;
        }

        danMuMsgView.setData(danMu);
    }

    @Override
    public void onNumChanged(String roomId, String num) {
        Logger.debug(LOG_TAG,
            "SocketMessage##numChanged, mXid:" + xid + ", xid:" + roomId + ", num:" + num);
        // Count updates for any other room are ignored.
        if (!TextUtils.isEmpty(roomId) && (roomId.equals(String.valueOf(xid)))) {
            updateOnlineNum(num);
        }
    }

    @Override
    public void onSystemNotice(SystemNotice notice) {
        Logger.debug(LOG_TAG, "SocketMessage##systemNotice, mXid:" + xid + ", " + notice);
        // The notice always reaches the chat view when the room matches; the level icon changes
        // only when ignoreLevel is false.
        if (ValueUtils.isValid(xid) && ValueUtils.isValid(notice.xid) && xid.equals(notice.xid)) {
            danMuMsgView.setData(notice);
            if (!notice.ignoreLevel) {
                updateAnchorAvatar(notice.levelIcon, notice.level);
            }
        }
    }

    /**
     * 更新在线人数
     */
    private void updateOnlineNum(final String numText) {
        post(new Runnable() {
            @Override
            public void run() {
            	// Text that does not parse, including null, is logged and shown as 0.
            	int number = 0;
            	try {
            		number = Integer.valueOf(numText);
            	} catch (NumberFormatException e) {
            		Logger.error(LOG_TAG, e);
            	}

            	// Reuses the nickName from the last bindRoomInfo, so the name line stays the same.
            	String watchString = formatWatchNum(number);
            	onlineNumberTv.setText(nickName+"\n"+watchString);
            }
        });
    }

    /**
     * 更新主播等级图标
     */
    private void updateAnchorAvatar(final String iconUrl, final String iconText) {
        // Does the same icon selection as bindRoomInfo, posted to the UI thread; the fallback uses
        // the string level.
        post(new Runnable() {
            @Override
            public void run() {
                int width = (int) DisplayUtils.dp2px(context, 22);
                int height = (int) DisplayUtils.dp2px(context, 12);

                // Resolves with the view's stored context, where bindRoomInfo uses the application
                // context.
                String url = LevelIconUtils.getIconUrl(context, iconUrl);
                if (!TextUtils.isEmpty(url) && URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                    g_2.b(getContext().getApplicationContext())
                    .a(url)
                    .h()
                    .b()
                    .a(width, height)
                    .b(R.drawable.xy_zhu_bo_default_icon)
                    .a(levelIv);

                } else {
                    // The string overload of getIconRes; a return of 0 leaves the icon unchanged.
                    int drawable = LevelIconUtils.getIconRes(iconText);
                    if (drawable != 0) {
                        g_2.b(getContext().getApplicationContext())
                        .a(drawable)
                        .h()
                        .b()
                        .a(width, height)
                        .b(R.drawable.xy_zhu_bo_default_icon)
                        .a(levelIv);
                    }
                }

            }
        });
    }

    /**
     * 更新星值
     */
    private void updateStar(final GiftMessage gift) {
        // The star text is always updated. Progress is (current - start) / (end - start) * 100,
        // computed as a float and truncated to an int. Example: start 100, end 300, current 150
        // gives 50 / 200 = 0.25, so 25.
        post(new Runnable() {
            @Override
            public void run() {
                starValueTv.setText("\u661f\u503c: " + gift.starValue);

                // When end equals start, the progress bar is left as it was.
                if (gift.levelEnd - gift.levelStart != 0) {
                    int levelProgress =
                        (int) ((gift.levelCurrent - gift.levelStart) * 1F / (gift.levelEnd - gift.levelStart) * 100F);
                    progressBar.setProgress(levelProgress);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onClick(View v) {
        // The star area calls back to the owner, if one is set. The online area opens a user
        // dialog for the owner name and room.
        switch (v.getId()) {
            case R.id.xy_live_room_xing_zhi_rl:
                if (null != roomClickCallback) {
                    roomClickCallback.onRoomInfoClick();
                }
                break;

            case R.id.xy_live_room_online_number_rl:
                UserInfoDialog dlg = new UserInfoDialog(context, ownerName, xid);
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                // A dialog is shown only when the context is an Activity that is not finishing;
                // any other context never shows it.
                if (null != context && context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing()) {
                        dlg.show();
                    }
                }
                break;
        }
    }

    /**
     * 活动列表数据
     */
    private void getActivityData() {
        // On success, a null or empty list returns early and leaves the ad view as it was. If
        // filtering removes every item, nothing changes either. On failure, the ads are hidden.
        StreamApi.getInstance().requestActivityList(context, xid, new StreamApi.AdListCallback() {
            @Override
            public void onSuccess(List<AdItem> adLists) {
                //活动图
                if (null == adLists || adLists.size() == 0) {
                    return;
                }
                adLists = filterAds(adLists);
                if (adLists.size() != 0) {
                    adView.showAd();
                    adView.setData(adLists);
                }
            }
            @Override
            public void onFailure(String code, String msg) {
                adView.hideAd();
            }
        });
    }

    /**
     * Keeps, in their original order, the non-null items whose imageUrl is http or https. It
     * always returns a new list, empty for null or empty input.
     */
    private List<AdItem> filterAds(List<AdItem> adItems) {

        List<AdItem> retList = new ArrayList<AdItem>();

        if ((null == adItems) || (adItems.size() == 0)) {
            return retList;
        }
        for (int i = 0; i < adItems.size(); ++i) {
            AdItem item = adItems.get(i);
            if (null != item && !TextUtils.isEmpty(item.imageUrl)
                && (URLUtil.isHttpsUrl(item.imageUrl) || URLUtil.isHttpUrl(item.imageUrl))) {
                retList.add(item);
            }
        }

        return retList;
    }

    /**
     * Builds six items with ids "0" to "5", image URLs taken from the list in order, and numbered
     * link URLs.
     */
    private ArrayList<AdItem> getActivityDataTest() {
        List<String> mDatas = new ArrayList<String>();
        mDatas.add("http://images.example/banner1.jpg");
        mDatas.add("http://images.example/banner2.jpg");
        mDatas.add("http://images.example/banner3.jpg");
        mDatas.add("http://images.example/banner1.jpg");
        mDatas.add("http://images.example/banner2.jpg");
        mDatas.add("http://images.example/banner3.jpg");
        ArrayList<AdItem> ads = new ArrayList<AdItem>();
        for (int i = 0;i < 6;i++) {
            AdItem item = new AdItem();
            item.id = i + "";
            item.imageUrl = mDatas.get(i);
            item.linkUrl = "http://www.live.example/" + i;
            ads.add(item);
        }
        return ads;
    }

    /**
     * 礼物图片列表
     */
    private void getGiftImageList() {
        // The gift image list goes to the gift danmaku; a failure leaves it unchanged.
        StreamApi.getInstance().requestGiftImageList(context, xid, new StreamApi.GiftListCallback() {
            @Override
            public void onSuccess(List<GiftItem> datas) {
                danMuGiftView.setGiftImageList(datas);
            }

            @Override
            public void onFailure(String code, String msg) {

            }
        });
    }

    /**
     * 获取默认弹幕内容
     */
    private void getDefaultDanMuTip() {
        // buildDanMuTip can return null, and that null is passed on as the default message.
        StreamApi.getInstance().requestDanMuTips(context, new StreamApi.DanMuTipCallback() {
            @Override
            public void onSuccess(List<StreamApi.DanMuTip> data) {
                danMuMsgView.setDefaultMsg(buildDanMuTip(data));
            }

            @Override
            public void onFailure(String code, String msg) {

            }
        });
    }

    /**
     * 获取图片配置
     */
    private void getImageConfig() {
        // Both callbacks are empty, so the result of this request is not used here.
        StreamApi.getInstance().requestImageConfig(context, new StreamApi.ImageConfigCallback() {
            @Override
            public void onSuccess(ArrayMap<String, String> datas) {

            }

            @Override
            public void onFailure(String code, String msg) {

            }
        });
    }

    private void getRoomUserList() {
        // The fetched users replace the icon view's list; the request uses the xid current at call
        // time.
        StreamApi.getInstance().requestRoomUsers(context, xid, new StreamApi.RoomUserCallback() {
            @Override
            public void onSuccess(List<RoomUser> data) {
                roomUserIconView.setRoomUsers(data);
                Logger.debug(LOG_TAG, data.toString());
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
    }

    /**
     * Joins the non-empty tip texts with newlines and colours each tip with its own span. Returns
     * null when the input is empty or every text is empty. Example: "ab" and "cde" give "ab\ncde",
     * with spans [0,2) and [3,6).
     */
    private SpannableStringBuilder buildDanMuTip(List<StreamApi.DanMuTip> danMuTips) {
        List<StreamApi.DanMuTip> list = new ArrayList<StreamApi.DanMuTip>();
        SpannableStringBuilder spanString;
        if (danMuTips.isEmpty()) {
            spanString = null;
        } else {
            StringBuilder sba = new StringBuilder();
            for (int i = 0;i < danMuTips.size();i++) {
                if (!TextUtils.isEmpty(danMuTips.get(i).text)) {
                    list.add(danMuTips.get(i));
                }
            }

            // If every tip had empty text, there is nothing to colour.
            if (list.isEmpty()) {
                return null;
            }
            for (int i = 0;i < list.size();i++) {
                if (!TextUtils.isEmpty(list.get(i).text)) {
                    sba.append(list.get(i).text).append("\n");
                }
            }
            // Drops the trailing newline added after the last tip.
            String msg = sba.toString().substring(0, sba.toString().length() - 1);
            Logger.debug(LOG_TAG, "msg:" + msg);
            spanString = new SpannableStringBuilder(msg);
            int oneLength = -1;
            int twoLength = -1;
            for (int i = 0;i < list.size(); i++) {
                // Each later span starts one past the previous end, skipping the newline between
                // tips.
                if (i - 1 >= 0) {
                    oneLength = twoLength + 1;
                    twoLength = oneLength + list.get(i).text.length();
                } else {
                    oneLength = 0;
                    twoLength = list.get(i).text.length();
                }
                Logger.debug(LOG_TAG, "oneLength:" + oneLength + " twoLength:" + twoLength);
                int c;
                try {
                    // A colour that cannot be formatted or parsed falls back to a fixed colour
                    // instead of failing the whole build.
                    c = Color.parseColor(ColorUtils.formatColor(list.get(i).color));
                } catch (Throwable e) {
                    c = Color.parseColor("#FA5B5D");
                }
                // With INCLUSIVE_INCLUSIVE, text inserted at either edge of a span takes on its
                // colour.
                spanString.setSpan(new ForegroundColorSpan(c), oneLength, twoLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return spanString;
    }

    /**
     * Common checks first: a non-null message with a user, a valid xid and user id, and a room
     * equal to xid. Then each type adds its own rule. Chat and danmaku need content and a
     * nickname. A gift needs a giftId. A room message needs action "enter", a nickname, and a
     * sender other than the current user. Other types pass on the common checks alone.
     */
    private boolean isValidMessage(BaseMessage message) {
        boolean valid = false;
        if (null != message
            && message.user != null
            && ValueUtils.isValid(xid)
            && ValueUtils.isValid(message.user.userId)
            && message.xid.equals(xid)) {
            // This is the logged-in user's userId; only the RoomMessage branch uses it.
            String selfXid = UserSession.getInstance().getUserInfo().userId;
            if (message instanceof ChatMessage) {
                ChatMessage chatMessage = (ChatMessage) message;
                if (TextUtils.isEmpty(chatMessage.content)
                    || TextUtils.isEmpty(chatMessage.user.nickName)) {
                    return valid;
                }
            }
            else if (message instanceof GiftMessage) {
                GiftMessage giftMessage = (GiftMessage) message;

                if (TextUtils.isEmpty(giftMessage.giftId)) {
                    return valid;
                }
            }
            else if (message instanceof RoomMessage) {
                RoomMessage roomMessage = (RoomMessage) message;
                if (TextUtils.isEmpty(roomMessage.action)
                    || TextUtils.isEmpty(roomMessage.user.nickName)
                    || !roomMessage.action.equals("enter")
                    || selfXid.equals(roomMessage.user.userId)) {
                    return valid;
                }
            }
            else if (message instanceof DanMuMessage) {
                DanMuMessage danmuMessage = (DanMuMessage) message;
                if (TextUtils.isEmpty(danmuMessage.content)
                    || TextUtils.isEmpty(danmuMessage.user.nickName)) {
                    return valid;
                }
            }
            valid = true;
        }

        return valid;
    }

    /**
     * Each FaceData.FACES row becomes an EmojiItem keyed "face/" plus its first column, with the
     * second column as the other argument; the full list goes to the chat view.
     */
    private void initEmojis() {
        emojiItems = new ArrayList<EmojiItem>();
        ArrayList<String> kindList = new ArrayList<String>();
        for (int index = 0; index < FaceData.FACES.length; index++) {
            kindList.add("face/" + FaceData.FACES[index][0]);
            EmojiItem item = new EmojiItem("face/" + FaceData.FACES[index][0], FaceData.FACES[index][1]);
            emojiItems.add(item);
        }
        danMuMsgView.setEmoji(emojiItems);
    }

    @Override
    public void onItemClick(int position, String linkUrl, String title) {

        // Only http or https links are forwarded. The handler receives what 1300 with "url" and
        // "title" in its data, so setHandler must have been called first.
        if (!TextUtils.isEmpty(linkUrl) && (URLUtil.isHttpsUrl(linkUrl) || URLUtil.isHttpUrl(linkUrl))) {
            Message message = new Message();
            message.what = 1300;
            Bundle bundle = new Bundle();
            bundle.putString("url", linkUrl);
            bundle.putString("title", title);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Status 1 sets the text and then shows the warning; any other status hides it. A failure
     * leaves the warning view as it is.
     */
    private void getWarningState() {
        StreamApi.getInstance().requestWarningState(context, xid, new StreamApi.WarningStateCallback() {
            @Override
            public void onSuccess(WarningState data) {
                Logger.debug(LOG_TAG, data.toString());
                if (data.status == 1) {
                    warningView.setWarningText(data.title, data.content);
                    warningView.show();
                } else {
                    warningView.hide();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
    }
}
