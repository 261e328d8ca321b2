/*
 * Plays a frame-by-frame hand animation from PNG assets by redrawing itself every 40 ms. startPlay
 * stores the two pick folder names and resets the counters. Each onDraw advances the frame, loads
 * a host and a player image, scales the host image to the configured width and draws the player
 * image beside it. The shared frames play twice, then pick-specific frames run up to endFrame,
 * where finishPlay sets the counter to -1 and calls onFinished. At -1 the view draws as an
 * ordinary image view.
 */
package tv.panda.xingyan.giftanimlib.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.io.IOException;
import java.io.InputStream;

import tv.panda.xingyan.giftanimlib.R;

public class FingerGuessingPlayView extends AppCompatImageView {
    private Context context;
    private AssetManager assets;
    private Paint paint;
    private Matrix matrix;
    private String basePath = "fingerguessingico/";
    private int round = 1;
    /**
     * -1 means idle; onDraw then draws only the ImageView content.
     */
    private int frame = -1;
    /**
     * Last shared frame; endFrame is the last frame overall.
     */
    private int commonEndFrame = 17;
    private int endFrame = 22;
    private String hostFolder;
    private String playerFolder;
    /**
     * Horizontal gap in pixels between the host and player images.
     */
    private int clearance;
    private int imageWidth;
    private FingerGuessingPlayView.PlayViewCallback callback;

    public interface PlayViewCallback {
        void onFinished();
    }

    public FingerGuessingPlayView(Context context) {
        this(context, (AttributeSet)null);
    }

    public FingerGuessingPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FingerGuessingPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.paint = new Paint();
        this.assets = this.context.getResources().getAssets();
        this.clearance = this.context.getResources().getDimensionPixelSize(R.dimen.finger_guessing_play_clearance);
        this.imageWidth = this.context.getResources().getDimensionPixelSize(R.dimen.finger_guessing_play_image_width);
    }

    /**
     * Uses postInvalidate, so it may be called off the UI thread.
     */
    public void startPlay(FingerGuessingPlayView.PlayViewCallback callback, String host, String player) {
        this.callback = callback;
        this.hostFolder = host;
        this.playerFolder = player;
        this.round = 1;
        this.frame = 0;
        this.commonEndFrame = 17;
        this.endFrame = 22;
        this.postInvalidate();
    }

    protected void onDraw(Canvas canvas) {
        if (-1 == this.frame) {
            super.onDraw(canvas);
        } else {
            // Trace: round 1 draws shared frames 1 to 17. At 17 the round becomes 2 and the frame
            // resets, so frames 1 to 17 play again. At 17 in round 2 the round becomes 3 with no
            // reset, so frames 18 to 22 come from the pick folders: 39 draws in all.
            if (this.commonEndFrame == this.frame) {
                ++this.round;
                if (2 == this.round) {
                    this.frame = 0;
                }
            }

            ++this.frame;
            String fileHost;
            String filePlayer;
            if (this.commonEndFrame >= this.frame && 2 >= this.round) {
                fileHost = this.basePath + "common_host/" + this.frame + ".png";
                filePlayer = this.basePath + "common_player/" + this.frame + ".png";
            } else {
                fileHost = this.basePath + this.hostFolder + "_host/" + this.frame + ".png";
                filePlayer = this.basePath + this.playerFolder + "_player/" + this.frame + ".png";
            }

            if (null == this.matrix) {
                this.matrix = new Matrix();
            }

            // The matrix is cleared at the end of each onDraw, so postScale never compounds across
            // frames. With imageWidth 120 and a 240-pixel-wide asset the ratio is 0.5; a matching
            // width keeps 1.
            float ratio = 1.0F;
            Bitmap bmHost = this.loadBitmap(fileHost);
            if (null != bmHost) {
                int nImageWidth = bmHost.getWidth();
                if (nImageWidth != this.imageWidth) {
                    ratio = (float)this.imageWidth / (float)nImageWidth;
                }

                this.matrix.postScale(ratio, ratio);
                canvas.save();
                canvas.drawBitmap(bmHost, this.matrix, this.paint);
                canvas.restore();
            }

            Bitmap bmPlayer = this.loadBitmap(filePlayer);
            // The player image is drawn only when the host image loaded. The translation is
            // applied after the scale, so its offset of imageWidth plus clearance is in screen
            // pixels.
            if (null != bmPlayer && null != bmHost) {
                this.matrix.postTranslate((float)(this.imageWidth + this.clearance), 0.0F);
                canvas.save();
                canvas.drawBitmap(bmPlayer, this.matrix, this.paint);
                canvas.restore();
            }

            // Each draw schedules the next one 40 ms later until endFrame, so playback advances
            // only as draws happen.
            if (this.frame != this.endFrame) {
                this.postInvalidateDelayed(40L);
            } else if (this.frame == this.endFrame) {
                this.finishPlay();
            }

            this.matrix = null;
        }
    }

    private void finishPlay() {
        this.frame = -1;
        this.matrix = null;
        if (null != this.callback) {
            this.callback.onFinished();
        }

    }

    public void redraw() {
        this.postInvalidate();
    }

    /**
     * Returns null if the asset is missing or decoding fails; errors are only printed. RGB_565
     * uses two bytes per pixel and keeps no alpha channel. The stream is closed whenever it was
     * opened.
     */
    private Bitmap loadBitmap(String fileName) {
        Bitmap bitmap = null;
        if (null != this.assets) {
            InputStream stream = null;

            try {
                stream = this.assets.open(fileName);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (null != stream) {
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return bitmap;
    }
}
