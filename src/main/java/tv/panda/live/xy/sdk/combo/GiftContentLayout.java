/*
 * Shows incoming gift messages as up to three stacked combo items and runs the star animation for
 * an item. handleMessage parses JSON and dispatches by sender. Other senders go through queueItem
 * into waitingItems; the session user's own gifts go through showOrPend into pendingCombos. A
 * message with the same sender and gift as a shown item updates that item instead of adding one.
 * onItemFinished frees a slot and promotes one pending item, or else one waiting item. The class
 * also keeps the host star label and the progress bar sized to it.
 */
package tv.panda.live.xy.sdk.combo;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import tv.panda.live.biz.bean.gift.GiftImageBean;
import tv.panda.session.AppSession;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.sdk.experience.RoundProgressBar;
import tv.panda.live.xy.sdk.json.GsonHelper;
import tv.panda.live.xy.sdk.model.GiftInfo;
import tv.panda.live.xy.sdk.model.GiftMsgData;

public class GiftContentLayout extends RelativeLayout {
    private Context context;
    private List<GiftImageBean> giftList;
    private View parentView;
    private TextView starView;
    private RelativeLayout comboContainer;
    private ViewGroup danmuContainer;
    /**
     * Taken from the parent view in setParentView; until then it is null, and star and progress
     * updates skip it.
     */
    public RoundProgressBar progressBar;

    /**
     * Items from other senders waiting for a free slot, oldest first.
     */
    private List<ComboGiftItem> waitingItems = new LinkedList<>();
    /**
     * Items on screen, at most three, sorted by gift_exp; an item's index is its slot position.
     */
    private List<ComboGiftItem> activeItems = new LinkedList<>();
    /**
     * The session user's own items waiting for a slot; they are promoted before waitingItems.
     */
    private List<ComboGiftItem> pendingCombos = new LinkedList<>();

    /**
     * Last label width given to the progress bar, so the bar is resized only when the width
     * changes.
     */
    private int lastStarWidth = 0;

    public GiftContentLayout(Context context) {
        super(context);
    }

    public GiftContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews(getContext());
    }

    public void setParentView(View parent) {
        this.parentView = parent;
        starView = (TextView) parentView.findViewById(R.id.txt_host_star_val);
        progressBar = (RoundProgressBar) parentView.findViewById(R.id.xy_lv_round_progress_bar);
    }

    /**
     * context is assigned only here, so the layout must be inflated from XML before gifts arrive.
     * The display density goes to the shared NumberBitmapCache before any item view is inflated.
     */
    private void initViews(Context context) {
        this.context = context;
        danmuContainer = (ViewGroup) View.inflate(context, R.layout.pl_libxy_xy_layout_gift_danmu_content, this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        NumberBitmapCache.getInstance().setDensity(dm.density);
        comboContainer = (RelativeLayout) danmuContainer.findViewById(R.id.ll_combo_item_parent);
    }

    public void handleMessage(String msgBody) {
        if (!TextUtils.isEmpty(msgBody)) {
            GiftMsgData xyMsg = (GiftMsgData) GsonHelper.fromJson(msgBody, GiftMsgData.class);
            if (xyMsg != null) {
                GiftMsgData.MessageData data = xyMsg.data;
                if (data != null) {
                    dispatchGift(xyMsg);
                }
            }
        }
    }

    private void dispatchGift(GiftMsgData xyMsg) {
        if (xyMsg == null || xyMsg.from == null) {
            return;
        }

        String rid = AppSession.getInstance().getUserInfo().rid;
        // Senders other than the user are queued and wait for a slot. The user's own gifts go
        // through showOrPend, which can push out another sender's item.
        if (xyMsg.from.rid.compareTo(rid) != 0) {
            queueItem(new ComboGiftItem(context, this, xyMsg));
        } else {
            showOrPend(new ComboGiftItem(context, this, xyMsg));
        }
    }

    /**
     * Adds a new item view to the combo container at slot nViewPos, where 0 is the lowest slot.
     * The bottom margin is the base bottom plus one item height and gap for each slot below: slot
     * 2 sits at bottom + 2 × (height + juli). The negative left margin shifts the view left by the
     * hid dimension. Any other position adds nothing and returns null.
     */
    public View addItemView(int nViewPos) {
        View newView = null;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = -context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_hid);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        switch (nViewPos) {
            case 0:
                params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_bottom);
                newView = inflateItemView();
                comboContainer.addView(newView, params);
                break;
            case 1:
                params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_bottom)
                        + context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_height)
                        + context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_juli);
                newView = inflateItemView();
                comboContainer.addView(newView, params);
                break;
            case 2:
                params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_bottom)
                        + context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_height) * 2
                        + context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_juli) * 2;
                newView = inflateItemView();
                comboContainer.addView(newView, params);
                break;
        }

        return newView;
    }

    public void removeItemView(View view) {
        if (view != null) {
            comboContainer.removeView(view);
        }
    }

    /**
     * Builds a GiftInfo from the gift list entry whose id equals gift_id, copying effective as a
     * string and the assign and chat icons. The loop does not stop at a match, so with duplicate
     * ids the last one wins. Returns null for an empty id, no list or no match.
     */
    public GiftInfo getGiftInfo(String gift_id) {
        GiftInfo giftInfo = null;

        if (!TextUtils.isEmpty(gift_id) && giftList != null && !giftList.isEmpty()) {
            for (GiftImageBean gift : giftList) {
                if (gift_id.equals(gift.id)) {
                    giftInfo = new GiftInfo();
                    giftInfo.effective = String.valueOf(gift.effective);

                    GiftInfo.IconBean.AndroidBean androidBean = new GiftInfo.IconBean.AndroidBean();
                    androidBean.assign = gift.icons.get("assign");
                    androidBean.chat = gift.icons.get("chat");
                    GiftInfo.IconBean iconBean = new GiftInfo.IconBean();
                    iconBean.android = androidBean;
                    giftInfo.icon = iconBean;
                }
            }
        }

        return giftInfo;
    }

    /**
     * Computes the start and end points for the stars of an item at its slot. Start x is half the
     * screen width plus 50; start y is the screen height minus the bottom margin and (slot + 1)
     * item heights. The end is an offset: on a 1080-pixel-wide screen x is -270 - 110 = -380, and
     * y is nY minus the start y. c0Y is 20, 10 or 0 for slots 0, 1 and 2.
     */
    public void playConvergence(ComboGiftItem item) {
        int nLeft = DisplayUtil.getScreenWidth(context) / 2 + 50;
        int nTop = DisplayUtil.getScreenHeight(context);
        float c0Y = 10;
        int nY = context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_xy_id_tv_margin_top);
        switch (item.position) {
            case 0:
                nTop -= context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_bottom)
                        + context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_height);
                c0Y += 10;
                break;
            case 1:
                nTop -= context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_bottom)
                        + context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_height) * 2;
                break;
            case 2:
                nTop -= context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_bottom)
                        + context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_height) * 3;
                c0Y -= 10;
                break;
        }
        int yOffset = nTop - nY;
        int xOffset = -DisplayUtil.getScreenWidth(context) / 4 - 110;
        Point pStart = new Point(nLeft, nTop);
        Point pEnd = new Point(xOffset, -yOffset);

        StarBurstEmitter starsConvergenceAnim = new StarBurstEmitter();
        starsConvergenceAnim.emitStars(item, comboContainer, pStart, pEnd, c0Y);
    }

    /**
     * Path for other senders. A shown item with the same sender and gift takes the update.
     * Otherwise a free slot shows the item. Otherwise it merges into the last waiting item when
     * sender and gift match, or joins the end of waitingItems.
     */
    public void queueItem(ComboGiftItem item) {
        if (!mergeIntoActive(item)) {
            if (3 > activeItems.size()) {
                showItem(item);
            } else if (!mergeIntoWaiting(item)) {
                waitingItems.add(item);
            }
        }
    }

    /**
     * Path for the user's own gifts. It works like queueItem, except that when all three slots are
     * taken it calls hide on the first shown item from a different sender, then merges into or
     * appends to pendingCombos. If every shown item has this item's sender, nothing is hidden and
     * the item just waits.
     */
    public void showOrPend(ComboGiftItem item) {
        if (!mergeIntoActive(item)) {
            if (3 > activeItems.size()) {
                showItem(item);
            } else {
                for (int i = 0; i < activeItems.size(); i++) {
                    if (item.msgData.from.rid.compareTo(activeItems.get(i).msgData.from.rid) != 0) {
                        activeItems.get(i).hide();
                        break;
                    }
                }

                if (!mergeIntoPending(item)) {
                    pendingCombos.add(item);
                }
            }
        }
    }

    /**
     * Checks only the last pending item and compares only the gift id; on a match that item takes
     * the new count and combo, and the new item is dropped. With pending [A, B], a new B merges
     * into B and a new A is appended.
     */
    private boolean mergeIntoPending(ComboGiftItem item) {
        boolean bMerge = false;
        int nSize = pendingCombos.size();

        if (nSize > 0) {
            ComboGiftItem comboGiftItem = pendingCombos.get(nSize - 1);
            if (comboGiftItem != null) {
                if (comboGiftItem.msgData.data.gift_id.compareTo(item.msgData.data.gift_id) == 0) {
                    comboGiftItem.msgData.data.count = item.msgData.data.count;
                    comboGiftItem.msgData.data.combo = item.msgData.data.combo;
                    bMerge = true;
                }
            }
        }

        return bMerge;
    }

    /**
     * Works like mergeIntoPending but also requires the same sender; only the last waiting item is
     * checked, so a match further back is not merged.
     */
    private boolean mergeIntoWaiting(ComboGiftItem item) {
        boolean bMerge = false;
        int nSize = waitingItems.size();

        if (nSize > 0) {
            ComboGiftItem comboGiftItem = waitingItems.get(nSize - 1);
            if (comboGiftItem != null) {
                if (comboGiftItem.msgData.from.rid.compareTo(item.msgData.from.rid) == 0) {
                    if (comboGiftItem.msgData.data.gift_id.compareTo(item.msgData.data.gift_id) == 0) {
                        comboGiftItem.msgData.data.count = item.msgData.data.count;
                        comboGiftItem.msgData.data.combo = item.msgData.data.combo;
                        bMerge = true;
                    }
                }
            }
        }

        return bMerge;
    }

    /**
     * Removes the finished item by identity, along with its view, then promotes at most one item.
     * The head of pendingCombos goes through showOrPend if there is one, otherwise the head of
     * waitingItems goes through queueItem. Each head leaves its list only after that call.
     */
    public void onItemFinished(ComboGiftItem item) {
        for (int i = 0; i < activeItems.size(); i++) {
            ComboGiftItem comboGiftItem = activeItems.get(i);
            if (comboGiftItem != null && comboGiftItem == item) {
                removeItemView(comboGiftItem.itemView);
                activeItems.remove(i);
                break;
            }
        }

        boolean bPick = false;
        if (pendingCombos.size() > 0) {
            bPick = true;
            showOrPend(pendingCombos.get(0));
            pendingCombos.remove(0);
        }

        if (!bPick) {
            if (waitingItems.size() > 0) {
                queueItem(waitingItems.get(0));
                waitingItems.remove(0);
            }
        }
    }

    private View inflateItemView() {
        LayoutInflater inflater3 = LayoutInflater.from(context);
        LinearLayout view = (LinearLayout) inflater3.inflate(R.layout.pl_libxy_xy_layout_gift_danmu_content_item, null);
        return view;
    }

    /**
     * Finds the first shown item with the same sender and gift id and hands it the new message
     * through updateMsg.
     */
    private boolean mergeIntoActive(ComboGiftItem item) {
        boolean bRes = false;
        for (int i = 0; i < activeItems.size(); i++) {
            if (activeItems.get(i).msgData.from.rid.compareTo(item.msgData.from.rid) == 0) {
                if (activeItems.get(i).msgData.data.gift_id.compareTo(item.msgData.data.gift_id) == 0) {
                    activeItems.get(i).updateMsg(item.msgData);
                    bRes = true;
                    break;
                }
            }
        }

        return bRes;
    }

    /**
     * Sorts shown items by ascending gift_exp so the lowest sits in slot 0 at the bottom, then
     * gives every item its new slot index.
     */
    public void reorderItems() {
        Collections.sort(activeItems, new GiftExpComparator());
        for (int i = 0; i < activeItems.size(); i++) {
            activeItems.get(i).setPosition(i);
        }
    }

    /**
     * The new item's slot is known only after the sort, so its view is created and bound
     * afterwards.
     */
    private void showItem(ComboGiftItem item) {
        activeItems.add(item);
        reorderItems();
        View nView = addItemView(item.position);
        item.bindView(nView, item.position);
        item.show();
    }

    public void setProgressBar(GiftMsgData msgData) {
        if (progressBar != null) {
            progressBar.setProgressBar(msgData, msgData.data.level_old);
        }
        onMsgData(msgData);
    }

    private void onMsgData(GiftMsgData msgData) {

    }

    public void setGiftImageList(List<GiftImageBean> list) {
        giftList = list;
    }

    /**
     * Only ever raises the shown value. The label text and starVal are both parsed as longs, and
     * the label changes, with the bar size refreshed, only when the new value is larger.
     */
    public void updateStarVal(String starVal) {
        if (!TextUtils.isEmpty(starVal)) {
            if (starView != null) {
                String starValNow = starView.getText().toString();
                long txtHostStarValNow = Long.parseLong(starValNow);
                long txtHostStarValNew = Long.parseLong(starVal);
                if (txtHostStarValNow < txtHostStarValNew) {
                    starView.setText(starVal);
                    updateStarWidth();
                }
            }
        }
    }

    /**
     * Measures the label without size limits to get its natural width, then resizes the progress
     * bar only when that width differs from the last one. lastStarWidth is updated only when a
     * progress bar exists.
     */
    private void updateStarWidth() {
        if (starView != null) {
            starView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int nTempWidth = starView.getMeasuredWidth();
            if (lastStarWidth != nTempWidth) {
                if (progressBar != null) {
                    progressBar.setLayoutSize(nTempWidth, starView.getMeasuredHeight());
                    lastStarWidth = nTempWidth;
                }
            }
        }
    }
}
