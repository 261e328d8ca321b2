/*
 * Checks small helpers with fixed inputs: byte packing, JSON readers with fallbacks, the video
 * quality tables, the game launcher and toast helper, and the paging scroll listener. Only the
 * scroll test needs real views. It lays out a list by hand so the listener can see which rows are
 * on screen.
 */
package tv.panda.live.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tv.panda.util.ByteUtil;
import tv.panda.util.JsonUtil;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void bytesAreBigEndian() {
        // 258 is 0x0102, so big-endian order puts the high bytes first: {0, 0, 1, 2}.
        assertArrayEquals(new byte[]{0, 0, 1, 2}, ByteUtil.intToBytes(258));
        // Offset 1 skips the leading 9 and reads the same four bytes back as 258.
        assertEquals(258, ByteUtil.readInt(new byte[]{9, 0, 0, 1, 2}, 1));
        // A round trip of -2 sets the sign bits in all eight bytes, so a wrong byte order or sign
        // handling would change the value.
        assertEquals(-2L, ByteUtil.readLong(ByteUtil.longToBytes(-2L), 0));
        assertEquals((short) 0x0102, ByteUtil.readShort(ByteUtil.shortToBytes((short) 0x0102), 0));
    }

    @Test
    public void jsonUtilFallsBackOnAnyFailure() throws Exception {
        JSONObject json = new JSONObject("{\"n\":\"x\",\"m\":5}");
        // "n" holds the string "x", which is not an int, so the default -1 comes back instead of
        // an exception.
        assertEquals(-1, JsonUtil.optInt(json, "n", -1));
        assertEquals(5L, JsonUtil.optLong(json, "m", 0));
        // A null object also gives the default.
        assertEquals("d", JsonUtil.optString(null, "m", "d"));
    }

    @Test
    public void qualityTablesFallBackOutOfRange() {
        // Index 9 gives 1280×720 and index -1 gives 1800 × 1024; the assertions pin each index to
        // its table value.
        assertArrayEquals(new int[]{1280, 720}, VideoQualityConfig.getResolution(9));
        assertEquals(1800 * 1024, VideoQualityConfig.getBitrate(-1));
        assertEquals(1200 * 1024, VideoQualityConfig.getLowBitrate(3));
        assertEquals(24.0, VideoQualityConfig.getFps(6), 0);
    }

    @Test
    public void launchingAMissingGameToastsAndFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's package manager has no such package, so launching fails: false plus the
        // not-installed toast.
        assertFalse(AppInstallUtil.launchGame(activity, "com.example.nogame"));
        assertEquals("没有安装该游戏!", ShadowToast.getTextOfLatestToast());
        ToastUtil.show(activity, "second");
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        // An empty package name counts as not installed.
        assertFalse(AppInstallUtil.isInstalled(activity, ""));
    }

    @Test
    public void endlessScrollAsksForTheNextPageNearTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        });
        // 100 × 1000 px with ten rows of 100 px: all ten rows fit, so the last row is on screen
        // from the start and every scroll is near the end.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 1000);
        final List<Integer> pages = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int currentPage) {
                pages.add(currentPage);
            }
        };
        // Two downward scrolls of 10 px: the first asks for page 2, and the second asks for
        // nothing, leaving [2].
        listener.onScrolled(list, 0, 10);
        listener.onScrolled(list, 0, 10);
        assertEquals("[2]", pages.toString());
        // After reset and setHasMore(false), the list stopping still asks for page 1, so the
        // record becomes [2, 1].
        listener.reset();
        listener.setHasMore(false);
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("[2, 1]", pages.toString());

        // with idle loading on, a page a scroll asked for is not asked again when the list stops;
        // after an empty page, stopping at the end asks once for the next one
        listener.reset();
        listener.setLoadWhenIdle(true);
        // Trace: this scroll asks for page 2, and the stop right after asks for nothing. After
        // setLoadWhenIdle(true) again, the next stop asks for page 3, and the final stop asks for
        // nothing.
        listener.onScrolled(list, 0, 10);
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        listener.setLoadWhenIdle(true);
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("[2, 1, 2, 3]", pages.toString());
    }
}
