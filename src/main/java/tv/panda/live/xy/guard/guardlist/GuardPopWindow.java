/*
 * Hosts a GuardView inside a popup and pads the guard list so the grid pages come out full. create
 * builds the view and window together and links them both ways. The view can then dismiss the
 * window, and the window receives the view's item taps. showGuards is the entry point for data: it
 * appends placeholder items and hands the padded list to GuardView. A tap on a real guard closes
 * the popup and opens that user's audience card.
 */
package tv.panda.live.xy.guard.guardlist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.xy.view.card.CardMgr;

public class GuardPopWindow extends PopupWindow implements GuardListAdapter.GuardClickListener {

    private String hostXid;
    private GuardView guardView;

    private GuardPopWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    /**
     * The only way to build one, since the constructor is private. The transparent background
     * together with outside-touchable lets touches outside the popup dismiss it. hostXid is stored
     * as passed.
     */
    public static GuardPopWindow create(Context context, int width, int height, String hostXid, String guardUrl) {
        GuardView guardView = new GuardView(context, guardUrl);
        GuardPopWindow popWindow = new GuardPopWindow(guardView, width, height);

        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popWindow.setOutsideTouchable(true);
        popWindow.update();
        popWindow.bindView(guardView, hostXid);
        return popWindow;
    }

    private void bindView(GuardView view, String hostXid) {
        this.guardView = view;
        this.guardView.setOnGuardClickListener(this);
        this.hostXid = hostXid;
        view.setPopWindow(this);
    }

    /**
     * A null list becomes a new empty list; otherwise the placeholders are appended to the
     * caller's own list.
     */
    public void showGuards(int total, List<XYBiz.GuardItem> list) {

        if(list == null) {
            list = new ArrayList<>();
        }

        // 用占位项补满最后一页
        int realCount = list.size(), defCount = 0;
        // Worked example with pageSize 12: 14 real guards leave 2 on the last page, so 10
        // placeholders are added for 24 items. 0 real guards get 12 placeholders, and 24 get none.
        if( realCount == 0) {
            defCount = GuardView.pageSize;
        } else {
            int numLeft = realCount % GuardView.pageSize;
            if(numLeft != 0) {
                defCount = GuardView.pageSize - numLeft;
            }
        }

        for(int i = 1; i <= defCount; i++) {
            XYBiz.GuardItem guard = new XYBiz.GuardItem();
            guard.placeholder = true;
            list.add(guard);
        }

        // realCount is the count before padding, which GuardView uses to decide whether to show
        // the empty tip.
        guardView.showGuardList(total, list, realCount);
    }

    @Override
    public void onClick(XYBiz.GuardItem guardItem) {
        // Placeholder taps are ignored. For a real guard the popup is dismissed first, then the
        // card is opened with the content view's context and the guard's rid.
        if(!guardItem.placeholder) {
            dismiss();
            Context ctx = getContentView().getContext();
            CardMgr.getInstance().showCard(ctx, CardMgr.CardType.TYPE_AUDIENCE, guardItem.rid);
        }
    }
}
