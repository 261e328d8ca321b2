/*
 * Renders the anchor's profile overview as the view side of a DetailContract pair. It shows the
 * avatar and name, the maobi and bamboo totals, the top three contributor icons, the fan count, a
 * height figure, and anchor and user level badges with progress bars. showInitialData pushes the
 * values cached in DetailConstants through the individual setters, which the presenter can also
 * call later with fresh data. Taps on six rows are forwarded to matching presenter methods, so
 * setPresenter must run before the first click. Level rendering relies on LevelUtils for icons,
 * thresholds and maximum levels, and on HostLevelExpandLayout for the progress display.
 */
package tv.panda.live.detail.activity.mvp.view;

import android.app.Activity;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import tv.panda.live.biz.bean.sticker.Sticker;
import tv.panda.live.detail.R;
import tv.panda.live.detail.data.DetailConstants;
import tv.panda.live.detail.activity.mvp.DetailContract;
import tv.panda.live.detail.activity.view.HostLevelExpandLayout;
import tv.panda.live.detail.level.LevelUtils;
import tv.panda.live.detail.format.NumberFormatter;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.log.Logger;
import tv.panda.live.util.ClickUtils;

public class DetailView implements DetailContract.View {
    private Activity activity;
    private DetailContract.Presenter presenter;

    @Override
    public void setPresenter(Object presenter) {
        this.presenter = (DetailContract.Presenter) presenter;
    }

    public DetailView(Activity activity) {
        this.activity = activity;
        // Binding against the activity resolves every @BindView field from its content, so the
        // layout must already be set before any setter runs.
        ButterKnife.bind(this, this.activity);
    }

    @OnClick({R.id.rl_info, R.id.rl_contributor, R.id.rl_announcement,
            R.id.rl_anchor_earn_detail, R.id.rl_personal_letter, R.id.ll_anchor_level})
    @Optional
    public void onClick(View view) {
        // Taps on a null view, or within ClickUtils' fast-click window, are dropped. The rest are
        // matched by identity with the bound rows.
        if (view == null || ClickUtils.isFastClick()) return;
        if (view == info) {
            presenter.onInfoClick();
        } else if (view == contributor) {
            presenter.onContributorClick();
        } else if (view == announcement) {
            presenter.onAnnouncementClick();
        } else if (view == earnDetail) {
            presenter.onEarnDetailClick();
        } else if (view == personalLetter) {
            presenter.onPersonalLetterClick();
        } else if (view == anchorLevel) {
            presenter.onAnchorLevelClick();
        }
    }

    @BindView(R.id.sdv_avator)
    SimpleDraweeView avator;
    @BindView(R.id.tv_anchor_name)
    AppCompatTextView anchorName;

    @BindView(R.id.tv_anchor_maobi)
    AppCompatTextView maobi;
    @BindView(R.id.tv_anchor_bamboo)
    AppCompatTextView bamboo;
    @BindView(R.id.sdv_contributor_1)
    SimpleDraweeView contributor1;
    @BindView(R.id.sdv_contributor_2)
    SimpleDraweeView contributor2;
    @BindView(R.id.sdv_contributor_3)
    SimpleDraweeView contributor3;
    @BindView(R.id.tv_anchor_fans_value)
    AppCompatTextView fans;
    @BindView(R.id.tv_anchor_height_value)
    AppCompatTextView height;
    /**
     * userLeverIcon and anchorInfoUserLeverIcon both receive the user level icon, while
     * anchorInfoLeverIcon and anchorLeverIcon both receive the anchor level icon. Each
     * HostLevelExpandLayout shows one progress bar.
     */
    @BindView(R.id.sdv_anchor_lever_icon)
    SimpleDraweeView userLeverIcon;
    @BindView(R.id.ex_anchor_progress)
    HostLevelExpandLayout userLeverNumeric;
    @BindView(R.id.sdv_anchor_info_lever_icon)
    SimpleDraweeView anchorInfoLeverIcon;
    @BindView(R.id.sdv_anchor_info_user_lever_icon)
    SimpleDraweeView anchorInfoUserLeverIcon;
    @BindView(R.id.sdv_anchor_info_anchor_lever_icon)
    SimpleDraweeView anchorLeverIcon;
    @BindView(R.id.ex_anchor_info_progress)
    HostLevelExpandLayout anchorLeverNumeric;
    @BindView(R.id.rl_info)
    RelativeLayout info;
    @BindView(R.id.rl_contributor)
    RelativeLayout contributor;
    @BindView(R.id.rl_announcement)
    RelativeLayout announcement;
    @BindView(R.id.rl_anchor_earn_detail)
    RelativeLayout earnDetail;
    @BindView(R.id.rl_personal_letter)
    RelativeLayout personalLetter;
    @BindView(R.id.ll_anchor_level)
    LinearLayout anchorLevel;
    @Override
    public final void showInitialData() {
        setAvatar(DetailConstants.avatarUrl);
        setAnchorName(DetailConstants.nickname);
        setMaobi(DetailConstants.maobi);
        setBamboo(DetailConstants.bamboo);
        setContributors(DetailConstants.contributors);
        setFans(DetailConstants.fans);
        setHeight(DetailConstants.height);
        setAnchorLevel(DetailConstants.anchorLevel, DetailConstants.anchorLevelExp, DetailConstants.anchorLevelMax);
        setUserLevel(DetailConstants.userLevel, DetailConstants.userLevelExp, DetailConstants.userLevelMax);
    }

    @Override
    public final void setAvatar(String url) {
        // An empty or null URL keeps whatever image is already shown.
        if(!TextUtils.isEmpty(url)){
            ImageLoader.init();
            ImageLoader.loadResized(avator,
                    R.dimen.pl_libdetail_my_detail_icon_width,
                    R.dimen.pl_libdetail_my_detail_icon_height,
                    url);
        }
    }

    @Override
    public final void setAnchorName(String anchor) {
        if(anchor != null) {
            anchorName.setText(anchor);
        }
    }

    @Override
    public final void setMaobi(String maobi) {
        // NumberFormatter.formatLarge receives the raw string, so these totals are supplied as
        // text. A null value leaves the old text.
        if(maobi != null) {
            this.maobi.setText(NumberFormatter.formatLarge(maobi));
        }
    }

    @Override
    public final void setBamboo(String bamboo) {
        if(bamboo != null) {
            this.bamboo.setText(NumberFormatter.formatLarge(bamboo));
        }
    }

    @Override
    public final void setContributors(List<Sticker> contributorList) {
        // Each of the three slots is filled on its own. A list of size 2 loads the first two icons
        // and puts the placeholder in the third. An entry with an empty imageUrl also gets the
        // placeholder. The list itself must not be null.
        if(contributorList.size() >0 && !TextUtils.isEmpty(contributorList.get(0).imageUrl)) {
            ImageLoader.init();
            ImageLoader.loadResized(contributor1,
            R.dimen.pl_libdetail_my_detail_contributor_icon_width,
            R.dimen.pl_libdetail_my_detail_contributor_icon_height,
            contributorList.get(0).imageUrl);
        } else {
            contributor1.setImageResource(R.drawable.pl_libres_icon_null);
        }
        if(contributorList.size() >= 2&& !TextUtils.isEmpty(contributorList.get(1).imageUrl)) {
            ImageLoader.init();
            ImageLoader.loadResized(contributor2,
            R.dimen.pl_libdetail_my_detail_contributor_icon_width,
            R.dimen.pl_libdetail_my_detail_contributor_icon_height,
            contributorList.get(1).imageUrl);
        } else {
            contributor2.setImageResource(R.drawable.pl_libres_icon_null);
        }
        if(contributorList.size() >= 3&& !TextUtils.isEmpty(contributorList.get(2).imageUrl)) {
            ImageLoader.init();
            ImageLoader.loadResized(contributor3,
            R.dimen.pl_libdetail_my_detail_contributor_icon_width,
            R.dimen.pl_libdetail_my_detail_contributor_icon_height,
            contributorList.get(2).imageUrl);
        } else {
            contributor3.setImageResource(R.drawable.pl_libres_icon_null);
        }
    }

    @Override
    public final void setFans(long fansNum) {
        // Negative counts are clamped to 0 before formatting, so -5 is shown as the formatted 0.
        long fans = fansNum<0?0:fansNum;
        this.fans.setText(NumberFormatter.formatCount(String.valueOf(fans)));
    }

    @Override
    public final void setHeight(long height) {
        long num = height<0?0:height;
        float value;
        String unit;
        // The raw value is scaled by 1000 per unit step. Up to 1,000,000 it is divided by 1000 and
        // labelled mm; below 1,000,000,000 it is divided by a million and labelled m; otherwise it
        // is divided by a billion and labelled km. For example, 1,234,567 gives 1.234567, rounded
        // to 1.23 and shown as 1.23m, while 500,000 gives 500.0mm.
        if (num <= 1000000L) {
            value = num / 1000f;
            unit = "mm";
        } else if (num < 1000000000L) {
            value = num / 1000000f;
            unit = "m";
        } else {
            value = num / 1000000000f;
            unit = "km";
        }
        // 保留两位小数
        this.height.setText(Math.round(value * 100f) / 100f + unit);
    }

    @Override
    public final void setAnchorLevel(int level,double current, double next) {
        // The same anchor level icon is loaded into both the info header and the level section.
        ImageLoader.init();
        ImageLoader.loadResource(anchorInfoLeverIcon,
                R.dimen.pl_libdetail_my_detail_icon_anchor_level_width,
                R.dimen.pl_libdetail_my_detail_icon_anchor_level_height,
                LevelUtils.getAnchorLevelIcon(level));
        ImageLoader.init();
        ImageLoader.loadResource(anchorLeverIcon,
                R.dimen.pl_libdetail_my_detail_icon_anchor_level_width,
                R.dimen.pl_libdetail_my_detail_icon_anchor_level_height,
                LevelUtils.getAnchorLevelIcon(level));
        // The bar's two end labels come from the thresholds for this level and the next one. The
        // next one is looked up even at the maximum level.
        anchorLeverNumeric.setCurrent(LevelUtils.getAnchorLevelNumeric(level));
        anchorLeverNumeric.setNext(LevelUtils.getAnchorLevelNumeric(level + 1));
        // At or past the maximum level, the bar is full and shows a fixed text instead of numbers.
        if (LevelUtils.getMaxAnchorLevel() <= level) {
            anchorLeverNumeric.setText(activity.getString(R.string.pl_libdetail_my_detail_anchor_max));
            anchorLeverNumeric.setProgress(100f);
        } else {
            // Otherwise current is rounded to two decimals and shown against next. With current
            // 3.14159 and next 10, the bar is at 31.4 percent and the text gets 3.14 and the
            // remaining 6.86. A current value above ten million, or a remainder of ten million or
            // more, uses formatLarge instead of two-decimal text.
            double result = roundTwoDecimals(current);
            double offset = next - result;
            anchorLeverNumeric.setProgress((float) (100 * result / next));
            anchorLeverNumeric.setText(String.format(
                    activity.getString(R.string.pl_libdetail_my_detail_format_anchor_level),
                    (result > 10000000 ? NumberFormatter.formatLarge(String.valueOf(result)) :
                            String.format("%.2f",result)),
                    (offset >= 10000000 ? NumberFormatter.formatLarge(String.valueOf(offset)) :
                            String.format("%.2f",offset))));
        }
    }

    @Override
    public final void setUserLevel(String level,double current, double next) {
        // A null, empty or non-numeric level string falls back to level 0, and parse errors are
        // logged, so the user badge still renders.
        int tLevel = 0;
        if(!TextUtils.isEmpty(level)){
            try {
                tLevel = Integer.parseInt(level);
            }catch (Exception e){
                Logger.error("DetailView",e.getMessage());
            }
        }
        ImageLoader.init();
        ImageLoader.loadResource(anchorInfoUserLeverIcon,
                R.dimen.pl_libdetail_my_detail_icon_user_level_width,
                R.dimen.pl_libdetail_my_detail_icon_user_level_height,
                LevelUtils.getUserLevelIcon(tLevel));
        ImageLoader.init();
        ImageLoader.loadResource(userLeverIcon,
                R.dimen.pl_libdetail_my_detail_icon_user_level_width,
                R.dimen.pl_libdetail_my_detail_icon_user_level_height,
                LevelUtils.getUserLevelIcon(tLevel));
        userLeverNumeric.setCurrent(LevelUtils.getUserLevelNumeric(tLevel));
        userLeverNumeric.setNext(LevelUtils.getUserLevelNumeric(tLevel + 1));
        // Uses the same maximum-level and progress rules as setAnchorLevel, but with the user
        // level table and strings.
        if (LevelUtils.getMaxUserLevel() <= tLevel) {
            userLeverNumeric.setText(activity.getString(R.string.pl_libdetail_my_detail_user_max));
            userLeverNumeric.setProgress(100f);
        } else {
            double result = roundTwoDecimals(current);
            double offset = next - result;
            userLeverNumeric.setProgress((float) (100 * result / next));
            userLeverNumeric.setText(String.format(
                    activity.getString(R.string.pl_libdetail_my_detail_format_user_level),
                    (result > 10000000 ? NumberFormatter.formatLarge(String.valueOf(result)) :
                            String.format("%.2f",result)),
                    (offset >= 10000000 ? NumberFormatter.formatLarge(String.valueOf(offset)) :
                            String.format("%.2f",offset))));
        }
    }

    /**
     * Rounds to two decimals by passing the value times 100 through Math.round and dividing back:
     * 3.14159 becomes 314.159, then 314, then 3.14.
     */
    private static double roundTwoDecimals(double num) {
        return (double)Math.round(num*100)/100;
    }
}
