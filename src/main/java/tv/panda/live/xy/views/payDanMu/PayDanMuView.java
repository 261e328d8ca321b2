/*
 * Shows one paid bullet-comment item: a layout with an avatar, level icons, name, content and two
 * background images, inflated once and wrapped by this relative layout, which starts invisible.
 * setData copies a PayDanMuTask's fields into the view. Tapping the content opens the audience
 * card of that task's target user, but only when the view sits in an Activity that is not
 * finishing. screenWidth is static, so every instance shares the width measured by whichever
 * instance was constructed last.
 */
package tv.panda.live.xy.views.payDanMu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.task.PayDanMuTask;
import tv.panda.live.xy.view.card.CardMgr;

public class PayDanMuView extends RelativeLayout {

    private static final String TAG = PayDanMuView.class.getSimpleName();
    private AnimatorListener animatorListener;
    private String userId;
    private String roomId;
    private String userName;
    private int userLevel;
    private View rootView;
    private PayDanMuViewHolder holder;
    private Context context;
    private static int screenWidth;

    private String targetUid;
    private String icon;
    private String anchorXid;
    private PayDanMuTask task;
    private boolean showBadge;
    private String levelIcon;
    private String levelIconBg;

    public PayDanMuView(Context context) {
        super(context);
        // initView must run before bindClickListener, because the listener is attached to the
        // rootView that initView creates.
        initView(context);
        bindClickListener();
    }

    public PayDanMuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        bindClickListener();
    }

    public PayDanMuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        bindClickListener();
    }

    private void initView(Context context) {
        // INVISIBLE rather than GONE, so the view still takes its space in layout while hidden.
        setVisibility(INVISIBLE);
        this.context = context;
        screenWidth = DisplayUtil.getScreenWidth(this.context);

        if (rootView == null) {
            // Inflated without a parent, so any layout_ attributes on the layout's root are not
            // applied. The addView call below gives it this layout's default parameters instead.
            rootView = LayoutInflater.from(this.context).inflate(R.layout.pl_libxy_xy_live_room_pay_dan_mu_layout, null, false);

            holder = new PayDanMuViewHolder();
            holder.headImgView = (SimpleDraweeView) rootView.findViewById(R.id.iv_pay_dan_mu_head_img);
            holder.headImgBgView = (SimpleDraweeView) rootView.findViewById(R.id.iv_pay_dan_mu_head_img_bg);
            holder.levelIconView = (SimpleDraweeView) rootView.findViewById(R.id.iv_pay_dan_mu_level_icon);
            holder.levelIconBgView = (SimpleDraweeView) rootView.findViewById(R.id.iv_pay_dan_mu_level_icon_bg);

            holder.nameView = (TextView) rootView.findViewById(R.id.tv_pay_dan_mu_user_name);
            holder.contentView = (TextView) rootView.findViewById(R.id.tv_pay_dan_mu_content);
            holder.rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_dan_mu_pay_root);

            holder.startBgView = (ImageView) rootView.findViewById(R.id.iv_pay_bg_start);
            holder.endBgView = (ImageView) rootView.findViewById(R.id.iv_pay_bg_end);

            // The holder is kept as the root's tag so that the else branch can recover the child
            // view references from an existing root.
            rootView.setTag(holder);
        } else {
            holder = (PayDanMuViewHolder) rootView.getTag();
        }
        addView(rootView);

    }

    private void bindClickListener() {
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Activity check and the isFinishing guard keep the card from opening on a
                // context that can't host it, or on an activity that is closing. targetUid is
                // whatever the last setData set, and is null before the first call.
                if (context != null && context instanceof Activity) {
                    Activity mActivity = (Activity) context;
                    if (mActivity != null && !mActivity.isFinishing()) {
                        CardMgr.getInstance().showCard(mActivity, CardMgr.CardType.TYPE_AUDIENCE, targetUid);
                    }
                }
            }
        });
    }

    /**
     * Copies the task's fields into this view's own fields and also keeps a reference to the task
     * itself. The anchor id comes from the caller rather than from the task.
     */
    public void setData(PayDanMuTask task, String mAnchorXid) {
        this.task = task;
        userLevel = this.task.level;
        userName = this.task.userName;
        userId = this.task.userId;
        roomId = this.task.roomId;
        targetUid = this.task.targetUid;
        icon = this.task.icon;
        anchorXid = mAnchorXid;
        showBadge = task.showBadge;
        levelIcon = task.levelIcon;
        levelIconBg = task.levelIconBg;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setAnimatorListener(AnimatorListener listener) {
        this.animatorListener = listener;
    }

    public interface AnimatorListener {

    }

    /**
     * Holds references to the inflated child views, looked up once in initView.
     */
    private static class PayDanMuViewHolder {
        SimpleDraweeView headImgView;
        SimpleDraweeView headImgBgView;

        SimpleDraweeView levelIconView;
        SimpleDraweeView levelIconBgView;

        TextView nameView;
        TextView contentView;
        LinearLayout rootLayout;

        ImageView startBgView;
        ImageView endBgView;
    }
}
