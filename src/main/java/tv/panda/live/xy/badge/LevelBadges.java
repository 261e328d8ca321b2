/*
 * Loads level badge images into Fresco SimpleDraweeView widgets, preferring a remote icon and
 * falling back to a bundled drawable. Each method does nothing when the view or context is null.
 * Except for the panda badge, each one resolves a URL from the given icon string and loads it
 * resized when ImageUrlUtil accepts it as an image URL; otherwise it loads a drawable picked by
 * the numeric level. Sizes are dimension resource ids, either fixed per badge kind or supplied by
 * the caller in the Sized variants. The methods share no state, so they can be called in any
 * order.
 */
package tv.panda.live.xy.badge;

import android.content.Context;
import android.support.annotation.DimenRes;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.panda.live.image.ImageLoader;
import tv.panda.live.image.ImageUrlUtil;
import tv.panda.live.res.LevelConfigManager;
import tv.panda.live.res.LevelImagePath;
import tv.panda.live.xy.R;
import tv.panda.live.xy.adapter.LevelIconMapper;
import tv.panda.live.xy.xyRoom.XYRoomLevelUtils;
import tv.panda.live.xy.xygrank.LevelIcons;

public final class LevelBadges {
    public static void loadUserLevelIcon(SimpleDraweeView simpleDraweeView, String levelicon, int level, Context context) {
        if (simpleDraweeView != null && context != null) {
            // These are R.dimen resource ids, passed to ImageLoader as they stand.
            int iconWidth = R.dimen.pl_libxy_common_dimen_lib_xy_user_icon_width;
            int iconHeight = R.dimen.pl_libxy_common_dimen_lib_xy_user_icon_height;
            // The application context is used for the URL lookup; if levelicon yields no image
            // URL, the level number alone picks the bundled icon through
            // LevelIcons.getLevelIconResId.
            String str = LevelIcons.getLevelIconUrl(context.getApplicationContext(), levelicon);
            if (ImageUrlUtil.isImageUrl(str)) {
                ImageLoader.loadResized(simpleDraweeView, iconWidth, iconHeight, str);
            } else {
                ImageLoader.loadResource(simpleDraweeView, iconWidth, iconHeight, LevelIcons.getLevelIconResId(level));
            }
        }
    }

    /**
     * Same choice as loadUserLevelIcon, but width and height are dimension resource ids chosen by
     * the caller.
     */
    public static void loadUserLevelIconSized(SimpleDraweeView simpleDraweeView, @DimenRes int width, @DimenRes int height, String levelicon, int level, Context context) {
        if (simpleDraweeView != null && context != null) {
            String str = LevelIcons.getLevelIconUrl(context.getApplicationContext(), levelicon);
            if (ImageUrlUtil.isImageUrl(str)) {
                ImageLoader.loadResized(simpleDraweeView, width, height, str);
            } else {
                ImageLoader.loadResource(simpleDraweeView, width, height, LevelIcons.getLevelIconResId(level));
            }
        }
    }

    public static void loadHostLevelIcon(SimpleDraweeView simpleDraweeView, String hlevelicon, int hostlevel, Context context) {
        if (simpleDraweeView != null && context != null) {
            int width = R.dimen.pl_libxy_common_dimen_lib_xy_zhu_bo_icon_width;
            int height = R.dimen.pl_libxy_common_dimen_lib_xy_zhu_bo_icon_height;
            // Host badges resolve both the URL and the fallback through XYRoomLevelUtils, and they
            // receive the context as given rather than its application context.
            String netWorkImg = XYRoomLevelUtils.getLevelImageUrl(context, hlevelicon);
            if (ImageUrlUtil.isImageUrl(netWorkImg)) {
                ImageLoader.loadResized(simpleDraweeView, width, height, netWorkImg);
            } else {
                ImageLoader.loadResource(simpleDraweeView, width, height, XYRoomLevelUtils.getLevelIcon(hostlevel));
            }
        }
    }

    public static void loadPandaLevelIcon(SimpleDraweeView simpleDraweeView, int level, Context context) {
        if (simpleDraweeView != null && context != null) {
            int panda_icon_width = R.dimen.pl_libxy_common_dimen_lib_xy_panda_icon_width;
            int panda_icon_height = R.dimen.pl_libxy_common_dimen_lib_xy_panda_icon_height;
            // The config table is indexed from zero while levels start at one, so level 1 reads
            // entry 0 and level 5 reads entry 4.
            LevelImagePath imagePath = LevelConfigManager.getInstance().getLevelImagePath(level - 1);
            // An empty configured path falls back to fallbackPath; both branches load resized,
            // with no bundled drawable and no image URL check.
            if (TextUtils.isEmpty(imagePath.path)) {
                ImageLoader.loadResized(simpleDraweeView, panda_icon_width, panda_icon_height, imagePath.fallbackPath);
            } else {
                ImageLoader.loadResized(simpleDraweeView, panda_icon_width, panda_icon_height, imagePath.path);
            }
        }
    }

    /**
     * Section badges share the user badge's URL lookup but fall back to
     * LevelIconMapper.resolveLevelIcon instead of LevelIcons, at the section width and height.
     */
    public static void loadUserSectionIcon(SimpleDraweeView simpleDraweeView, String levelicon, int level, Context context) {
        if (simpleDraweeView != null && context != null) {
            int global_section_width = R.dimen.pl_libxy_common_dimen_lib_xy_user_section_width;
            int global_section_height = R.dimen.pl_libxy_common_dimen_lib_xy_user_section_height;
            String str = LevelIcons.getLevelIconUrl(context.getApplicationContext(), levelicon);
            if (ImageUrlUtil.isImageUrl(str)) {
                ImageLoader.loadResized(simpleDraweeView, global_section_width, global_section_height, str);
            } else {
                ImageLoader.loadResource(simpleDraweeView, global_section_width, global_section_height, LevelIconMapper.resolveLevelIcon(level));
            }
        }
    }

    /**
     * Caller-sized form of loadUserSectionIcon, with the same URL-first order and LevelIconMapper
     * fallback.
     */
    public static void loadUserSectionIconSized(SimpleDraweeView simpleDraweeView, @DimenRes int width, @DimenRes int height, String levelicon, int level, Context context) {
        if (simpleDraweeView != null && context != null) {
            String str = LevelIcons.getLevelIconUrl(context.getApplicationContext(), levelicon);
            if (ImageUrlUtil.isImageUrl(str)) {
                ImageLoader.loadResized(simpleDraweeView, width, height, str);
            } else {
                ImageLoader.loadResource(simpleDraweeView, width, height, LevelIconMapper.resolveLevelIcon(level));
            }
        }
    }
}
