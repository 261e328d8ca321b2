/*
 * Collects a URL, a centering flag, a size and padding, then hands the builder itself to the span
 * it builds, which reads those fields whenever it measures or draws. The span keeps a reference to
 * the builder rather than a copy, so calling size or padding after build still changes that span.
 * The bitmap is fetched through Fresco on the first successful bind and kept as a copy, and draw
 * uses that copy once it is present.
 */
package tv.panda.live.image.span;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.style.ReplacementSpan;
import android.view.View;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Builds a span that shows the image at a URL in a line of text, at a given size and padding: a
 * light box until the image is fetched, then the image (the view that shows the span is redrawn).
 */
public class UrlImageSpanBuilder {
    private final String url;
    private final boolean center;
    /**
     * Zero until size is called, so an unsized span takes only its padding and its box has no
     * area.
     */
    private int width;
    private int height;
    private int left;
    private int top;
    private int right;

    public UrlImageSpanBuilder(String url, boolean center) {
        this.url = url;
        this.center = center;
    }

    public UrlImageSpanBuilder size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public UrlImageSpanBuilder padding(int left, int top, int right) {
        this.left = left;
        this.top = top;
        this.right = right;
        return this;
    }

    public UrlImageSpan build() {
        return new UrlImageSpan(this);
    }

    /** The span: it fetches its image once, when it is first bound to a view. */
    public static class UrlImageSpan extends ReplacementSpan {
        private final UrlImageSpanBuilder spec;
        private final Paint boxPaint = new Paint();
        private final Rect dst = new Rect();
        private Bitmap bitmap;
        private View host;
        /**
         * Set before subscribing, so repeated binds, such as each setText of a DraweeTextView,
         * start one fetch only. It is never cleared, so a failed fetch is not started again.
         */
        private boolean fetching;

        UrlImageSpan(UrlImageSpanBuilder spec) {
            this.spec = spec;
            boxPaint.setColor(Color.argb(64, 255, 255, 255));
        }

        /** The view that shows the span, redrawn once the image arrives. */
        public void bind(View view) {
            host = view;
            // Without an initialized Fresco or with an empty URL nothing is fetched and the flag
            // stays false, so a later bind can still start the fetch.
            if (!fetching && Fresco.hasBeenInitialized() && spec.url != null && !spec.url.isEmpty()) {
                fetching = true;
                DataSource<CloseableReference<CloseableImage>> source = Fresco.getImagePipeline()
                        .fetchDecodedImage(ImageRequest.fromUri(Uri.parse(spec.url)), this);
                source.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(Bitmap result) {
                        if (result != null) {
                            // The bitmap handed to this callback is owned by the pipeline and
                            // released after it returns, so an ARGB_8888 copy is kept for later
                            // draws.
                            bitmap = result.copy(Bitmap.Config.ARGB_8888, false);
                            if (host != null) {
                                host.invalidate();
                            }
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    }
                }, UiThreadImmediateExecutorService.getInstance());
            }
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Returns only the horizontal space and leaves fm untouched, so the line's height
            // comes from the text, not the image.
            return spec.left + spec.width + spec.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                         Paint paint) {
            // Centered with top 0, bottom 40 and height 20 gives boxTop 10. Otherwise the image
            // sits on the line's bottom, giving boxTop 20, and the top padding then moves it down.
            int boxTop = spec.center ? top + (bottom - top - spec.height) / 2 : bottom - spec.height;
            dst.set((int) x + spec.left, boxTop + spec.top, (int) x + spec.left + spec.width, boxTop + spec.top + spec.height);
            if (bitmap != null) {
                // A null source rect scales the whole bitmap into dst, whatever its own size.
                canvas.drawBitmap(bitmap, null, dst, null);
            } else {
                canvas.drawRect(dst, boxPaint);
            }
        }
    }
}
