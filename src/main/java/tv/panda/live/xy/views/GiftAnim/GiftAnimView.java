/*
 * Draws full-screen gift animations by feeding raw gift payloads from XySocketManager into a
 * CanvasTextureView. Registration with the socket manager starts in onSessionStarted on API 21 and
 * later. It is dropped on detach and redone on each later attach. Of the listener callbacks, only
 * onGiftArrived acts: it forwards the buffer when the gift passes isGiftValid and
 * setEnableFullScreenGift(true) has been called. setXid supplies the id that each gift's recipient
 * must equal.
 */
package tv.panda.live.xy.views.GiftAnim;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.log.Logger;
import tv.panda.live.push.message.BambooMessage;
import tv.panda.live.push.message.ChatMessage;
import tv.panda.live.push.message.GiftMessage;
import tv.panda.live.push.message.NoticeMessage;
import tv.panda.live.push.message.RoomMessage;
import tv.panda.live.push.xingyan.XySocketManager;
import tv.panda.live.xy.R;
import tv.panda.xingyan.giftanimlib.view.CanvasTextureView;

public class GiftAnimView extends FrameLayout implements XySocketManager.GiftListener {

    private String tag = GiftAnimView.class.getSimpleName();

    private CanvasTextureView canvasTextureView;

    private Handler handler;

    /**
     * Off by default, so gifts are validated and logged but not drawn until enabled.
     */
    private boolean fullScreenGiftEnabled = false;

    /**
     * Set on the first registration and never cleared, so every later attach registers again.
     */
    private boolean giftListenerRegistered = false;

    private String xid;

    public GiftAnimView(Context context) {
        super(context);
        init(context);
    }

    public GiftAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GiftAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }

        LayoutInflater.from(context).inflate(R.layout.pl_libxy_xy_view_giftanim, this, true);
        canvasTextureView = (CanvasTextureView) findViewById(R.id.gift_canvas_texture_view);
    }

    /**
     * The session arguments are not used here. Below API 21 no listener is registered, so no gifts
     * arrive.
     */
    public void onSessionStarted(String rid, String xyTime, String xyToken, String version) {
        if (Build.VERSION.SDK_INT >= 21) {
            registerGiftListener();
        }
    }

    private void registerGiftListener() {
        // Removing before adding keeps this view from being registered twice when this is called
        // again.
        XySocketManager.getInstance().removeGiftListener(this);
        XySocketManager.getInstance().addGiftListener(this);
        giftListenerRegistered = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (giftListenerRegistered) {
            registerGiftListener();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removal is unconditional, so the socket manager does not hold this view after it leaves
        // the window.
        XySocketManager.getInstance().removeGiftListener(this);
        super.onDetachedFromWindow();
    }

    public void setEnableFullScreenGift(boolean enabled) {
        fullScreenGiftEnabled = enabled;
    }

    @Override
    public void onChatMessage(ChatMessage chatMessage) {

    }

    @Override
    public void onNoticeMessage(NoticeMessage noticeMessage) {

    }

    @Override
    public void onRoomMessage(RoomMessage roomMessage) {

    }

    @Override
    public void onGiftMessage(GiftMessage giftMessage, String s) {

    }

    @Override
    public void onGiftArrived(final String buffer, final GiftMessage giftMessage) {
        Logger.log(tag, "SocketMessage##giftArrived2, mXid:" + xid + ", " + giftMessage);
        if (isGiftValid(giftMessage)) {
            if (fullScreenGiftEnabled) {
                canvasTextureView.pushMessage(buffer);
            }
        }
    }

    @Override
    public void onBambooMessage(BambooMessage bambooMessage) {

    }

    /**
     * A gift passes only if it has a sender, both xid and the sender's rid pass
     * PandaBiz.isValidId, it is addressed to xid, and it carries a non-empty gift id.
     */
    private boolean isGiftValid(GiftMessage msg) {
        return msg != null && msg.from != null && PandaBiz.isValidId(xid) && PandaBiz.isValidId(msg.from.rid)
                && msg.to.equals(xid) && !TextUtils.isEmpty(msg.giftId);
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public void setGiftResponse(String giftResponseStr) {
        canvasTextureView.setGiftResponse(giftResponseStr);
    }

    public void pauseAnimation() {
        canvasTextureView.pausePanels();
    }

    public void resumeAnimation() {
        canvasTextureView.resumePanels();
    }
}
