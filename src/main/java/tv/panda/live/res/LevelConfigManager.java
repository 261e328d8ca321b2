/*
 * Keeps the level image URLs that the level config returns and answers image lookups by level
 * index. checkUpdate posts a fetch on the main looper after the given delay. A successful
 * response's data.images array replaces the kept list while the instance lock is held.
 * getLevelImagePath holds the same lock, so a lookup made during a replacement waits for it to
 * end. Until a fetch succeeds, each lookup gets an empty path and only the bundled fallback is
 * usable.
 */
package tv.panda.live.res;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tv.panda.live.log.Logger;
import tv.panda.live.net.dispatch.NetImpl;

/**
 * The panda level images: the URL of each level's image (index 0 is level 1) as the level config
 * gives them, with the bundled image as the fallback.
 */
public class LevelConfigManager {
    private static final String CONFIG_URL = "https://m.api.streaming.example/level/config";
    /**
     * Created lazily in getInstance under the class lock, so all callers share one list.
     */
    private static LevelConfigManager instance;
    private final List<String> images = new ArrayList<>();

    public static synchronized LevelConfigManager getInstance() {
        if (instance == null) {
            instance = new LevelConfigManager();
        }
        return instance;
    }

    /** Fetches the level config after delay ms and keeps its images. */
    public void checkUpdate(final Context context, long delay, final String tag) {
        // The request is started from the main looper only after delay ms; the tag is handed to
        // the network layer with the request.
        new Handler(Looper.getMainLooper()).postDelayed(() -> NetImpl.getInstance().getAsync(context, tag, CONFIG_URL,
                null, null, false, new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // A null body, a body that is not JSON, or a missing data or images
                            // field throws here; the catch logs it and the kept list stays as it
                            // was.
                            JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
                            JSONArray list = data.getJSONArray("images");
                            // Locks the same object as the synchronized getLevelImagePath, so
                            // clear and refill never interleave with a lookup.
                            synchronized (LevelConfigManager.this) {
                                images.clear();
                                for (int i = 0; i < list.length(); i++) {
                                    images.add(list.getString(i));
                                }
                            }
                        } catch (Exception e) {
                            Logger.error("LevelConfigManager", e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Logger.error("LevelConfigManager", t);
                    }
                }), delay);
    }

    public synchronized LevelImagePath getLevelImagePath(int index) {
        LevelImagePath imagePath = new LevelImagePath();
        // Index 0 is level 1. With three images, index 2 gives the third URL, while index 3 or -1
        // gives an empty path.
        imagePath.path = index >= 0 && index < images.size() ? images.get(index) : "";
        imagePath.fallbackPath = "res:///" + R.drawable.pl_libres_panda_level;
        return imagePath;
    }
}
