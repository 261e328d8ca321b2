/*
 * Shows the anchor's own profile card as a dialog: an avatar ringed by experience progress,
 * nickname, room ID, level badges, signature, counters and, for guard-room card types, downloaded
 * background and border art. show() creates an AnchorCardPresenter once, passing this card as its
 * GuardView, then gives it the current rid and starts it on every showing. updateInfo and
 * showGuardIcon fill the views. A null UserInfo puts every view back to its defaults. All binding
 * relies on the view fields that findViews sets from the layout chosen in setContentLayout.
 */
package tv.panda.live.xy.view.card.newcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.panda.live.biz.bean.gift.UserInfo;
import tv.panda.live.log.Logger;
import tv.panda.live.xy.R;
import tv.panda.live.xy.badge.LevelBadges;
import tv.panda.live.xy.fans.FansDialog;
import tv.panda.live.xy.guard.GuardIconUtil;
import tv.panda.live.xy.view.card.newcard.download.BitmapLoader;
import tv.panda.live.xy.view.card.newcard.presenter.AnchorCardPresenter;
import tv.panda.live.xy.view.card.newcard.presenter.GuardContract;

public class AnchorCard extends BaseCard<UserInfo> implements View.OnClickListener, GuardContract.GuardView<UserInfo> {

    private LinearLayout contentLayout;

    private ImageView closeView;
    private TextView expView;
    private TextView nicknameView;
    private SimpleDraweeView guardView;
    private SimpleDraweeView userLevelView;
    private SimpleDraweeView anchorLevelView;
    private SimpleDraweeView siteLevelView;
    private TextView signatureView;
    private TextView fansCountView;
    private TextView shareCountView;
    private TextView starCountView;
    private ImageView contentBgView;
    private ImageView guardTopView;
    private ImageView guardBottomView;
    private TextView idView;
    private CircleProgressImageView headIcon;
    private LinearLayout fansLayout;

    /**
     * This is either built lazily in show() or injected through setPresenter. Whichever one is set
     * first is the one show() keeps using.
     */
    private GuardContract.GuardPresenter presenter;

    public AnchorCard(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        super.show();
        // The presenter is created only once per card. CardMgr reuses one card per type, so later
        // showings reuse this presenter.
        if (presenter == null) {
            presenter = new AnchorCardPresenter(getContext(), this);
        }
        // The rid is pushed again on every showing, so a reused card loads data for whichever rid
        // was set most recently.
        presenter.setRid(getRid());
        presenter.start();
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.pl_libxy_xy_card_anchor_card);
    }

    @Override
    protected void findViews() {
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        closeView = (ImageView) findViewById(R.id.iv_close);
        headIcon = (CircleProgressImageView) findViewById(R.id.cpiv_head);
        expView = (TextView) findViewById(R.id.tv_experience);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        idView = (TextView)findViewById(R.id.tv_id);
        guardView = (SimpleDraweeView) findViewById(R.id.sdv_guard);
        userLevelView = (SimpleDraweeView) findViewById(R.id.sdv_user_level);
        anchorLevelView = (SimpleDraweeView) findViewById(R.id.sdv_anchor_level);
        siteLevelView = (SimpleDraweeView) findViewById(R.id.sdv_site_level);
        signatureView = (TextView) findViewById(R.id.tv_signature);
        fansCountView = (TextView) findViewById(R.id.tv_fans_count);
        shareCountView = (TextView) findViewById(R.id.tv_share_count);
        starCountView = (TextView) findViewById(R.id.tv_star_count);
        contentBgView = (ImageView) findViewById(R.id.iv_content_bg);
        guardTopView = (ImageView) findViewById(R.id.iv_guard_top);
        guardBottomView = (ImageView) findViewById(R.id.iv_guard_bottom);
        fansLayout = (LinearLayout)findViewById(R.id.ll_fans);
        // Both clickable views go to onClick, which tells them apart by object identity.
        fansLayout.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    /**
     * Fills every view from info, or calls resetViews when info is null. Text colors and the three
     * guard images depend on info.cardType. Exceptions are not caught here; updateInfo catches
     * them.
     */
    protected void bindInfo(final UserInfo info) {
        if (info == null) {
            resetViews();
        } else {
            // 头像加载
            String avatarUrl = !TextUtils.isEmpty(info.avatar) ? info.avatar : "";
            // Any avatar value that loadHeadIcon does not accept as an image URL ends up as the
            // bundled default avatar.
            headIcon.loadHeadIcon(avatarUrl);
            // 经验进度条
            long expNeed = info.levelMax - info.exp;
            float progress = 0;
            // A negative exp or levelMax gives an empty ring. exp at or past levelMax gives a full
            // ring. Otherwise progress is the fraction of the current level's span: with levelMin
            // 100, levelMax 300 and exp 200 it is (200-100)/(300-100) = 0.5. The 1.0f factor makes
            // this float division; integer division would give 0 for any exp below the max.
            if (info.exp < 0 || info.levelMax < 0) {
                progress = 0;
            } else {
                if (info.exp >= info.levelMax) {
                    progress = 1.0f;
                } else {
                    progress = (info.exp - info.levelMin) * 1.0f / (info.levelMax - info.levelMin);
                }
            }

            {
                headIcon.setVisibility(View.VISIBLE);
                headIcon.setProgress(progress);
            }

            expView.setVisibility(View.VISIBLE);
            // The gap is shown raw below 10000, in units of 万 up to 100000000, and in units of 亿
            // above that. For example, 25000 becomes "2.50万" and 150000000 becomes "1.50亿". A
            // negative gap, which happens when exp exceeds levelMax, falls into the first branch
            // and is printed as is.
            if (expNeed < 10000) {
                expView.setText(String.valueOf(expNeed));
            } else if (expNeed >= 10000 && expNeed < 100000000) {
                expView.setText(String.format("%.2f万", expNeed / 10000.0f));
            } else if (expNeed >= 100000000) {
                expView.setText(String.format("%.2f亿", expNeed / 100000000.0f));
            }
            nicknameView.setText(!TextUtils.isEmpty(info.nickname) ? info.nickname : "");
            idView.setVisibility(View.VISIBLE);
            // An empty roomId leaves the same "(ID: )" placeholder that resetViews uses.
            idView.setText(!TextUtils.isEmpty(info.roomId) ? "(ID: " + info.roomId + ")" : "(ID: )");
            // 用户等级徽章
            if (!TextUtils.isEmpty(info.levelIcon) || info.level > 0) {
                LevelBadges.loadUserLevelIconSized(userLevelView,
                        R.dimen.pl_libxy_common_dimen_lib_xy_user_icon_width,
                        R.dimen.pl_libxy_common_dimen_lib_xy_user_icon_height,
                        info.levelIcon, info.level, getContext());
                userLevelView.setVisibility(View.VISIBLE);
            } else {
                userLevelView.setVisibility(View.GONE);
            }
            //主播等级徽章
            if (!TextUtils.isEmpty(info.roomLevelIcon) || info.roomLevel > 0) {
                LevelBadges.loadHostLevelIcon(anchorLevelView,
                        info.roomLevelIcon, info.roomLevel, getContext());
                anchorLevelView.setVisibility(View.VISIBLE);
            } else {
                anchorLevelView.setVisibility(View.GONE);
            }
            // 站内拥有徽章
            if (info.siteLevel > 0) {
                LevelBadges.loadPandaLevelIcon(siteLevelView, info.siteLevel, getContext());
                siteLevelView.setVisibility(View.VISIBLE);
            } else {
                siteLevelView.setVisibility(View.GONE);
            }
            // These four fields are set without the empty checks used for nickname and roomId
            // above.
            signatureView.setText(info.signature);
            fansCountView.setText(info.fansNum);
            shareCountView.setText(info.shareNum);
            starCountView.setText(info.starValue);
            // This matches when cardType is one of the three anchor_guardroom values. That branch
            // switches to white and grey text and downloads three images; every other type
            // restores the default palette and hides the images.
            if (!TextUtils.isEmpty(info.cardType) && "anchor_guardroom1".equals(info.cardType)
                    || "anchor_guardroom2".equals(info.cardType) || "anchor_guardroom3".equals(info.cardType)) {
                closeView.setImageResource(R.drawable.pl_libxy_xy_user_info_close_white);
                expView.setTextColor(Color.WHITE);
                nicknameView.setTextColor(Color.WHITE);
                idView.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_card_txt_grep));
                signatureView.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_card_txt_grep));
                fansCountView.setTextColor(Color.WHITE);
                shareCountView.setTextColor(Color.WHITE);
                starCountView.setTextColor(Color.WHITE);

                // Each image loads through the shared BitmapLoader. A null bitmap or an error sets
                // the slot to INVISIBLE, which keeps its space in the layout rather than
                // collapsing it.
                BitmapLoader.getInstance(getContext()).loadBitmap(info.cardBackground, new BitmapLoader.BitmapListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            contentBgView.setImageBitmap(bitmap);
                            contentBgView.setVisibility(View.VISIBLE);
                        } else {
                            contentBgView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(int code) {
                        contentBgView.setVisibility(View.INVISIBLE);
                    }
                });
                BitmapLoader.getInstance(getContext()).loadBitmap(info.cardTop, new BitmapLoader.BitmapListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            // The height is scaled so the image keeps its aspect ratio at the
                            // fixed width taken from the dimension resource. For a 1080x300 bitmap
                            // and a 540 px width, the height is 300*540/1080 = 150. Multiplying
                            // before dividing keeps integer division from cutting the ratio down
                            // to 0.
                            int SCREEN_WIDTH = (int) (getContext().getResources().getDimension(R.dimen.pl_libxy_xy_anchor_info_bg_width));
                            ViewGroup.LayoutParams lp = guardTopView.getLayoutParams();
                            lp.height = bitmap.getHeight()*SCREEN_WIDTH/bitmap.getWidth();
                            guardTopView.setLayoutParams(lp);
                            guardTopView.setImageBitmap(bitmap);
                            guardTopView.setVisibility(View.VISIBLE);
                        } else {
                            guardTopView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(int code) {
                        guardTopView.setVisibility(View.INVISIBLE);
                    }
                });
                BitmapLoader.getInstance(getContext()).loadBitmap(info.cardBottom, new BitmapLoader.BitmapListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            // Same aspect-ratio sizing as the top border, applied to the bottom
                            // image.
                            int SCREEN_WIDTH = (int) (getContext().getResources().getDimension(R.dimen.pl_libxy_xy_anchor_info_bg_width));
                            ViewGroup.LayoutParams lp = guardBottomView.getLayoutParams();
                            lp.height = bitmap.getHeight()*SCREEN_WIDTH/bitmap.getWidth();
                            guardBottomView.setLayoutParams(lp);
                            guardBottomView.setImageBitmap(bitmap);
                            guardBottomView.setVisibility(View.VISIBLE);
                        } else {
                            guardBottomView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(int code) {
                        guardBottomView.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                // This is the same default palette that resetViews applies, so a card that was
                // bound as a guard room gets its normal colors back here.
                closeView.setImageResource(R.drawable.pl_libxy_xy_user_info_close);
                expView.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_orange7));
                nicknameView.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_black2));
                idView.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_orange7));
                signatureView.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_white3));
                fansCountView.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_card_txt_fans));
                shareCountView.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_card_txt_fans));
                starCountView.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_card_txt_fans));
                contentBgView.setVisibility(View.INVISIBLE);
                guardTopView.setVisibility(View.INVISIBLE);
                guardBottomView.setVisibility(View.INVISIBLE);

            }
        }
    }

    /**
     * Returns the card to an empty state: default avatar with zero progress, blank texts, the
     * "(ID: )" placeholder, hidden badges and hidden guard images.
     */
    private void resetViews() {
        closeView.setImageResource(R.drawable.pl_libxy_xy_user_info_close);

        {
            headIcon.loadHeadIcon("");
            headIcon.setVisibility(View.VISIBLE);
            headIcon.setProgress(0);
        }
        expView.setVisibility(View.VISIBLE);
        expView.setText("");
        nicknameView.setText("");
        idView.setVisibility(View.VISIBLE);
        idView.setText("(ID: )");
        // 用户等级徽章
        LevelBadges.loadUserLevelIconSized(userLevelView, R.dimen.pl_libxy_common_dimen_lib_xy_user_icon_width,
                R.dimen.pl_libxy_common_dimen_lib_xy_user_icon_height, "", 1, getContext());
        userLevelView.setVisibility(View.GONE);
        //主播等级徽章
        LevelBadges.loadHostLevelIcon(anchorLevelView, "", 1, getContext());
        anchorLevelView.setVisibility(View.GONE);
        // 站内拥有徽章
        LevelBadges.loadPandaLevelIcon(siteLevelView, 1, getContext());
        siteLevelView.setVisibility(View.GONE);
        signatureView.setText("");
        fansCountView.setText("");
        shareCountView.setText("");
        starCountView.setText("");
        contentBgView.setVisibility(View.INVISIBLE);
        guardTopView.setVisibility(View.INVISIBLE);
        guardBottomView.setVisibility(View.INVISIBLE);

        // Keep these colors in step with the non-guard branch of bindInfo; both define the default
        // look.
        expView.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_orange7));
        nicknameView.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_black2));
        idView.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_orange7));
        signatureView.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_white3));
        fansCountView.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_card_txt_fans));
        shareCountView.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_card_txt_fans));
        starCountView.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_card_txt_fans));
    }

    /**
     * Any exception from binding is logged and swallowed. Views bound before the failure keep
     * their new values, and the rest keep their old ones.
     */
    public void updateInfo(final UserInfo info) {
        try {
            bindInfo(info);
        }catch (Exception e){
            Logger.error("XYAnchorCard", e.getMessage());
        }
    }

    @Override
    public void showGuardIcon(String pic) {
        try {
            guardView.setVisibility(View.GONE);
            String netWorkImg = GuardIconUtil.resolveLevelUrl(getContext(), pic);
            BitmapLoader.getInstance(getContext()).loadBitmap(netWorkImg, new BitmapLoader.BitmapListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        guardView.setVisibility(View.VISIBLE);
                        guardView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onError(int code) {
                    guardView.setVisibility(View.GONE);
                }
            });
        }catch (Exception e){
            Logger.error("XYAnchorCard", e.getMessage());
            guardView.setVisibility(View.GONE);
        }
    }

    /**
     * The card is dismissed only while it is showing.
     */
    public void closeCard(){
        if(isShowing()){
            dismiss();
        }
    }

    @Override
    public void setPresenter(GuardContract.GuardPresenter<UserInfo> presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        if(null == v || null == v){
            return;
        }
        if(v == closeView){
            closeCard();
        }else if(v == fansLayout){
            new FansDialog(getContext()).show();
        }
    }
}
