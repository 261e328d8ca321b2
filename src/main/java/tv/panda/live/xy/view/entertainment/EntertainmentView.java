/*
 * Hosts the four entertainment cards and shows at most one of them, chosen from the status string
 * of an EntertainmentInfo fetched for the current user's rid. refresh starts a request through the
 * shared requester, tagged so it can be cancelled. The requesting flag drops overlapping calls
 * until onSuccess, onFailure or detachment clears it. showInfo posts its work to the view's
 * message queue, hides every card, then either shows one card and binds the info to it or hides
 * the whole container.
 */
package tv.panda.live.xy.view.entertainment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import tv.panda.session.AppSession;
import tv.panda.live.biz.request.ActivityInfoRequester;
import tv.panda.live.biz.bean.EntertainmentInfo;
import tv.panda.live.xy.R;

public class EntertainmentView extends RelativeLayout implements ActivityInfoRequester.InfoCallback {


    EntertainmentMoreView moreView;
    EntertainmentPreView preView;
    EntertainmentStartView startView;
    EntertainmentStopView stopView;
    /**
     * The same tag is used to start and to cancel a request, which ties the cancel in
     * onDetachedFromWindow to this view's call.
     */
    private String tag  = "EntertainmentView";
    /**
     * True while a request is outstanding; refresh does nothing until it is reset.
     */
    private boolean requesting = false;

    public EntertainmentView(Context context) {
        super(context);
        inflateLayout();
        findViews();
    }

    public EntertainmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
        findViews();
    }

    public EntertainmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
        findViews();
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.pl_libxy_layout_xy_entertainmentview, this);
    }

    private void findViews(){
        moreView = (EntertainmentMoreView) findViewById(R.id.xy_wuling_more);
        preView = (EntertainmentPreView) findViewById(R.id.xy_wuling_preview);
        startView = (EntertainmentStartView) findViewById(R.id.xy_wuling_start);
        stopView = (EntertainmentStopView) findViewById(R.id.xy_wuling_stop);
    }

    public void refresh(){
        requestData();
    }

    private void requestData(){
        if (!requesting){
            requesting = true;
            // rid is read from the session's user info at request time, and this view is passed as
            // the callback.
            ActivityInfoRequester.getInstance().request(getContext(), tag, AppSession.getInstance().getUserInfo().rid, this);
        }
    }

    @Override
    public void onSuccess(EntertainmentInfo entertainmentInfo) {
        showInfo(entertainmentInfo);
        // The flag is cleared right after posting, before the posted update has run, so a new
        // refresh can start while the previous result is still queued.
        requesting = false;
    }
    public void showInfo(final EntertainmentInfo info){
        post(new Runnable() {
            @Override
            public void run() {
                // A null info or an empty status hides the container without touching the cards.
                if (info == null || TextUtils.isEmpty(info.getStatus())){
                    setVisibilityIfChanged(EntertainmentView.this, View.GONE);
                    return;
                }
                // Clearing every card first means each branch only has to show its own card.
                hideAllViews();
                if ("st".equals(info.getStatus())){
                    setVisibilityIfChanged(EntertainmentView.this, View.GONE);
                } else if ("st0".equals(info.getStatus())){
                    setVisibilityIfChanged(EntertainmentView.this, View.VISIBLE);
                    setVisibilityIfChanged(moreView, View.VISIBLE);
                } else if ("stop".equals(info.getStatus())){
                    setVisibilityIfChanged(EntertainmentView.this, View.VISIBLE);
                    setVisibilityIfChanged(stopView, View.VISIBLE);
                    stopView.bindInfo(info);
                } else if ("failed".equals(info.getStatus())){
                    setVisibilityIfChanged(EntertainmentView.this, View.VISIBLE);
                    setVisibilityIfChanged(moreView, View.VISIBLE);
                } else if ("st1".equals(info.getStatus())){
                    // Status st1 splits on vote count: 99 votes shows the preview card, while 100
                    // or more shows the running card.
                    if(info.getVoteCount() < 100){
                        setVisibilityIfChanged(EntertainmentView.this, View.VISIBLE);
                        setVisibilityIfChanged(preView, View.VISIBLE);
                        preView.bindInfo(info);
                    } else {
                        setVisibilityIfChanged(EntertainmentView.this, View.VISIBLE);
                        setVisibilityIfChanged(startView, View.VISIBLE);
                        startView.bindInfo(info);
                    }
                } else if ("st2".equals(info.getStatus())|| "st3".equals(info.getStatus())|| "st4".equals(info.getStatus())
                        || "recovery".equals(info.getStatus()) ){
                    // The later stages and recovery all use the running card with its countdown.
                    setVisibilityIfChanged(EntertainmentView.this, View.VISIBLE);
                    setVisibilityIfChanged(startView, View.VISIBLE);
                    startView.bindInfo(info);
                } else {
                    // Any unrecognised status string hides the container.
                    setVisibilityIfChanged(EntertainmentView.this, View.GONE);
                }
            }
        });

    }

    @Override
    public void onFailure(String errorNo, String msg) {
        // A failed request hides the container but leaves each card's own visibility as it was.
        setVisibilityIfChanged(EntertainmentView.this, View.GONE);
        requesting = false;
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending request and clears the flag, so a refresh after the view is attached
        // again is not blocked.
        ActivityInfoRequester.getInstance().cancel(tag);
        requesting = false;
        super.onDetachedFromWindow();
    }

    private void hideAllViews() {
        // findViewById can return null if the layout lacks an id, so each card is checked before
        // use.
        if (moreView != null && moreView.getVisibility() != View.GONE) {
            setVisibilityIfChanged(moreView, View.GONE);
        }
        if (preView != null && preView.getVisibility() != View.GONE) {
            setVisibilityIfChanged(preView, View.GONE);
        }
        if (startView != null && startView.getVisibility() != View.GONE) {
            setVisibilityIfChanged(startView, View.GONE);
        }
        if (stopView != null && stopView.getVisibility() != View.GONE) {
            setVisibilityIfChanged(stopView, View.GONE);
        }
    }
    private void setVisibilityIfChanged(View view, int visibility){
        if(view.getVisibility() != visibility){
            view.setVisibility(visibility);
        }
    }
}
