/*
 * Resolves a guard level key to an icon and puts it into a Fresco drawee view. show first maps the
 * key to an image URL through the local config from XYBiz. When that gives an image URL it loads
 * it from the network. Otherwise, or when that load fails, showFallback picks a bundled drawable
 * by icon type. The key-to-drawable tables return a non-positive id for unknown keys, which
 * showFallback reports as failure. The optional IconCallback hears onSuccess or onFailure.
 */
package tv.panda.live.xy.guard;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.DimenRes;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.image.ImageUrlUtil;
import tv.panda.live.xy.R;

public final class GuardIconUtil {

    // 守护用户列表图标大小
    public static float iconSize1 = 13;      // 守护图标1的尺寸
    public static float iconSize2 = 13;      // 守护图标2的尺寸
    public static float iconSize3 = 13;      // 守护图标3的尺寸

    // 守护徽章大尺寸
    public static float iconSizeLarge = 24.605f;     // 守护大图标的尺寸

    // 守护徽章类型
    public enum ICON_TYPE {
        GUARD_LEVEL_ANCHOR,
        GUARD_USER,
    }


    /**
     * Returns at once, with no callback, when the context or view is null. fixWidth and fixHeight
     * are dimension resource ids passed straight to ImageLoader. The fallback gets the original
     * levelUrl key rather than the resolved URL, because the drawable tables are keyed by level
     * names.
     */
    public static void show(Context ctx, SimpleDraweeView view, final String levelUrl, @DimenRes int fixWidth, @DimenRes int fixHeight, ICON_TYPE iconType, final IconCallback callback) {

        if(ctx == null || view == null) {
            return;
        }

        String imgPath = resolveLevelUrl(ctx, levelUrl);

        if (ImageUrlUtil.isImageUrl(imgPath)) {
            ControllerListener<ImageInfo> baseControllerListener = new BaseControllerListener<ImageInfo>() {
                // Fires once the final network image is set, so onSuccess on this path means the
                // image actually arrived.
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                // After a failed network load the callback still gets onSuccess if a bundled
                // drawable exists, so a caller cannot tell the two paths apart.
                @Override
                public void onFailure(String id, Throwable throwable) {
                    // 网络图加载失败时改用本地资源
                    showFallback(levelUrl, callback, view, fixWidth, fixHeight, iconType);
                }
            };
            ImageLoader.loadResized(view, fixWidth, fixHeight, imgPath, baseControllerListener);

        } else{
            // Reached when no URL was resolved or the resolved string is not an image URL.
            showFallback(levelUrl, callback, view, fixWidth, fixHeight, iconType);
        }
    }

    /**
     * Returns null for an empty key or for a key absent from the local config map; otherwise
     * returns the value stored under that key.
     */
    public static String resolveLevelUrl(Context ctx, String levelUrl) {
        String url = null;
        if (!TextUtils.isEmpty(levelUrl)) {
            ArrayMap<String, String> guardRoomData = XYBiz.getInstance().getLocalConfig(ctx);
            if (guardRoomData.containsKey(levelUrl)) {
                url = guardRoomData.get(levelUrl);
            }
        }
        return url;
    }

    /**
     * ANCHOR icons use the guardroom table and USER icons the small-icon table; any other type,
     * null included, leaves resID at -1. The <= 0 test catches both tables' miss values, -1 from
     * levelResId and 0 from getSmallIconRes. Example: GUARD_USER with "guarduser2" yields the year
     * drawable and onSuccess.
     */
    private static void showFallback(String levelUrl, IconCallback callback, SimpleDraweeView view, @DimenRes int fixWidth, @DimenRes int fixHeight, ICON_TYPE iconType) {
        int resID = -1;

        if (iconType == ICON_TYPE.GUARD_LEVEL_ANCHOR) {
            resID = levelResId(levelUrl);
        } else if (iconType == ICON_TYPE.GUARD_USER) {
            resID = getSmallIconRes(levelUrl);

        }

        if (resID <= 0) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        // onSuccess is called right after loadResource returns, without any load listener.
        ImageLoader.loadResource(view, fixWidth, fixHeight, resID);
        if (callback != null) {
            callback.onSuccess();
        }

    }

    /**
     * Only the exact keys guardroom1 to guardroom3 match; anything else, null included, returns
     * -1.
     */
    private static int levelResId(String url) {
        int resID = -1;

        if ("guardroom1".equals(url)) {
            resID = R.drawable.pl_libxy_guard_level_1;
        } else if ("guardroom2".equals(url)) {
            resID = R.drawable.pl_libxy_guard_level_2;
        } else if ("guardroom3".equals(url)) {
            resID = R.drawable.pl_libxy_guard_level_3;
        }
        return resID;
    }

    /**
     * 根据守护level获取对应资源id
     *
     * @param guardLevel 守护级别
     *
     */
    public static int getSmallIconRes(String guardLevel) {
        // Three spellings per tier map to one drawable: suffix 1 gives the small month drawable
        // and suffix 2 the small year drawable. Unknown or empty keys return 0.
        int resId = 0;
        if (!TextUtils.isEmpty(guardLevel)) {
            // The emptiness check also keeps a null key out of the string switch, which would
            // throw NullPointerException.
            switch (guardLevel) {
                case "guardsection1":
                case "guard_badge_1":
                case "guarduser1":
                    resId = R.drawable.pl_libxy_xy_guard_small_month_icon;
                    break;
                case "guardsection2":
                case "guard_badge_2":
                case "guarduser2":
                    resId = R.drawable.pl_libxy_xy_guard_small_year_icon;
                    break;
                default:
                    break;
            }
        }
        return resId;
    }

    /*进入房间守护背景图*/
    public static int getRoomBgRes(String guardLevel) {
        // Uses the same key groups as getSmallIconRes, giving the month or year room-entry
        // background, or 0 when nothing matches.
        int resId = 0;
        if (!TextUtils.isEmpty(guardLevel)) {
            switch (guardLevel) {
                case "guardsection1":
                case "guard_badge_1":
                case "guarduser1":
                    resId = R.drawable.pl_libxy_xy_room_enter_guard_month_bg;
                    break;
                case "guardsection2":
                case "guard_badge_2":
                case "guarduser2":
                    resId = R.drawable.pl_libxy_xy_room_enter_guard_year_bg;
                    break;
                default:
                    break;
            }
        }
        return resId;
    }

    /**
     * On the fallback path exactly one method is called per show. On the network path onSuccess
     * comes from the final image, or from the fallback after a failure.
     */
    public interface IconCallback {
        void onSuccess();
        void onFailure();
    }

}
