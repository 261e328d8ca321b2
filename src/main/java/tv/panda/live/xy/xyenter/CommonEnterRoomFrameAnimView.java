/*
 * Turns an entry-effect id into a list of PNG frame files in the app cache, plus a repeat count,
 * and hands them to the inherited frame player. requestEffects stores the parcel list returned by
 * the gift API and starts prefetching its assets. Until a non-null list arrives, every lookup here
 * returns null, so no effect can be resolved. An effect's cache folder is named after the last
 * segment of its source URL, with the extension removed. The frame sequence is expanded from each
 * frame entry's start, end and repeat values, and each frame file is named by its index.
 */
package tv.panda.live.xy.xyenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.panda.live.xy.xyenter.api.GiftApi;
import tv.panda.live.xy.xyenter.bean.ParcelInfo;
import tv.panda.live.xy.xyenter.download.GiftDownloader;

public class CommonEnterRoomFrameAnimView extends CommonEnterTextureFrameAnimView {


    /**
     * 动画礼物信息集合
     */
    private List<ParcelInfo> parcelList;
    public CommonEnterRoomFrameAnimView(Context context) {
        super(context);
    }

    public CommonEnterRoomFrameAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonEnterRoomFrameAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 根据特效 id 设置动画帧序列
     *
     * @param giftId 特效 id
     */
    public void setFiles(String giftId) {
        //设置动画帧
        File[] files = getEffectFiles(giftId);
        // Falls back to 0 when the id has no effect_control or its repeat string does not parse.
        int repeatCount = getRepeatCount(giftId);
        // Passes the expanded frames to the inherited setFiles(File[], int). An unknown id passes
        // null files.
        this.setFiles(files, repeatCount);
    }

    /**
     * Needs both a loaded parcel list and an existing cache folder whose frame config expands to
     * at least one file. An existing folder with no frame config gives an empty array, so this
     * returns false.
     */
    public boolean hasEffectFiles(String giftId) {
        File[] files = getEffectFiles(giftId);
        return files != null && files.length > 0;
    }

    /**
     * 请求进场特效礼物列表
     **/
    public void requestEffects(String time, String token) {
        // Fetches the "Enter_Effects" category. The result replaces parcelList wholesale, which
        // every lookup below reads.
        GiftApi.getInstance().fetchParcels(getContext(), "Enter_Effects", time, token, new GiftApi.ParcelCallback() {
            @Override
            public void onParcelsLoaded(List<ParcelInfo> bean) {
                // A null result keeps any earlier list and skips the prefetch.
                if (bean != null) {
                    parcelList = bean;
                    // Starts downloading assets for the same list that the lookups will search.
                    GiftDownloader.getInstance().prefetchGifts(getContext(), parcelList);
                    GiftApi.reset();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                GiftApi.reset();
            }
        });
    }

    /**
     * 获取 特效礼物重复次数
     **/
    int getRepeatCount(String giftId) {
        int repeat = 0;
        ParcelInfo.EffectControl control = getEffectControl(giftId);
        if (control != null) {
            try {
                // repeat is a string field. A null or non-numeric value throws, is caught, and
                // leaves 0.
                repeat = Integer.parseInt(control.repeat);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return repeat;
    }

    /**
     * @param giftId 获取某一个特效的 完整帧序列
     **/
    File[] getEffectFiles(String giftId) {
        // 根据enterId查找对应的动画资源路径
        if (TextUtils.isEmpty(giftId)) {
            return null;
        }
        ParcelInfo.Icon.Android info = getAndroidIcon(giftId);
        if (info == null) {
            return null;
        }
        // 动画资源地址
        String url = info.source_enter_app;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Example: url ".../abc.zip" resolves to <cacheDir>/xy/gifts/abc.
        String path = buildCachePath(url);
        File dir = new File(path);
        // 判断动画文件夹是否存在
        if (dir.exists()) {
            // 判断是否是文件夹
            if (dir.isDirectory()) {
                // Example: frames [{start 1, end 3, repeat 2}] give 1,2,3,1,2,3.png in that order.
                // A repeat of 0 or less, or a start above end, adds nothing. The listed files are
                // not checked for existence.
                ArrayList<File> fileArrayList = new ArrayList<>();
                ParcelInfo.EffectControl control = getEffectControl(giftId);
                if (control != null) {
                    // 帧序列播放信息
                    List<ParcelInfo.EffectControl.Frame> frames = control.frames;
                    if (frames != null) {
                        for (ParcelInfo.EffectControl.Frame frame : frames) {
                            if (frame != null) {
                                try {
                                // 重复次数
                                int repeat = Integer.parseInt(frame.repeat);
                                // 帧开始
                                int start = Integer.parseInt(frame.start);
                                // 帧结束
                                int end = Integer.parseInt(frame.end);
                                for (int j = 0; j < repeat; j++) {
                                    for (int i = start; i <= end; i++) {
                                        fileArrayList.add(new File(dir, i + ".png"));
                                    }
                                }
                                } catch (NumberFormatException ex) {
                                    // A frame entry with a missing or non-numeric value adds nothing.
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // 若无资源配置，fileArrayList.size()=0
                File[] files = new File[fileArrayList.size()];
                fileArrayList.toArray(files);
                return files;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the android icon of the first entry whose id matches and whose icon is non-null.
     * Matches with a null icon are skipped, so the search goes on to later entries.
     */
    private ParcelInfo.Icon.Android getAndroidIcon(String enterId) {
        if (this.parcelList == null || TextUtils.isEmpty(enterId)) {
            return null;
        }
        ParcelInfo.Icon.Android info = null;
        for (ParcelInfo gift : this.parcelList) {
            if (enterId.equals(gift.id)) {
                if (gift.icon != null) {
                    info = gift.icon.android;
                    break;
                }
            }
        }
        return info;
    }

    /**
     * Unlike getAndroidIcon, this stops at the first id match even when its effect_control is
     * null.
     */
    private ParcelInfo.EffectControl getEffectControl(String enterId) {
        if (this.parcelList == null || TextUtils.isEmpty(enterId)) {
            return null;
        }
        ParcelInfo.EffectControl effectControl = null;
        for (ParcelInfo gift : this.parcelList) {
            if (enterId.equals(gift.id)) {
                effectControl = gift.effect_control;
                break;
            }
        }
        return effectControl;
    }

    private String buildCachePath(String url) {
        File cache = getContext().getCacheDir();
        String path = cache.getAbsolutePath() + "/xy/gifts/";
        String name = getFileName(url);
        String dirName = stripExtension(name);
        String fullPath = path + dirName;
        return fullPath;
    }

    private String getFileName(String url) {
        // Keeps the text after the last '/'. A URL without '/' is kept whole, and an empty one
        // gives null.
        return TextUtils.isEmpty(url) ? null : url.substring(url.lastIndexOf("/") + 1);
    }

    private String stripExtension(String name) {
        // Drops everything from the last '.'. A null or empty name gives "", so the path ends at
        // the gifts directory itself. A name without '.' is kept whole.
        int dot = TextUtils.isEmpty(name) ? -1 : name.lastIndexOf(".");
        return TextUtils.isEmpty(name) ? "" : (dot < 0 ? name : name.substring(0, dot));
    }
    /**
     * EnterEffectsView only plays effects whose source type is "2" or "3".
     */
    public String getEnterSourceType(String enterId) {
        if (this.parcelList == null || TextUtils.isEmpty(enterId)) {
            return null;
        }
        String enterSourceType = null;
        for (ParcelInfo gift : this.parcelList) {
            if (enterId.equals(gift.id)) {
                enterSourceType = gift.enter_source_type;
                break;
            }
        }
        return enterSourceType;
    }

    public String getEnterInfoDirection(String enterId) {
        if (this.parcelList == null || TextUtils.isEmpty(enterId)) {
            return null;
        }
        String enter_info_direction = null;
        for (ParcelInfo gift : this.parcelList) {
            // Takes the first match that has an icon and reads its android info.
            if (enterId.equals(gift.id) && gift.icon != null) {
                enter_info_direction = gift.icon.android.enter_info_direction;
                break;
            }
        }
        return enter_info_direction;
    }
    /**
     * When this text is non-empty, WelcomeUserView uses it in place of the random greeting.
     */
    public String getEnterInfoDec(String enterId) {
        if (this.parcelList == null || TextUtils.isEmpty(enterId)) {
            return null;
        }
        String enter_info_dec = null;
        for (ParcelInfo gift : this.parcelList) {
            if (enterId.equals(gift.id) && gift.icon != null) {
                enter_info_dec = gift.icon.android.enter_info_dec;
                break;
            }
        }
        return enter_info_dec;
    }

}
