/*
 * Builds the welcome banner shown with an entry effect. setWelcomeView aligns the view to the top
 * or bottom of its parent RelativeLayout. For source type "2" it fills the car row with a level
 * icon or guard head and a random greeting. For any other type it fills the marquee row with a
 * badge and coloured text. The marquee child layout is re-inflated on every call, and badgeIcon
 * and contentText are re-bound to the views just added. The special values "guard_badge_1" and
 * "guard_badge_2" select guard artwork. Any other value uses artwork based on the user's level.
 */
package tv.panda.live.xy.xyenter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Random;

import tv.panda.live.push.message.XYMessage;
import tv.panda.live.xy.R;
import tv.panda.live.xy.badge.LevelBadges;
import tv.panda.live.xy.xyRoom.PaoIconUtils;

public class WelcomeUserView extends LinearLayout {

    private SimpleDraweeView levelIcon;
    private TextView nicknameText;

    /**
     * Assigned only by setupPaoLayout, so it is null until the first marquee bind.
     */
    private ImageView badgeIcon;
    private TextView contentText;
    private View carContainer;
    private FrameLayout paoContainer;

    /**
     * Each %s is replaced by the nickname. formatWelcome picks one of the two at random.
     */
    private static final String[] welcomeTemplates = new String[]{"欢迎%s 来看主播啦！", "注意！%s 来围观啦！"};

    public WelcomeUserView(Context context) {
        super(context);
        initViews(context);
    }

    public WelcomeUserView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WelcomeUserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WelcomeUserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // In the layout editor nothing is inflated, and every view field stays null.
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.pl_libxy_xy_layout_nickname, this, true);
            carContainer = findViewById(R.id.ll_welcome_container_car);
            levelIcon = (SimpleDraweeView) findViewById(R.id.sdv_enter_effect_levle);
            nicknameText = (TextView) findViewById(R.id.tv_enter_effect_nickname);
            paoContainer = (FrameLayout) findViewById(R.id.fl_pao_welcome_container);
        }
    }

    /**
     * A null user only hides the banner. Layout rules and content from the previous message stay
     * as they were.
     */
    public void setWelcomeView(XYMessage.SenderInfo user, String enterSourceType, String enerInfoDirection, String enerInfoDes, String special) {
        if (user == null) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
            //是否显示在底部
            if ("1".equals(enerInfoDirection)) {
                // The cast needs the parent to be a RelativeLayout. "1" aligns to the bottom, and
                // any other value, including null, aligns to the top.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                setLayoutParams(layoutParams);
            }
            if ("2".equals(enterSourceType)) {
                carContainer.setVisibility(VISIBLE);
                paoContainer.setVisibility(GONE);
                bindLevelAndName(user, special);
            } else {
                carContainer.setVisibility(GONE);
                paoContainer.setVisibility(VISIBLE);
                bindPaoMaDeng(user, special, enerInfoDes);
            }
        }

    }

    private void bindLevelAndName(XYMessage.SenderInfo user, String special) {
        // Guard badges use a fixed guard size and a bundled image: month artwork for
        // "guard_badge_1" and year artwork for "guard_badge_2". No remote load is made.
        if ("guard_badge_1".equals(special)) {
            ViewGroup.LayoutParams layoutParams = levelIcon.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.pl_libxy_xy_guard_width);
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.pl_libxy_xy_guard_height);
            levelIcon.setLayoutParams(layoutParams);
            levelIcon.setImageResource(R.drawable.pl_libxy_xy_guard_head_month);
        } else if ("guard_badge_2".equals(special)) {
            ViewGroup.LayoutParams layoutParams = levelIcon.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.pl_libxy_xy_guard_width);
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.pl_libxy_xy_guard_height);
            levelIcon.setLayoutParams(layoutParams);
            levelIcon.setImageResource(R.drawable.pl_libxy_xy_guard_head_year_old);
        } else {
            // 设置等级icon
            ViewGroup.LayoutParams layoutParams = levelIcon.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.pl_libxy_xy_user_level_icon_width);
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.pl_libxy_xy_user_level_icon_height);
            levelIcon.setLayoutParams(layoutParams);
            // The default level image shows until the loader replaces it with the user's level
            // icon at the level icon size.
            levelIcon.setImageResource(R.drawable.pl_libxy_xy_user_info_user_default_level);
            LevelBadges.loadUserLevelIconSized(levelIcon, R.dimen.pl_libxy_xy_user_level_icon_width,
                    R.dimen.pl_libxy_xy_user_level_icon_height, user.levelIcon, user.levelNow, getContext());
        }
        // 设置用户名
        String welcome = formatWelcome(user.nick);
        nicknameText.setText(welcome == null ? "" : welcome);
    }

    private void bindPaoMaDeng(XYMessage.SenderInfo user, String special, String enterInfoDec) {
        // The random greeting is used unless a description is given. In that case the text becomes
        // the nickname, a space, and the description.
        String content = formatWelcome(user.nick);
        if (!TextUtils.isEmpty(enterInfoDec)) {
            content = user.nick + " " + enterInfoDec;
        }
        if ("guard_badge_1".equals(special)) {
            setupPaoLayout(true);
            badgeIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pl_libxy_guard_month_1_new));
            contentText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pl_libxy_guard_month_2_new));
            contentText.setTextColor(Color.parseColor("#FFDC96"));
            contentText.setText(" " + content);
        } else if ("guard_badge_2".equals(special)) {
            setupPaoLayout(true);
            badgeIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pl_libxy_guard_year_1_new));
            contentText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pl_libxy_guard_year_2_new));
            contentText.setTextColor(Color.parseColor("#FFDC96"));
            contentText.setText(" " + content);
        } else {
            setupPaoLayout(false);
            badgeIcon.setBackground(ContextCompat.getDrawable(getContext(), PaoIconUtils.getPaoOneIcon(user.levelNow)));
            contentText.setBackground(ContextCompat.getDrawable(getContext(), PaoIconUtils.getPaoTwoIcon(user.levelNow)));
            // Negative levels display as 0. Example: level 12 builds "  12  " plus the content,
            // and the span covers indexes 2 to 4, which is exactly the "12".
            int numberLevel = user.levelNow < 0 ? 0 : user.levelNow;
            SpannableStringBuilder builder = new SpannableStringBuilder("  " + numberLevel + "  " + content);
            // The true flag makes 15 a dp size, so the level digits scale with screen density.
            builder.setSpan(new AbsoluteSizeSpan(15, true), 2, 2 + String.valueOf(numberLevel).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentText.setTextColor(Color.parseColor("#FFFFFF"));
            contentText.setText(builder);
        }
    }

    private void setupPaoLayout(boolean isGuard) {
        // Clearing first keeps a single child, so the lookups below find only the views just
        // added.
        paoContainer.removeAllViews();

        View childView = null;
        if (isGuard) {
            // Inflated without a parent and then added with explicit WRAP_CONTENT params and a 12
            // dp left margin.
            childView = LayoutInflater.from(getContext()).inflate(R.layout.pl_libxy_xy_live_room_pao_ma_deng_guard_layout, null, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = dpToPx(12f);
            paoContainer.addView(childView, params);
            // The lookup runs from this view's root. It resolves to the guard child just added
            // because the previous child was removed.
            badgeIcon = (ImageView) findViewById(R.id.iv_pao_level_guard_icon);
            contentText = (TextView) findViewById(R.id.tv_xy_pao_ma_deng_guard_content);
        } else {
            childView = LayoutInflater.from(getContext()).inflate(R.layout.pl_libxy_xy_live_room_pao_ma_deng_layout, null, false);
            paoContainer.addView(childView);
            badgeIcon = (ImageView) findViewById(R.id.iv_pao_level_icon);
            contentText = (TextView) findViewById(R.id.tv_xy_pao_ma_deng_content);
        }
    }

    private String formatWelcome(String name) {
        // A new Random on each call picks index 0 or 1 of the two templates.
        Random random = new Random();
        int i = random.nextInt(welcomeTemplates.length);
        String str = welcomeTemplates[i];
        // A null nickname is formatted as "", so the result is never null.
        String fmt = String.format(str, name == null ? "" : name);
        return fmt;
    }

    /**
     * float  dp to  int px
     * dpValue (dp)
     */
    public int dpToPx(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. Example: 12 dp at density 2.75
        // is 33.0, plus 0.5 is 33.5, which gives 33 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
