/*
 * Draws two panels, one for gift combo messages and one for sunshine effects, onto a non-opaque
 * TextureView from a background draw thread. Gift-list and sunshine responses are parsed here,
 * their assets queued for download and the results handed to the matching panel. Drawing does not
 * start on its own: resumePanels resumes the panels and starts the thread, and pausePanels, also
 * run when the surface texture is destroyed, pauses them and stops it. The draw loop and the
 * destroy callback lock the same interned string literal, so teardown waits for the frame in
 * progress.
 */
package tv.panda.xingyan.giftanimlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.panda.xingyan.giftanimlib.panel.BasePanel;
import tv.panda.xingyan.giftanimlib.panel.CanvasTexturePanel;
import tv.panda.xingyan.giftanimlib.panel.SunshineTexturePanel;
import tv.panda.xingyan.giftanimlib.task.GiftDownloadTask;
import tv.panda.xingyan.giftanimlib.task.SunshineDownloadTask;
import tv.panda.xingyan.giftanimlib.model.GiftInfo;
import tv.panda.xingyan.giftanimlib.model.ResultBase;
import tv.panda.xingyan.giftanimlib.util.JsonUtils;
import tv.panda.xingyan.giftanimlib.util.Logger;

/**
 * 连击动画加载类(使用TextureView实现)
 */
public class CanvasTextureView extends TextureView {

    private CanvasTexturePanel giftPanelManager;
    private SunshineTexturePanel sunshinePanelManager;

    private List<BasePanel> panels;

    public CanvasTextureView(Context context) {
        this(context, null);
    }

    public CanvasTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        panels = new ArrayList<>();
        giftPanelManager = new CanvasTexturePanel(this);
        sunshinePanelManager = new SunshineTexturePanel(this);
        addPanel(giftPanelManager);
        addPanel(sunshinePanelManager);
        // With the view non-opaque, areas cleared to transparent show the views behind it.
        setOpaque(false);
        // The listener also owns the draw thread, so it is kept in a field where pausePanels and
        // resumePanels can reach it.
        listener = new SurfaceListener();
        setSurfaceTextureListener(listener);
    }

    /**
     * Acts only on a non-empty response with errno 0 and at least one gift. The list then goes to
     * the gift panel and one GiftDownloadTask starts per gift.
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

    /**
     * Any parse failure is caught and printed, and setExtraParams is then not reached, so the
     * sunshine panel keeps its previous params.
     */
    public void setSunshineResponse(String strResponse) {
        try {
            parseSunshineResponse(strResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects data.source and data.md5 objects keyed by the same names. For example, source
     * {"a":"u1"} with md5 {"a":"m1"} maps a to u1 and starts SunshineDownloadTask with u1 and m1.
     * A name missing from md5 throws JSONException after the earlier downloads have started, and
     * an empty source makes names() return null so the length call throws; both skip
     * setExtraParams.
     */
    private void parseSunshineResponse(String strReponse) throws Exception {
        if (!TextUtils.isEmpty(strReponse)) {
            Map<String, String> sunshines = new HashMap<>();
            JSONObject dataObject = new JSONObject(strReponse).getJSONObject("data");
            JSONObject sourceObject = dataObject.getJSONObject("source");
            JSONObject md5Object = dataObject.getJSONObject("md5");
            JSONArray sourceNames = sourceObject.names();

            int len = sourceNames.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    String name = sourceNames.getString(i);
                    String source = sourceObject.getString(name);
                    sunshines.put(name, source);
                    String md5 = md5Object.getString(name);
                    new SunshineDownloadTask(getContext(), source, md5).execute();
                }
            }
            sunshinePanelManager.setExtraParams(sunshines);
        }
    }

    /**
     * Forwards the raw message body to the gift panel only; the sunshine panel gets nothing here.
     */
    public void pushMessage(String msgBody) {
        giftPanelManager.receiveGiftMessage(msgBody);
    }

    private void addPanel(BasePanel panel) {
        if (panel != null) {
            Logger.log("CanvasTextureView", "addPanel");
            panel.onCreate();
            panels.add(panel);
        }
    }

    private SurfaceListener listener;

    private class SurfaceListener implements TextureView.SurfaceTextureListener {

        DrawThread drawThread;

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {
            Logger.log("CanvasTextureView", "onSurfaceTextureAvailable");
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {
            Logger.log("CanvasTextureView", "onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
            Logger.log("CanvasTextureView", "onSurfaceTextureDestroyed");
            // Locks the same string literal as the draw loop, so pausing waits for a frame in
            // progress. Returning true tells the TextureView to release the SurfaceTexture itself.
            synchronized ("CanvasTextureView") {
                pausePanels();
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture arg0) {

        }

        /**
         * 停止绘制
         */
        void stopDrawing() {
            if (drawThread != null) {
                drawThread.stopDrawing();
                // Cleared so the next startDrawing builds a new thread, since a Thread that has
                // run cannot be restarted.
                drawThread = null;
            }
        }

        /**
         * 开始绘制
         */
        void startDrawing() {
            if (drawThread == null) {
                drawThread = new DrawThread();
            }
            try {
                // Calling start on a thread that has already been started throws
                // IllegalThreadStateException, which is caught here. A second resume without a
                // pause therefore leaves the existing thread as the only one.
                drawThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class DrawThread extends Thread {
        private volatile boolean running = true;

        @Override
        public void run() {
            while (running && !interrupted()) {
                long startTimeMillis = System.currentTimeMillis();
                synchronized ("CanvasTextureView") {
                    Canvas canvas = null;
                    try {
                        // The dirty rect spans the whole view, so each frame covers every pixel,
                        // and CLEAR empties it before the panels draw.
                        Rect dirty = new Rect(0, 0, getWidth(), getHeight());
                        canvas = lockCanvas(dirty);
                        if (canvas != null && panels != null) {
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            for (BasePanel panel : panels) {
                                if (panel != null) {
                                    panel.draw(canvas);
                                }
                            }
                        } else if (canvas == null && panels != null) {
                            // With no canvas, panels are still called with null each tick, so
                            // their draw must accept a null canvas.
                            for (BasePanel panel : panels) {
                                if (panel != null) {
                                    panel.draw(null);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Posting in finally hands the locked canvas back even when a panel's draw
                        // throws.
                        unlockCanvasAndPost(canvas);
                    }
                }

                long endTimeMillis = System.currentTimeMillis();
                long dTimeMillis = endTimeMillis - startTimeMillis;
                // Frames are padded to 40 ms, so a 10 ms frame sleeps 30 ms and a 45 ms frame does
                // not sleep.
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
        void stopDrawing() {
            running = false;
            // interrupt wakes the thread from its pacing sleep. The catch there clears the
            // interrupt status, so it is the running flag that ends the loop.
            interrupt();
        }
    }

    /**
     * Also called from onSurfaceTextureDestroyed under the literal lock; the panels pause first,
     * then the draw thread is told to stop.
     */
    public void pausePanels() {
        if (panels != null) {
            for (BasePanel panel : panels) {
                if (panel != null) {
                    panel.onPause();
                }
            }
        }
        if (listener != null) {
            listener.stopDrawing();
        }
    }

    /**
     * Nothing is drawn until this runs, since the surface callbacks never start drawing. Panels
     * resume before the thread starts, so the first frame sees them resumed.
     */
    public void resumePanels() {
        if (panels != null) {
            for (BasePanel panel : panels) {
                if (panel != null) {
                    panel.onResume();
                }
            }
        }
        if (listener != null) {
            listener.startDrawing();
        }
    }

}
