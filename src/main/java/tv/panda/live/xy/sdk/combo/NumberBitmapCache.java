/*
 * Loads digit bitmaps 0 to 9 and an X bitmap from assets on first request, scales them for screen
 * density and keeps them in one shared instance. Each getter returns the same cached objects after
 * its first call. setDensity only affects bitmaps loaded after it is called, because cached
 * bitmaps are never rescaled.
 */
package tv.panda.live.xy.sdk.combo;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Function : 涟涟礼物图片资源获取,单例
 */

public class NumberBitmapCache {

    /**
     * Defaults to 3.0, the density the assets target, which gives a scale factor of 1.
     */
    private float density = 3.0f;

    private List<Bitmap> numberBitmaps;

    private Bitmap xBitmap;

    private static NumberBitmapCache instance = new NumberBitmapCache();

    private NumberBitmapCache(){

    }

    public static NumberBitmapCache getInstance() {
        return instance;
    }

    /**
     * The list index equals the digit. A failed load adds null at that index, and the list is
     * still cached, so the load is not retried.
     */
    public List<Bitmap> getNumberBitmaps(Context context) {
        if(numberBitmaps==null){
            numberBitmaps = new ArrayList<>();
            for(int i=0;i<10;i++){
                String name = "giftico/pl_libxy_number_" + i + ".png";
                numberBitmaps.add(loadBitmap(context, name));
            }
        }
        return numberBitmaps;
    }

    /***
     * 目前图片是写死的,如果有分辨率不同的情况,需要根据密度进行缩放
     *
     * @param density 设备density
     */
    public void setDensity(float density) {
        this.density = density;
    }

    public Bitmap getXBitmap(Context context) {
        // A null result is not cached, so a failed X load is retried on the next call.
        if(xBitmap==null){
            String xName = "giftico/number_X.png";
            xBitmap = loadBitmap(context,xName);
        }
        return xBitmap;
    }

    private Bitmap loadBitmap(Context context,String name){
        AssetManager mAssetManager;
        Bitmap bitmap = null;
        if(context==null){
            return bitmap;
        }
        mAssetManager = context.getResources().getAssets();
        InputStream in = null;
        try {
            in = mAssetManager.open(name);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel and has no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565; //优化压缩
            Bitmap rawBitmap = BitmapFactory.decodeStream(in, null, options);

            int width = rawBitmap.getWidth();
            int height = rawBitmap.getHeight();

            /**
             * 当前图是基于3.0的density设计,如果density系数不同,需要根据下面系数进行
             */
            float model = 3.0f;

            // Scales by density / 3.0. For example, a 90x120 asset at density 2.0 becomes 60x80;
            // the int casts drop any fraction.
            bitmap = Bitmap.createScaledBitmap(rawBitmap, (int) ((width* (density /model))),
                    (int) (height* (density /model)), false);
        } catch (Exception e) {
            // Any failure, including a missing asset or a decode that yields null, is printed and
            // leaves bitmap null.
            e.printStackTrace();
        }finally {
            if(in!=null){
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return bitmap;
    }

}
