/*
 * Fills a dialog card with one user's profile: avatar, nickname and ID, guard, user and site level
 * icons, a row of medal badges, and, for two card types, downloaded background, top and bottom
 * images. show() creates or reuses a presenter, gives it the room id and starts it. Data reaches
 * the card through bindObject, showRoleCode, showForbidSpeak and showInRoom. Clicks on report, ban
 * and appoint are sent to the presenter, and the ban and appoint buttons stay disabled from a
 * click until the matching show method runs again. A null UserInfo resets every view to its empty
 * default, and updateInfoSafely and refresh log exceptions instead of throwing them.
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
import tv.panda.live.image.ImageLoader;
import tv.panda.live.log.Logger;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.util.FastClickUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.badge.LevelBadges;
import tv.panda.live.xy.view.card.newcard.download.BitmapLoader;
import tv.panda.live.xy.view.card.newcard.presenter.UserCardContract;
import tv.panda.live.xy.view.card.newcard.presenter.UserCardPresenter;
import tv.panda.live.xy.xyRoom.XYRoomLevelUtils;

public class UserInfoCard extends BaseCard<UserInfo> implements View.OnClickListener, UserCardContract.UserView<UserInfo> {

    private LinearLayout reportLayout;
    private ImageView reportIcon;
    private TextView reportText;
    private ImageView closeIcon;
    private CircleProgressImageView avatarView;
    private TextView roleText;
    private TextView nicknameText;
    private TextView userIdText;
    private SimpleDraweeView guardLevelIcon;
    private SimpleDraweeView userLevelIcon;
    private SimpleDraweeView pandaLevelIcon;
    private LinearLayout badgeLayout;
    private View permissionLayout;
    private TextView banText;
    private TextView adminText;
    private ImageView contentBgImage;
    private ImageView topImage;
    private ImageView bottomImage;
    /**
     * Compared with info.cardType in updateInfo; a match on either key selects the themed card
     * with white icons and downloaded background images.
     */
    private String guardBadgeKey1 = "user_guard_badge_1";
    private String guardBadgeKey2 = "user_guard_badge_2";
    /**
     * Created lazily in show() unless one was supplied earlier through bindPresenter or
     * setPresenter; onClick calls it directly.
     */
    private UserCardContract.UserPresenter<UserInfo> presenter;

    public UserInfoCard(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.pl_libxy_xy_card_user_info);
    }

    @Override
    protected void findViews() {
        reportLayout = (LinearLayout) findViewById(R.id.ll_report);
        reportIcon = (ImageView) findViewById(R.id.iv_report);
        reportText = (TextView)findViewById(R.id.tv_report);
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        avatarView = (CircleProgressImageView) findViewById(R.id.cpi_avatar_with_exp);
        roleText = (TextView) findViewById(R.id.tv_role);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        userIdText = (TextView) findViewById(R.id.tv_user_id);
        guardLevelIcon = (SimpleDraweeView) findViewById(R.id.sdv_guard_level);
        userLevelIcon = (SimpleDraweeView) findViewById(R.id.sdv_user_level);

        pandaLevelIcon = (SimpleDraweeView) findViewById(R.id.sdv_panda_level);
        badgeLayout = (LinearLayout) findViewById(R.id.ll_activity_badges);
        permissionLayout = findViewById(R.id.ll_user_info_permission);
        banText = (TextView) findViewById(R.id.tv_jinyan);
        adminText = (TextView) findViewById(R.id.tv_renming);
        contentBgImage = (ImageView) findViewById(R.id.iv_content_bg);
        topImage = (ImageView) findViewById(R.id.iv_top);
        bottomImage = (ImageView) findViewById(R.id.iv_bottom);

        // All four clickable views share onClick, which tells them apart by identity.
        reportLayout.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        banText.setOnClickListener(this);
        adminText.setOnClickListener(this);

        // Ban and appoint start disabled, and only showForbidSpeak and showInRoom enable them, so
        // they can't be clicked before their current state and label are known.
        banText.setEnabled(false);
        adminText.setEnabled(false);
    }

    @Override
    public void show() {
        super.show();
        // An existing presenter is kept across shows, so repeated show() calls don't build a new
        // one; only the room id is set again before each start().
        if (presenter == null) {
            presenter = new UserCardPresenter(getContext(), this);
        }
        presenter.setRid(getRid());
        presenter.start();
    }

    /**
     * Sets both the shown and the hidden state of every optional part on each call, so nothing
     * from a previously shown user stays visible.
     */
    protected void updateInfo(UserInfo info) {

        if (info == null) {
            clearInfo();
            return;
        }

        // A null or empty avatar becomes "", the same value clearInfo passes.
        avatarView.loadHeadIcon(!TextUtils.isEmpty(info.avatar) ? info.avatar : "");
        float progress = 0;
        if (info.exp >= 0 && info.levelMax >= 0) {
            // Ratio of info.exp to info.levelMax, capped at 1; for example s=30, u=120 gives 0.25. When s
            // >= u (including both 0) it is 1, so there is no division by zero. A negative value
            // on either side leaves it at 0.
            progress = info.exp >= info.levelMax ? 1f : info.exp * 1.0f / info.levelMax;
        }
        avatarView.setProgress(progress);
        // 不显示经验条
        avatarView.setProgressVisible(false);

        nicknameText.setText(!TextUtils.isEmpty(info.nickname) ? info.nickname : "");
        userIdText.setVisibility(View.VISIBLE);
        // A room id of 123 shows as "(ID: 123)"; a missing one still leaves the "(ID: )" frame
        // visible.
        userIdText.setText(!TextUtils.isEmpty(info.roomId) ? "(ID: " + info.roomId + ")" : "(ID: )");

        // Any other guard value, including null, hides the guard icon; the constant comes first in
        // equals, so a null guard is simply no match.
        if ("guarduser1".equals(info.guard) || "guarduser2".equals(info.guard)) {
            float width;
            float height;
            if ("guarduser1".equals(info.guard)) {
                // 月守护
                width = 13;
                height = 13;
                guardLevelIcon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadResource(guardLevelIcon, width, height, R.drawable.pl_libxy_xy_guard_small_month_icon);
            } else {
                // 年守护
                width = 25;
                height = 13;
                guardLevelIcon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadResource(guardLevelIcon, width, height, R.drawable.pl_libxy_xy_guard_small_year_icon);
            }
            // The icon is sized in dp, 13x13 for the month icon and 25x13 for the year icon, then
            // converted to pixels. The cast means the icon's parent must be a LinearLayout.
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) guardLevelIcon.getLayoutParams();
            llp.width = DisplayUtil.dpToPx(getContext(), width);
            llp.height = DisplayUtil.dpToPx(getContext(), height);
            guardLevelIcon.setLayoutParams(llp);
        } else {
            guardLevelIcon.setVisibility(View.GONE);
        }
        // The icon is shown when either an icon name or a positive level exists, so level 0 with
        // an icon name still shows.
        if (!TextUtils.isEmpty(info.levelIcon) || info.level > 0) {
            LevelBadges.loadUserLevelIconSized(userLevelIcon, R.dimen.pl_libxy_common_dimen_lib_xy_user_icon_width, R.dimen.pl_libxy_common_dimen_lib_xy_user_icon_height, info.levelIcon, info.level, getContext());
            userLevelIcon.setVisibility(View.VISIBLE);
        } else {
            userLevelIcon.setVisibility(View.GONE);
        }

        // Only positive site levels get an icon; 0 or a negative value hides it.
        if (info.siteLevel > 0) {
            LevelBadges.loadPandaLevelIcon(pandaLevelIcon, info.siteLevel, getContext());
            pandaLevelIcon.setVisibility(View.VISIBLE);
        } else {
            pandaLevelIcon.setVisibility(View.GONE);
        }
        // Cleared on every update; otherwise a second call would append a second set of badges
        // after the first.
        badgeLayout.removeAllViews();
        if (info.medals != null && !info.medals.isEmpty()) {
            for (int i = 0; i < info.medals.size(); i++) {
                badgeLayout.setVisibility(View.VISIBLE);
                String iconKey = info.medals.get(i);
                String netWorkImg = XYRoomLevelUtils.getLevelImageUrl(getContext(), iconKey);
                // Medal keys that give no URL are skipped without adding any view, so they take no
                // space.
                if (netWorkImg != null) {
                    final ImageView activityView = new ImageView(getContext());
                    activityView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    float dpWidth = 22;
                    float dpHeight = 14;
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(getContext(), dpWidth), DisplayUtil.dpToPx(getContext(), dpHeight));
                    // Each badge is 22x14 dp with a 5 dp gap on its left, including the first one.
                    ll.leftMargin = DisplayUtil.dpToPx(getContext(), 5.0f);
                    badgeLayout.addView(activityView, ll);
                    // The badge is added hidden right away, so badges keep the order of info.medals
                    // whatever order their images arrive in. It only becomes visible once a usable
                    // bitmap loads, and a failed load stays GONE and takes no space.
                    activityView.setVisibility(View.GONE);
                    BitmapLoader.getInstance(getContext()).loadBitmap(netWorkImg, new BitmapLoader.BitmapListener() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            // A recycled bitmap is handled like a failed load because it can no
                            // longer be drawn.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                activityView.setVisibility(View.VISIBLE);
                                activityView.setImageBitmap(bitmap);
                            } else {
                                activityView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(int code) {
                            activityView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
        // Either guard badge key switches the card to its themed look: white report and close
        // icons, a white nickname, a grey ID and three downloaded images.
        if (!TextUtils.isEmpty(info.cardType) && this.guardBadgeKey1.equals(info.cardType)||this.guardBadgeKey2.equals(info.cardType)) {
            reportIcon.setImageResource(R.drawable.pl_libxy_xy_ic_live_room_report_white);
            reportText.setTextColor(Color.WHITE);
            closeIcon.setImageResource(R.drawable.pl_libxy_xy_user_info_close_white);
            nicknameText.setTextColor(Color.WHITE);
            userIdText.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_card_txt_grep));
            // Background, top and bottom load independently. Any one that fails or returns null is
            // made INVISIBLE, which keeps its layout space.
            BitmapLoader.getInstance(getContext()).loadBitmap(info.cardBackground, new BitmapLoader.BitmapListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        contentBgImage.setImageBitmap(bitmap);
                        contentBgImage.setVisibility(View.VISIBLE);
                    } else {
                        contentBgImage.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onError(int code) {
                    contentBgImage.setVisibility(View.INVISIBLE);
                }
            });
            BitmapLoader.getInstance(getContext()).loadBitmap(info.cardTop, new BitmapLoader.BitmapListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        // The top strip is scaled to the card's background width while keeping the
                        // bitmap's aspect ratio. A 600x150 bitmap with a 300 px width dimension
                        // gets height 150*300/600 = 75 px. The multiplication runs before the
                        // integer division, so small ratios aren't rounded down to zero.
                        int width = (int) getContext().getResources().getDimension(R.dimen.pl_libxy_xy_user_info_bg_width);
                            ViewGroup.LayoutParams layoutParams = topImage.getLayoutParams();
                            layoutParams.height = bitmap.getHeight() * width / bitmap.getWidth();
                            topImage.setLayoutParams(layoutParams);
                        topImage.setImageBitmap(bitmap);
                        topImage.setVisibility(View.VISIBLE);
                    } else {
                        topImage.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onError(int code) {
                    topImage.setVisibility(View.INVISIBLE);
                }
            });
            BitmapLoader.getInstance(getContext()).loadBitmap(info.cardBottom, new BitmapLoader.BitmapListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        int width = (int) getContext().getResources().getDimension(R.dimen.pl_libxy_xy_user_info_bg_width);
                        ViewGroup.LayoutParams layoutParams = bottomImage.getLayoutParams();
                        // Uses the same aspect-ratio sizing as the top strip, applied to the
                        // bottom image.
                        layoutParams.height = bitmap.getHeight() * width / bitmap.getWidth();
                        bottomImage.setLayoutParams(layoutParams);
                        bottomImage.setImageBitmap(bitmap);
                        bottomImage.setVisibility(View.VISIBLE);
                    } else {
                        bottomImage.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onError(int code) {
                    bottomImage.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            // Restores the plain icons and colours. Without this, a themed card shown earlier
            // would leave white text and icons on a plain background.
            reportIcon.setImageResource(R.drawable.pl_libxy_xy_user_info_report);
            reportText.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_grey22));
            closeIcon.setImageResource(R.drawable.pl_libxy_xy_user_info_close);
            nicknameText.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_black2));
            userIdText.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_orange7));
            contentBgImage.setVisibility(View.INVISIBLE);
            topImage.setVisibility(View.INVISIBLE);
            bottomImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns every view to its empty default, matching the plain branch of updateInfo. The level
     * icons are loaded with level 1 and then hidden, so nothing shows until the next real update.
     */
    private void clearInfo() {
        reportIcon.setImageResource(R.drawable.pl_libxy_xy_user_info_report);
        reportText.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_grey22));
        closeIcon.setImageResource(R.drawable.pl_libxy_xy_user_info_close);
        avatarView.loadHeadIcon("");
        avatarView.setProgressVisible(false);
        avatarView.setProgress(0f);
        roleText.setVisibility(View.GONE);
        nicknameText.setText("");
        nicknameText.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_black2));
        userIdText.setText("");
        userIdText.setTextColor(getContext().getResources().getColor(R.color.pl_libxy_orange7));
        guardLevelIcon.setVisibility(View.GONE);
        LevelBadges.loadUserLevelIconSized(userLevelIcon, R.dimen.pl_libxy_common_dimen_lib_xy_user_icon_width, R.dimen.pl_libxy_common_dimen_lib_xy_user_icon_width, "", 1,
                getContext());
        userLevelIcon.setVisibility(View.GONE);
        LevelBadges.loadPandaLevelIcon(pandaLevelIcon, 1, getContext());
        pandaLevelIcon.setVisibility(View.GONE);
        badgeLayout.removeAllViews();
        contentBgImage.setVisibility(View.INVISIBLE);
        topImage.setVisibility(View.INVISIBLE);
        bottomImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps, as judged by FastClickUtil, are dropped, as is a null view.
        if (FastClickUtil.isFastClick() || view == null) {
            return;
        }
        if (view == reportLayout) {
            // 点击举报
            presenter.reportUser();
        } else if (view == closeIcon) {
            // 点击关闭
            hideLoading();
        } else if (view == banText) {
            // 点击禁言
            presenter.setForbidSpeak(!presenter.isForbidden());
            banText.setEnabled(false);
        } else if (view == adminText) {
            // 点击任命
            presenter.setAdmin(!presenter.isInRoom());
            adminText.setEnabled(false);
        }
    }

    @Override
    public void refresh() {
        // Puts the card into its empty state. There is no user, the ban and appoint buttons show
        // their not-yet-applied labels and are enabled, and role -1 takes the default branch. Any
        // exception is logged under the "XYUserCard" tag instead of thrown.
        try {
            updateInfoSafely(null);
            showForbidSpeak(false);
            showInRoom(false);
            showRoleCode(-1);
        }catch (Exception e){
            Logger.error("XYUserCard",e.getMessage());
        }

    }

    /**
     * Null is allowed and clears the card; exceptions raised while updating views are logged, not
     * rethrown.
     */
    public void updateInfoSafely(UserInfo info) {
        try {
            updateInfo(info);
        }catch (Exception e){
            Logger.error("XYUserCard",e.getMessage());
        }

    }

    @Override
    public void showRoleCode(int roleCode) {
        // Code 15 shows its role text together with the permission controls. Code 90 shows its
        // role text but hides the permission controls. Any other code keeps the controls and makes
        // the role text INVISIBLE, so its space stays reserved.
        switch (roleCode) {
            case 15:
                // 房管
                permissionLayout.setVisibility(View.VISIBLE);
                roleText.setText(R.string.pl_libxy_xy_user_info_role_fangguan);
                roleText.setVisibility(View.VISIBLE);
                break;
            case 90:
                // 超管
                permissionLayout.setVisibility(View.GONE);
                roleText.setText(R.string.pl_libxy_xy_user_info_role_chaoguan);
                roleText.setVisibility(View.VISIBLE);
                break;
            default:
                permissionLayout.setVisibility(View.VISIBLE);
                roleText.setText("");
                roleText.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void showForbidSpeak(boolean isForbided) {
        // Picks the undo label when the user is already forbidden. Both branches end by enabling
        // the button, which ends the wait started in onClick.
        if (isForbided) {
            banText.setText(R.string.pl_libxy_xy_user_info_quxiao_jinyan);
        } else {
            banText.setText(R.string.pl_libxy_xy_user_info_jinyan);
        }
        banText.setEnabled(true);
    }

    @Override
    public void showInRoom(boolean isAdmin) {
        // Mirrors showForbidSpeak for the appoint button, choosing the label from isAdmin.
        if (isAdmin) {
            adminText.setText(R.string.pl_libxy_xy_user_info_quxiao_renming);
        } else {
            adminText.setText(R.string.pl_libxy_xy_user_info_renming);
        }
        adminText.setEnabled(true);
    }

    @Override
    public void hideLoading() {
        // Checks isShowing first, so closing a card that is already dismissed does nothing.
        if (isShowing())
            dismiss();
    }

    public void bindPresenter(UserCardContract.UserPresenter<UserInfo> presenter) {
        this.presenter = presenter;
    }

    @Override
    public void bindObject(Object object) {
        // The object is cast to UserInfo; null passes through the cast and clears the card.
        updateInfoSafely((UserInfo)object);
    }

    @Override
    public void setPresenter(UserCardContract.UserPresenter<UserInfo> presenter) {
        // Delegates to bindPresenter, so a presenter set here is the one show() reuses instead of
        // creating its own.
        bindPresenter(presenter);
    }
}
