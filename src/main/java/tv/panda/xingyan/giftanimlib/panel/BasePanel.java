/*
 * Shared base for the gift animation panels. It keeps the host View, whose size and Context it
 * reads, and the gift catalog passed to setGifts. It turns a gift id into an ordered list of frame
 * image files under the app cache directory. Subclasses do the playback through draw and the
 * lifecycle hooks. loadFiles and findLocation both search the catalog, so until setGifts has been
 * called they only return null and 0.
 */
package tv.panda.xingyan.giftanimlib.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.panda.xingyan.giftanimlib.model.GiftInfo;

public abstract class BasePanel {

  private Map<String, String> extraParams;
  private View animView;
  private Context context;
  private List<GiftInfo> gifts;

  public BasePanel(@NonNull View mAnimView) {
    animView = mAnimView;
    context = mAnimView.getContext();
  }

  public int getViewWidth() {
    return animView.getWidth();
  }

  public int getViewHeight() {
    return animView.getHeight();
  }

  public abstract void onCreate();

  public abstract void onDestroy();

  public abstract void onResume();

  public abstract void onPause();

  public abstract void draw(Canvas canvas) ;

  public void setGifts(List<GiftInfo> giftInfos) {
    gifts = giftInfos;
  }

  /**
   * Returns null when the id is empty, no matching gift has an android bean, its effect URL is
   * empty, or the cache directory is missing or not a directory. Otherwise it builds the playlist
   * from the effect control, where end is exclusive. For example, repeat 2 with one frame {start
   * 0, end 3, repeat 1} gives 0.png, 1.png, 2.png, 0.png, 1.png, 2.png. Files are not checked for
   * existence.
   */
  File[] loadFiles(String giftId) throws Exception {
    File[] result;
    if (TextUtils.isEmpty(giftId)) result = null;
    else {
      GiftInfo.IconBean.AndroidBean androidBean = findAndroidBean(giftId);
      if (androidBean == null) return null;
      String effectUrl = androidBean.getEffect1();
      if (TextUtils.isEmpty(effectUrl)) result = null;
      else {
        // For example, effect URL "a/b/gift12.zip" maps to <cacheDir>/xy/gifts/gift12.
        String dirPath = buildCachePath(effectUrl);

        File dir = new File(dirPath);
        if (!dir.exists()) {
          result = null;
        } else if (!dir.isDirectory()) {
          result = null;
        } else {
          ArrayList<File> files = new ArrayList<>();
          GiftInfo.EffectControl effect_control = findEffectControl(giftId);
          // With no effect control, or a repeat of 0 or less, the list stays empty and the method
          // returns an empty array, not null.
          if (effect_control != null && effect_control.repeat > 0) {
            for (int i = 0; i < effect_control.repeat; i++) {
              if (effect_control.frames == null) continue;
              for (GiftInfo.EffectControl.EffectFrame frame : effect_control.frames) {
                for (int j = 0; j < frame.repeat; j++) {
                  for (int k = frame.start; k < frame.end; k++) {
                    files.add(new File(dir, k + ".png"));
                  }
                }
              }
            }
          }

          result = new File[files.size()];
          files.toArray(result);
        }
      }
    }
    return result;
  }

  @Nullable
  private GiftInfo.EffectControl findEffectControl(String giftId) {
    GiftInfo.EffectControl result = null;
    if (gifts == null || TextUtils.isEmpty(giftId)) return result;
    for (GiftInfo gift : gifts) {
      if (!giftId.equals(gift.getId())) continue;
      result = gift.getEffect_control();
      break;
    }
    return result;
  }

  @Nullable
  private GiftInfo.IconBean.AndroidBean findAndroidBean(String giftId) {
    GiftInfo.IconBean.AndroidBean result = null;
    if (gifts == null || TextUtils.isEmpty(giftId)) return result;
    for (GiftInfo gift : gifts) {
      if (!giftId.equals(gift.getId())) continue;
      GiftInfo.IconBean icon = gift.getIcon();
      if (icon == null) continue;
      result = icon.getAndroid();
      break;
    }
    return result;
  }

  private String buildCachePath(String serverPath) {

    File cacheFileDir = context.getCacheDir();
    String fileDir = cacheFileDir.getAbsolutePath() + "/xy/gifts/";
    String fileName = fileNameFromUrl(serverPath);
    String fileNameWithoutPostfix = stripExtension(fileName);

    return fileDir + fileNameWithoutPostfix;
  }

  /**
   * With no slash, lastIndexOf gives -1, so the substring starts at 0 and the whole string is
   * returned.
   */
  private String fileNameFromUrl(String fileUrl) {

    String fileName = null;
    if (TextUtils.isEmpty(fileUrl)) return null;

    int start = fileUrl.lastIndexOf("/");
    fileName = fileUrl.substring(start + 1);

    return fileName;
  }

  /**
   * Cuts at the last dot: "a.b.png" becomes "a.b". A name with no dot is returned unchanged, and
   * an empty name gives "".
   */
  private String stripExtension(String fileName) {

    String result = "";
    if (TextUtils.isEmpty(fileName)) return result;
    int start = fileName.lastIndexOf(".");
    result = start < 0 ? fileName : fileName.substring(0, start);

    return result;
  }

  /**
   * Returns 0 when the id is empty, there is no catalog, or no gift matches. Subclasses treat 0 as
   * a real location.
   */
  int findLocation(String giftId) {
    int result = 0;
    if (TextUtils.isEmpty(giftId) || gifts == null || TextUtils.isEmpty(giftId)) return result;
    for (GiftInfo gift : gifts) {
      if (!giftId.equals(gift.getId())) continue;
      result = gift.getLocation();
      break;
    }
    return result;
  }

  public void setExtraParams(Map<String, String> sunshines) {
    this.extraParams = sunshines;
  }
}
