/*
 * Renders gift animation panels onto a transparent SurfaceView drawn above other windows. A render
 * thread, started on window attach, locks the holder, clears the canvas and asks each panel to
 * draw, pacing frames to about 40 ms. Panels get onResume and onPause as the surface is created
 * and destroyed, and are destroyed when the view detaches. The panel list is shared by the UI
 * thread and the render thread and guarded by the SurfaceHolder's monitor.
 */
package tv.panda.xingyan.giftanimlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import tv.panda.xingyan.giftanimlib.panel.BasePanel;
import tv.panda.xingyan.giftanimlib.panel.SurfaceViewPanel;
import tv.panda.xingyan.giftanimlib.task.GiftDownloadTask;
import tv.panda.xingyan.giftanimlib.model.GiftInfo;
import tv.panda.xingyan.giftanimlib.model.ResultBase;
import tv.panda.xingyan.giftanimlib.util.JsonUtils;
import tv.panda.xingyan.giftanimlib.util.Logger;

/**
 * 连击动画加载类(使用SurfaceView实现)
 */
public class AnimSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceViewPanel giftPanelManager;
    private RenderThread renderThread;

    private List<BasePanel> panels;

    public AnimSurfaceView(Context context) {
        this(context, null);
    }

    public AnimSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        panels = new ArrayList<>();
        SurfaceHolder mSurfaceHolder = getHolder();
        // setZOrderOnTop only takes effect before the view is attached to a window, which is why
        // it runs on the constructor path together with the translucent format.
        setZOrderOnTop(true);
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceHolder.addCallback(this);
        giftPanelManager = new SurfaceViewPanel(this);
        addPanel(giftPanelManager);
    }

    /**
     * Acts only on a non-empty response with errno 0 and at least one gift. The list then goes to
     * the panel and one GiftDownloadTask starts per gift; an empty string, a parse failure or an
     * error response changes nothing.
     */
    public void setGiftResponse(String strResponse) {
        if (!TextUtils.isEmpty(strResponse)) {
            ResultBase<List<GiftInfo>> giftListResultBase = JsonUtils.fromJson2(strResponse,
                    new TypeToken<ResultBase<List<GiftInfo>>>() {
                    }.getType());
            if (giftListResultBase != null && giftListResultBase.getErrno() == 0) {
                List<GiftInfo> giftInfos = giftListResultBase.getData();
                if (giftInfos != null && giftInfos.size() > 0) {
                    giftPanelManager.setGifts(giftInfos);
                    for (GiftInfo giftInfo : giftInfos) {
                        new GiftDownloadTask(getContext(), giftInfo).execute();
                    }
                }
            }
        }
    }

    private void addPanel(BasePanel panel) {
        if (panel != null) {
            Logger.log("AnimSurfaceView", "addPanel");
            panel.onCreate();
            panels.add(panel);
        }
    }

    public void clearPanels() {
        // This takes the holder's monitor, the same one the render loop holds per frame, so the
        // list cannot be cleared while a frame is iterating it.
        synchronized (getHolder()) {
            if (panels != null && panels.size() > 0) {
                for (BasePanel panel : panels) {
                    panel.onDestroy();
                }
                panels.clear();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh thread is created on every attach, because a Thread that has run cannot be
        // started again.
        renderThread = new RenderThread(getHolder());
        renderThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderThread != null) {
            renderThread.stopRendering();
        }
        // Panels are destroyed right after the stop is requested; the shared holder lock makes
        // this wait for any frame in progress.
        clearPanels();
    }

    /**
     * 绘制线程
     */
    class RenderThread extends Thread {
        private final SurfaceHolder surfaceHolder;
        private volatile boolean running = true;

        RenderThread(SurfaceHolder mSurfaceHolder) {
            this.surfaceHolder = mSurfaceHolder;
        }

        @Override
        public void run() {
            super.run();
            while (running) {
                long startTimeMillis = System.currentTimeMillis();
                Canvas canvas = null;
                synchronized (surfaceHolder) {
                    try {
                        canvas = surfaceHolder.lockCanvas();
                        if (canvas != null && panels != null) {
                            // SRC mode with a transparent color overwrites every pixel, wiping the
                            // previous frame rather than blending over it.
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
                            for (BasePanel panel : panels) {
                                if (panel != null) {
                                    panel.draw(canvas);
                                }
                            }
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        } else if (canvas == null) {
                            // When no canvas is available, panels are still called with null each
                            // tick, so every panel's draw must accept a null canvas.
                            for (BasePanel panel : panels) {
                                if (panel != null) {
                                    panel.draw(null);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                long endTimeMillis = System.currentTimeMillis();
                long dTimeMillis = endTimeMillis - startTimeMillis;
                // Each frame is padded to 40 ms. A frame that took 15 ms sleeps 25 ms and one that
                // took 50 ms does not sleep, giving at most about 25 frames per second.
                if (dTimeMillis < 40) {
                    try {
                        sleep(40 - dTimeMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * 停止绘制
         */
        void stopRendering() {
            // Only clears the volatile flag. The loop finishes its current frame and sleep, up to
            // about 40 ms, before the thread ends.
            running = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.log("AnimSurfaceView", "surfaceCreated");
        // Panels resume on every surface creation and pause in surfaceDestroyed, following the
        // surface's lifetime rather than the render thread's.
        if (panels != null) {
            for (BasePanel panel : panels) {
                if (panel != null) {
                    panel.onResume();
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.log("AnimSurfaceView", "surfaceDestroyed");
        if (panels != null) {
            for (BasePanel panel : panels) {
                if (panel != null) {
                    panel.onPause();
                }
            }
        }
    }
}
