package tv.panda.live.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Loads images into Fresco views at a given size (in pixels, or as dimension resources), and
 * decodes local image files no larger than a given size.
 */
public class ImageLoader {

    private static ImageLoader instance;

    /** A width and height in pixels. */
    public static class ImageSize {
        public final int width;
        public final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static synchronized void init() {
        if (instance == null) {
            instance = new ImageLoader();
        }
    }

    public static ImageLoader getInstance() {
        init();
        return instance;
    }

    /** Shows the url in view, decoded at the size the two dimension resources give. */
    public static void loadResized(SimpleDraweeView view, int widthDimen, int heightDimen, String url) {
        if (!TextUtils.isEmpty(url)) {
            load(view, ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)), pixels(view, widthDimen), pixels(view, heightDimen));
        }
    }

    /** Shows the local image file at path in view, decoded at the size the two dimension resources give. */
    public static void loadLocal(SimpleDraweeView view, int widthDimen, int heightDimen, String path) {
        loadResized(view, widthDimen, heightDimen, Uri.fromFile(new java.io.File(path)).toString());
    }

    /** Shows the drawable resId in view, decoded at the size the two dimension resources give. */
    public static void loadResource(SimpleDraweeView view, int widthDimen, int heightDimen, int resId) {
        load(view, ImageRequestBuilder.newBuilderWithResourceId(resId), pixels(view, widthDimen), pixels(view, heightDimen));
    }

    /** Shows the url in view, decoded at width x height pixels. */
    public void displayImage(SimpleDraweeView view, int width, int height, String url) {
        if (!TextUtils.isEmpty(url)) {
            load(view, ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)), width, height);
        }
    }

    /**
     * The size of image scaled, keeping its aspect, to the largest that fits in bounds; null
     * when either size is empty. For example bounds 1080x1722 and image 2000x1000 give 1080x540.
     */
    public static ImageSize fitSize(ImageSize bounds, ImageSize image) {
        if (bounds == null || image == null || bounds.width <= 0 || bounds.height <= 0
                || image.width <= 0 || image.height <= 0) {
            return null;
        }
        float ratio = Math.min((float) bounds.width / image.width, (float) bounds.height / image.height);
        return new ImageSize(Math.round(image.width * ratio), Math.round(image.height * ratio));
    }

    /**
     * Decodes the image file at path, sampled down by powers of two while half its size still
     * reaches max in width or height; null when the file can't be decoded.
     */
    public Bitmap decodeBitmap(String path, ImageSize max) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (max != null && max.width > 0 && max.height > 0
                && (options.outWidth / (sample * 2) >= max.width || options.outHeight / (sample * 2) >= max.height)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Shows the url in view, decoded at width x height dp. */
    public void loadUrl(SimpleDraweeView view, float widthDp, float heightDp, String url) {
        if (view != null) {
            displayImage(view, dp(view, widthDp), dp(view, heightDp), url);
        }
    }

    /** Shows the drawable resId in view, decoded at width x height dp. */
    public void loadResource(SimpleDraweeView view, float widthDp, float heightDp, int resId) {
        if (view != null) {
            load(view, ImageRequestBuilder.newBuilderWithResourceId(resId), dp(view, widthDp), dp(view, heightDp));
        }
    }

    /** As loadResource, with the size already in pixels. */
    public void display(SimpleDraweeView view, float width, float height, int resId) {
        load(view, ImageRequestBuilder.newBuilderWithResourceId(resId), (int) width, (int) height);
    }

    /** As loadResized, telling listener when the image is set or fails. */
    public static void loadResized(SimpleDraweeView view, int widthDimen, int heightDimen, String url,
                                   ControllerListener<ImageInfo> listener) {
        if (view != null && !TextUtils.isEmpty(url)) {
            load(view, ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)), pixels(view, widthDimen),
                    pixels(view, heightDimen), listener);
        }
    }

    private static int dp(SimpleDraweeView view, float dp) {
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }

    private static int pixels(SimpleDraweeView view, int dimen) {
        return view.getResources().getDimensionPixelSize(dimen);
    }

    /**
     * Decodes url at about width x height pixels and hands a copy of the bitmap to callback on the
     * main thread.
     */
    public void loadBitmap(String url, int width, int height, final ImageLoadCallback<Bitmap> callback) {
        final Uri uri = Uri.parse(url);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, height)).build();
        Fresco.getImagePipeline().fetchDecodedImage(request, null).subscribe(
                new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        if (bitmap != null) {
                            Bitmap.Config config = bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig();
                            callback.onSuccess(uri, bitmap.copy(config, false));
                        }
                    }

                    @Override
                    protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> source) {
                        callback.onFailure(uri, source.getFailureCause());
                    }

                    @Override
                    public void onCancellation(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> source) {
                        callback.onCancel(uri);
                    }
                }, com.facebook.common.executors.UiThreadImmediateExecutorService.getInstance());
    }

    private static void load(SimpleDraweeView view, ImageRequestBuilder builder, int width, int height) {
        load(view, builder, width, height, null);
    }

    private static void load(SimpleDraweeView view, ImageRequestBuilder builder, int width, int height,
                             ControllerListener<ImageInfo> listener) {
        if (view == null) {
            return;
        }
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest request = builder.build();
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .setControllerListener(listener)
                .build());
    }
}
