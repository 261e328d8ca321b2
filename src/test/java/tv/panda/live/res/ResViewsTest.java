/*
 * Checks three shared views from the res package, hosted in a bare activity: ConfirmDialog records
 * which button closed it in its result field, StickerAdapter shows download progress and the
 * selected background in a four-column grid, and IngkeeLoadingView runs its frame animation only
 * while it is visible. The sticker test holds the server's reply on a latch so the in-flight
 * download can be seen in the grid, then releases it and waits for the finished state before
 * rebinding. cell lays the grid out again before every lookup, so each check reads freshly bound
 * views.
 */
package tv.panda.live.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.Session;
import standin.Reply;
import tv.panda.live.biz.bean.sticker.Sticker;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.net.request.GetRequest;
import tv.panda.live.res.giftrank.IngkeeLoadingView;
import tv.panda.live.res.sticker.StickerAdapter;
import tv.panda.live.res.view.ConfirmDialog;
import tv.panda.live.server.download.DMState;
import tv.panda.live.server.download.DownloadInfo;
import tv.panda.live.server.download.DownloadManager;

/** S5: the confirm dialog, the sticker grid and the loading view. */
@RunWith(RobolectricTestRunner.class)
public class ResViewsTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own activity to
     * host its views and give a files directory.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void confirmDialogTellsWhichButtonClosedIt() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setDialogTitle("结束直播？");
        dialog.show();
        assertEquals("结束直播？", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
        // OK sets result to 1 and cancel to 0; the dialog is shown again between the two taps
        // because OK closed it.
        assertEquals(1, dialog.result);
        dialog.show();
        dialog.findViewById(R.id.button_cancel).performClick();
        assertEquals(0, dialog.result);
    }

    private static Sticker sticker(String name, DownloadInfo task) {
        Sticker sticker = new Sticker();
        sticker.name = name;
        sticker.imageUrl = "https://images.example/sticker/" + name + ".png";
        sticker.downloadTask = task;
        return sticker;
    }

    private static View cell(RecyclerView grid, int position, int id) {
        // Lays the grid out at 1080 by 1920 before each lookup so freshly bound rows exist;
        // findViewByPosition returns null for a position that has not been laid out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View item = grid.getLayoutManager().findViewByPosition(position);
        // An id of 0 asks for the whole cell instead of a view inside it.
        return id == 0 ? item : item.findViewById(id);
    }

    @Test
    public void stickerGridShowsDownloadsAndTheTappedSticker() throws Exception {
        // the sticker's zip is held back until the grid has shown the download on its way
        CountDownLatch shown = new CountDownLatch(1);
        // The server's handler for the zip blocks for up to ten seconds on the latch, then answers
        // with 4096 zero bytes.
        Session.override("images.example", "/sticker/dog.zip", req -> {
            shown.await(10, TimeUnit.SECONDS);
            return Reply.bytes(new byte[4096], "application/zip");
        });
        String url = "https://images.example/sticker/dog.zip";
        DownloadManager manager = DownloadManager.getInstance();
        // Drops any task left for the same URL by an earlier test before creating a new one.
        manager.removeTask(url, true);
        DownloadInfo task = manager.createTask(activity.getFilesDir().getPath(), "sticker.zip", url, new GetRequest(url));
        StickerAdapter adapter = new StickerAdapter(activity);
        List<Integer> taps = new ArrayList<>();
        adapter.setOnItemClickListener((view, position) -> taps.add(position));
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 4));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        // The download starts before the data is set, so the dog cell binds while the reply is
        // still held back.
        manager.startDownload(activity, task, NetImpl.getInstance());
        // Three cells: cat with no task, dog with the held download, and a placeholder built with
        // new Sticker(true).
        adapter.setData(Arrays.asList(sticker("cat", null), sticker("dog", task), new Sticker(true)));
        assertEquals(View.GONE, cell(grid, 0, R.id.pb_stickers_item).getVisibility());
        // a download on its way shows its progress, a placeholder shows no image
        assertEquals(View.VISIBLE, cell(grid, 1, R.id.pb_stickers_item).getVisibility());
        assertEquals(View.GONE, cell(grid, 2, R.id.iv_stickers_item).getVisibility());
        // Releases the held reply so the task can reach FINISH.
        shown.countDown();
        Session.await(() -> task.getState() == DMState.FINISH);
        // Rebinding row 1 lets it read the finished state and hide its progress bar.
        adapter.notifyItemChanged(1);
        assertEquals(View.GONE, cell(grid, 1, R.id.pb_stickers_item).getVisibility());

        // A tap on the cell reports its adapter position, 1, to the listener.
        cell(grid, 1, 0).performClick();
        assertEquals(Arrays.asList(1), taps);
        // Marks row 1 as shown; it gets the selected background while row 0 keeps the normal one.
        adapter.setItemShow(1, true);
        assertEquals(R.drawable.pl_libres_xy_sticker_selected_bg, shadowOf(cell(grid, 1, 0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.pl_libres_xy_sticker_normal_bg, shadowOf(cell(grid, 0, 0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void loadingViewAnimatesOnlyWhileShown() {
        IngkeeLoadingView loading = new IngkeeLoadingView(activity);
        activity.setContentView(loading);
        ImageView frames = (ImageView) loading.findViewById(R.id.loading);
        // Attaching the view to the window starts the frame animation.
        assertTrue(((AnimationDrawable) frames.getDrawable()).isRunning());
        // taken off the screen and put back, it animates again
        ViewGroup parent = (ViewGroup) loading.getParent();
        parent.removeView(loading);
        parent.addView(loading);
        assertTrue(((AnimationDrawable) frames.getDrawable()).isRunning());
        // INVISIBLE stops the animation, and GONE also clears the drawable from the image view.
        loading.setVisibility(View.INVISIBLE);
        assertFalse(((AnimationDrawable) frames.getDrawable()).isRunning());
        loading.setVisibility(View.GONE);
        assertEquals(null, frames.getDrawable());
    }
}
