/*
 * Shows the server's sticker list in a four-column grid. A tap either puts on a sticker whose file
 * is already downloaded or starts its download through DownloadManager. The field chosen ties
 * these together: a download that completes puts its sticker on only if it is still the sticker
 * tapped last. The clear button unmarks that sticker and resets chosen. Results reach the host
 * only through the StickerListener set beforehand; with none set, taps still download but nothing
 * is applied.
 */
package tv.panda.live.res.sticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import tv.panda.live.biz.bean.sticker.Sticker;
import tv.panda.live.biz.bean.sticker.StickerList;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.net.request.GetRequest;
import tv.panda.live.res.R;
import tv.panda.live.server.download.DMState;
import tv.panda.live.server.download.DownloadInfo;
import tv.panda.live.server.download.DownloadManager;
import tv.panda.live.server.listener.DownloadListener;

/**
 * The sticker panel of the camera screen: the server's stickers in a grid. A tapped sticker is
 * downloaded once and handed to the listener with its file's path; clear takes the current
 * sticker off, close hides the panel.
 */
public class StickerFragment extends Fragment {

    public interface StickerListener {
        void onClose();

        void onClearSticker();

        /**
         * path is the downloaded zip's path (empty on clear), index the grid position, and xl the
         * sticker's englishName.
         */
        void onStickerSelected(String path, int index, String xl);
    }

    private StickerListener stickerListener;
    private RecyclerView grid;
    private StickerAdapter adapter;
    /** The sticker tapped last, put on once its file is there; -1 after clear. */
    private int chosen = -1;

    public void setStickerListener(StickerListener listener) {
        stickerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        view.findViewById(R.id.sticker_close).setOnClickListener(v -> {
            if (stickerListener != null) {
                stickerListener.onClose();
            }
        });
        view.findViewById(R.id.sticker_clear).setOnClickListener(v -> {
            // Unmarks the shown sticker before forgetting it, so its grid cell no longer shows it
            // as applied.
            if (chosen >= 0) {
                adapter.setItemShow(chosen, false);
                chosen = -1;
            }
            if (stickerListener != null) {
                stickerListener.onClearSticker();
            }
        });
        grid = (RecyclerView) view.findViewById(R.id.sticker_grid);
        // Four stickers per grid row.
        grid.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new StickerAdapter(getContext());
        adapter.setOnItemClickListener((v, position) -> choose(position));
        grid.setAdapter(adapter);
        // The list is fetched on each view creation; the application context keeps the request
        // from holding the activity.
        XYBiz.getInstance().getExpressionList(getContext().getApplicationContext(), "StickerFragment", new XYBiz.StickerListListener() {
            @Override
            public void onSuccess(StickerList stickerInfo) {
                // A response without stickers leaves the grid as it was.
                if (stickerInfo.stickers != null) {
                    adapter.setData(stickerInfo.stickers);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
        return view;
    }

    /** A downloaded sticker is put on at once; one not yet downloaded (or failed) is fetched first. */
    private void choose(final int position) {
        // chosen moves before any download starts, so an earlier sticker's download that completes
        // later won't be applied.
        final Sticker sticker = adapter.getData().get(position);
        chosen = position;
        // A sticker that was never tapped has no task, which counts like a failed one below.
        DMState state = sticker.downloadTask == null ? null : sticker.downloadTask.getState();
        final File file = new File(getContext().getFilesDir(), "sticker/" + sticker.englishName + ".zip");
        // In any other state, such as a download under way, nothing new is started; that task's
        // own listener applies the sticker when it completes, if it is still chosen.
        if (state == DMState.FINISH) {
            select(position, file);
        } else if (state == null || state == DMState.ERROR) {
            DownloadManager manager = DownloadManager.getInstance();
            // A task left for the URL writes elsewhere: it goes, so the new one writes this file.
            manager.removeTask(sticker.downloadUrl, true);
            // For englishName "cat" the file is sticker/cat.zip in the app's files folder;
            // createTask returns a new task because the old one was just removed.
            sticker.downloadTask = manager.createTask(file.getParent(), file.getName(), sticker.downloadUrl, new GetRequest(sticker.downloadUrl));
            sticker.downloadTask.setListener(new DownloadListener() {
                @Override
                public void onStart(DownloadInfo info) {
                }

                @Override
                public void onProgress(DownloadInfo info) {
                    // Redraws the cell on each throttled progress update so it can show how far
                    // the download has got.
                    adapter.notifyItemChanged(position);
                }

                @Override
                public void onError(DownloadInfo info, String error, Exception e) {
                }

                @Override
                public void onComplete(DownloadInfo info) {
                    // Skips stickers tapped earlier whose download finished after another tap or
                    // after a clear.
                    if (chosen == position) {
                        select(position, file);
                    }
                }
            });
            manager.startDownload(getContext().getApplicationContext(), sticker.downloadTask, NetImpl.getInstance());
        }
    }

    private void select(int position, File file) {
        // Marks the cell as shown before telling the host, so the grid and the applied sticker
        // agree.
        adapter.setItemShow(position, true);
        if (stickerListener != null) {
            stickerListener.onStickerSelected(file.getPath(), position, adapter.getData().get(position).englishName);
        }
    }

    /** Shown again: the panel starts from its first row. */
    public void refresh() {
        // Before onCreateView runs, or after the view is destroyed, grid has no usable view, so
        // nothing is scrolled.
        if (getView() != null) {
            grid.scrollToPosition(0);
        }
    }
}
