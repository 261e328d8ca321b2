/*
 * Shows paid chat messages as animated items in two lanes, with at most two items on screen at
 * once. addMessage parses the JSON body, drops messages whose rid is invalid, and gives accepted
 * messages lanes 1 and 2 in turn. The lane-1 message always goes into the MsgQueue. The lane-2
 * message is drawn at once while laneFree holds, and queued otherwise. handle builds an item for a
 * message, and bindBarrageView fills it and starts a timed chain: a lift into the lane with a pop,
 * a reveal at 1100 ms, a five-second scroll left, and then removeItem. removeItem drops the
 * finished item, resets the lane flags once nothing is showing or queued, and asks the queue for
 * the next message.
 */
package tv.panda.live.xy.sdk;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;
import java.util.List;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.emoji.emoji.EmojiRenderer;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.util.SpanUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.badge.LevelBadges;
import tv.panda.live.xy.guard.GuardIconUtil;
import tv.panda.live.xy.sdk.queue.MsgQueue;
import tv.panda.live.xy.sdk.queue.XYMsgHandler;
import tv.panda.live.xy.sdk.json.GsonHelper;
import tv.panda.live.xy.sdk.model.XYMsg;
import tv.panda.live.xy.view.card.CardMgr;

/**
 * 消费 弹幕
 */
public class ConsumptionBarrageLayout extends RelativeLayout implements XYMsgHandler<XYMsg.ConsumptionBarrageMsg> {

    /**
     * 弹幕队列
     */
    private MsgQueue<XYMsg.ConsumptionBarrageMsg> barrageQueue;
    /**
     * The constructor's context, used for resources, drawables, colours and the user card.
     */
    private Context context;


    /**
     * 正在显示的弹幕列表
     */
    private List<View> visibleViews = new LinkedList<>();

    /**
     * 弹道1的位置偏移
     */
    private int ballisticOffset1;

    /**
     * 弹道2的位置偏移
     */
    private int ballisticOffset2;

    /**
     * 装弹幕的容器
     */
    private RelativeLayout container;

    /**
     * 用于辨别哪条弹道使用过
     */
    private boolean firstLaneUsed = false;

    /**
     * 是否有空的弹道
     */
    private boolean laneFree = true;


    public ConsumptionBarrageLayout(Context context) {
        this(context, null);
    }

    public ConsumptionBarrageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConsumptionBarrageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initQueue();
        this.context = context;
    }

    private void initQueue() {
        barrageQueue = new MsgQueue<>(this);
    }

    private View createDanmuItem() {
        View view= null;
        // Returns null once two items are visible, and handle then reports false.
        if (2 > visibleViews.size()) {
            view = inflate(getContext(), R.layout.pl_libxy_xy_consumption_barrage_danmu_item, null);
        }
        return view;
    }

    private View createWulinItem() {
        View view= null;
        // Uses the same two-item cap as createDanmuItem, but inflates the layout used for skin
        // "1".
        if (2 > visibleViews.size()) {
            view = inflate(getContext(), R.layout.pl_libxy_xy_consumption_barrage_danmu_wulin_item, null);
        }
        return  view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inner container holds every item; its width later sets how far an item scrolls.
        container = (RelativeLayout) inflate(getContext(), R.layout.pl_libxy_xy_consumption_barrage_danmu_layout, null);
        addView(container, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int nHeight = (int) context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_consumption_Barrage_layout_height);
        int nItemHeight = (int) context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_consumption_Barrage_item_height);

        // Items sit at the container's bottom and move up by these offsets. With a 100 px layout
        // and 30 px items, lane 1 rises to -40 and lane 2 to -70, one item height higher.
        ballisticOffset1 = -nHeight + nItemHeight * 2;
        ballisticOffset2 = -nHeight + nItemHeight * 1;
    }

    public void addMessage(String msgBody){
        if(null != msgBody) {
            XYMsg.ConsumptionBarrageMsg msg = (XYMsg.ConsumptionBarrageMsg) GsonHelper.fromJson(msgBody, XYMsg.ConsumptionBarrageMsg.class);
            if (null != msg && PandaBiz.isValidId(msg.rid)) {
                XYMsg<XYMsg.ConsumptionBarrageMsg> xyMsg = new XYMsg<>();
                // firstLaneUsed flips on each accepted message, so messages alternate between lane
                // 1 and lane 2 in arrival order.
                if (!firstLaneUsed) {
                    msg.ballistic_index = 1;
                    xyMsg.data = msg;
                    barrageQueue.enqueue(xyMsg);
                    firstLaneUsed = true;
                } else {
                    msg.ballistic_index = 2;
                    xyMsg.data = msg;
                    // laneFree is only cleared here and only set again in removeItem once nothing
                    // is visible or queued. Only the first lane-2 message after the screen empties
                    // skips the queue.
                    if(laneFree) {
                        handle(xyMsg);
                        laneFree = false;
                    }else{
                        barrageQueue.enqueue(xyMsg);
                    }

                    firstLaneUsed = false;
                }
            }
        }
    }

    /**
     * 消费 弹幕
     */
    @Override
    public boolean handle(XYMsg<XYMsg.ConsumptionBarrageMsg> xyMsg) {
        if (xyMsg != null && xyMsg.data != null) {

            XYMsg.ConsumptionBarrageMsg consumptionBarrageMsg = xyMsg.data;
            View viewItem = null;

            // Skin "1" picks the alternate layout; any other value, including null, uses the
            // default layout.
            if("1".equals(consumptionBarrageMsg.skin)){
                viewItem = createWulinItem();
            }else{
                viewItem = createDanmuItem();
            }
            if (null != viewItem) {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Aligning to the bottom gives every item the same starting point, which the lane
                // offsets in bindBarrageView depend on.
                container.addView(viewItem, params);
                visibleViews.add(viewItem);
                bindBarrageView(viewItem, consumptionBarrageMsg);
                // Returns true only when an item was added; a missing message or two items already
                // on screen give false.
                return true;
            }

            return false;
        }
        return false;
    }

    /**
     *  消费 弹幕item填充数据
     */
    private void bindBarrageView(final View view,final XYMsg.ConsumptionBarrageMsg consumptionBarrageMsg) {

        String mType = consumptionBarrageMsg.guard.type;
        boolean mIsGuard = false;
        SimpleDraweeView ivHeadImgBg = (SimpleDraweeView) view.findViewById(R.id.iv_pay_dan_mu_head_img_bg);
        SimpleDraweeView ivLevelBg = (SimpleDraweeView) view.findViewById(R.id.iv_pay_dan_mu_level_icon_bg);

        ImageView ivStartBg = (ImageView) view.findViewById(R.id.iv_pay_bg_start);
        ImageView ivEndBg = (ImageView) view.findViewById(R.id.iv_pay_bg_end);
        TextView tvMessage = (TextView) view.findViewById(R.id.txt_send_message_content);

        final SimpleDraweeView ivHead = (SimpleDraweeView) view.findViewById(R.id.img_user_avatar);
        final SimpleDraweeView ivLevelIcon = (SimpleDraweeView) view.findViewById(R.id.img_user_level);
        final TextView tvNickName = (TextView) view.findViewById(R.id.txt_send_nickName);

        // Only the two guard badge types show the avatar ring and the level background; any other
        // type, or none, hides both.
        if (!TextUtils.isEmpty(mType) && (mType.equals("guard_badge_1") || mType.equals("guard_badge_2"))) {
            mIsGuard = true;
            ivHeadImgBg.setVisibility(VISIBLE);
            ivLevelBg.setVisibility(VISIBLE);
            ImageLoader.getInstance().loadResource(ivHeadImgBg, 28.7f, 28.7f, R.drawable.pl_libxy_xy_room_enter_cirle_bg);
            ImageLoader.getInstance().loadResource(ivLevelBg, 16f, 14.67f, GuardIconUtil.getRoomBgRes(mType));
        } else {
            mIsGuard = false;
            ivHeadImgBg.setVisibility(GONE);
            ivLevelBg.setVisibility(GONE);
        }

        // The skin-"1" background goes on its own ImageView in that layout. The guard and common
        // styles instead set the middle background on the message TextView.
        if ("1".equals(consumptionBarrageMsg.skin)) {
            ImageView tvMessageBg = (ImageView) view.findViewById(R.id.txt_send_message_content_bg);
            ivStartBg.setBackground(ContextCompat.getDrawable(context, R.drawable.pl_libxy_pay_wulin_bg_one));
            tvMessageBg.setBackground(ContextCompat.getDrawable(context, R.drawable.pl_libxy_pay_wulin_bg_two));
            ivEndBg.setBackground(ContextCompat.getDrawable(context, R.drawable.pl_libxy_pay_wulin_bg_three));
        } else if (mIsGuard) {
            ivStartBg.setBackground(ContextCompat.getDrawable(context, R.drawable.pl_libxy_pay_golden_bg_one));
            tvMessage.setBackground(ContextCompat.getDrawable(context, R.drawable.pl_libxy_pay_golden_bg_two));
            ivEndBg.setBackground(ContextCompat.getDrawable(context, R.drawable.pl_libxy_pay_golden_bg_three));
        } else {
            ivStartBg.setBackground(ContextCompat.getDrawable(context, R.drawable.pl_libxy_pay_common_bg_one));
            tvMessage.setBackground(ContextCompat.getDrawable(context, R.drawable.pl_libxy_pay_common_bg_two));
            ivEndBg.setBackground(ContextCompat.getDrawable(context, R.drawable.pl_libxy_pay_common_bg_three));
        }

        if(null != ivHead) {
            ImageLoader.getInstance().loadUrl(ivHead, 28.7f, 28.7f, consumptionBarrageMsg.avatar);
        }

        if (null != ivLevelIcon) {
            int level = 0;
            // A level that is not a number leaves level at 0 before the badge is loaded.
            try {
                level = Integer.valueOf(consumptionBarrageMsg.level);
            } catch (NumberFormatException e) {
                // ignore the exception
            }

            LevelBadges.loadUserLevelIcon(ivLevelIcon, consumptionBarrageMsg.level_icon, level, context);
        }

        if (null != tvNickName) {
            tvNickName.setText(consumptionBarrageMsg.nickname);
        }

        String message = "";
        if (consumptionBarrageMsg.message != null) {
            message = consumptionBarrageMsg.message;
        }

        SpannableStringBuilder content = new SpannableStringBuilder();
        SpanUtil.appendColored(content, message, ContextCompat.getColor(context, R.color.pl_libutil_white));
        // The message is first added in white, then EmojiRenderer is given the same builder with
        // the text view and wrap-content sizes before it is set as the text.
        EmojiRenderer.render(context, tvMessage, message, content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvMessage.setText(content);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an item opens the audience card for the sender's rid.
                CardMgr.getInstance().showCard(context, CardMgr.CardType.TYPE_AUDIENCE, consumptionBarrageMsg.rid);
            }
        });


        // Any lane index other than 1 or 2 leaves the offset at 0, so the item stays at the
        // bottom.
        int nBallisticOffsetY = 0;
        if (1 == consumptionBarrageMsg.ballistic_index) {
            nBallisticOffsetY = ballisticOffset1;
        } else if (2 == consumptionBarrageMsg.ballistic_index){
            nBallisticOffsetY = ballisticOffset2;
        }
        View layout_consumption_dan_mu_sender = view.findViewById(R.id.layout_consumption_danmu_sender);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(layout_consumption_dan_mu_sender, "scaleX", 0, 0.5f);
        scaleX.setDuration(300);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(layout_consumption_dan_mu_sender, "scaleY", 0, 0.5f);
        scaleX.setDuration(300);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", 0, nBallisticOffsetY);
        translationY.setDuration(300);
        // Stage one, 300 ms: the item moves to its lane while the sender block grows from 0 to
        // half size.
        animatorSet.play(translationY).with(scaleY).with(scaleX);

        ObjectAnimator scaleX1d = ObjectAnimator.ofFloat(layout_consumption_dan_mu_sender, "scaleX", 0.5f, 1.5f);
        scaleX1d.setDuration(300);
        ObjectAnimator scaleY1d = ObjectAnimator.ofFloat(layout_consumption_dan_mu_sender, "scaleY", 0.5f, 1.5f);
        scaleY1d.setDuration(300);
        animatorSet.play(scaleX1d).with(scaleY1d);
        // Stage two starts when the move ends: the sender block grows from 0.5 to 1.5 over 300 ms.
        animatorSet.play(scaleX1d).after(translationY);

        ObjectAnimator scaleX1x = ObjectAnimator.ofFloat(layout_consumption_dan_mu_sender, "scaleX", 1.5f, 1f);
        scaleX1x.setDuration(500);
        ObjectAnimator scaleY1x = ObjectAnimator.ofFloat(layout_consumption_dan_mu_sender, "scaleY", 1.5f, 1f);
        scaleY1x.setDuration(500);
        animatorSet.play(scaleX1x).with(scaleY1x);
        // Stage three settles the sender block from 1.5 back to 1 over 500 ms, so the chain runs
        // 300 + 300 + 500 = 1100 ms.
        animatorSet.play(scaleX1x).after(scaleX1d);

        animatorSet.start();

        // The 1100 ms delay matches the chain above, so the content appears after the pop ends.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                revealContent(view);
            }
        }, 1100);
    }

    private void revealContent(final View view) {


        AnimatorSet animatorSet = new AnimatorSet();
        final View img_user_level = view.findViewById(R.id.img_user_level);
        // The level icon is made visible just before its 500 ms scale from 0 to 1.
        img_user_level.setVisibility(VISIBLE);
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(img_user_level, "scaleX", 0f, 1f);
        scaleX1.setDuration(500);

        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(img_user_level, "scaleY", 0f, 1f);
        scaleY1.setDuration(500);

        animatorSet.play(scaleX1).with(scaleY1);

        view.findViewById(R.id.layout_consumption_danmu_content).setVisibility(VISIBLE);
        final View layout_consumption_dan_mu_content_head = view.findViewById(R.id.layout_consumption_danmu_content_head);
        ObjectAnimator translationYContentHead = ObjectAnimator.ofFloat(layout_consumption_dan_mu_content_head, "translationY", -70, 0);
        translationYContentHead.setDuration(500);

        final View layout_consumption_dan_mu_content_body = view.findViewById(R.id.layout_consumption_danmu_content_body);
        ObjectAnimator translationYContentBody = ObjectAnimator.ofFloat(layout_consumption_dan_mu_content_body, "translationY", 70, 0);
        translationYContentBody.setDuration(500);

        // The head slides down from -70 and the body up from 70 while the level icon grows, all
        // over the same 500 ms.
        animatorSet.play(translationYContentHead).with(translationYContentBody).with(scaleX1).with(scaleY1);

        animatorSet.start();

        // Scrolling waits for the 500 ms reveal to end.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollLeft(view);
            }
        }, 500);
    }

    private void scrollLeft(final View view) {

        int containerW = container.getWidth();
        // The item ends 50 px past the container's left edge; with a 720 px container it moves
        // from 0 to -770 at a steady speed over 5000 ms.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,"translationX",0f, -containerW - 50).setDuration(5000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
        // Removal is posted with the same 5000 ms as the scroll, so the item is taken out just as
        // it leaves the screen.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeItem(view);

            }
        }, 5000);

    }

    /**
     * 移除显示完成的消费弹幕item
     */
    private void removeItem(View view) {
        for (int i = 0; i < visibleViews.size(); i++) {
            View viewTemp = visibleViews.get(i);
            if (viewTemp != null && viewTemp == view) {
                container.removeView(view);
                visibleViews.remove(i);
                // Both lane flags go back to their start values only when nothing is shown or
                // waiting, so the next message starts again in lane 1.
                if (visibleViews.size() <= 0 && barrageQueue.size() <= 0) {
                    firstLaneUsed = false;
                    laneFree = true;
                }
                // Called after each removal, so a queued message can take the freed slot.
                barrageQueue.dispatchNext();
                break;
            }
        }
    }
}
