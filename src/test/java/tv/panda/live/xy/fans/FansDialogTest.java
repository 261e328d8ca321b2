/*
 * Seeds 25 fans for room 4401, with ids 5410 to 5434 named 粉丝0 to 粉丝24, then opens FansDialog and
 * checks its paging. The first load should give twenty rows, and scrolling past the end should
 * load the remaining five.
 */
package tv.panda.live.xy.fans;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.Session;
import standin.XyEndpoints;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.Rows;

/** Y9: the anchor's fans, twenty a page, the next page loaded on scrolling to the end. */
@RunWith(RobolectricTestRunner.class)
public class FansDialogTest {

    @Test
    public void theFansListLoadsPageByPage() throws Exception {
        Room room = new Room("4401", "x4401");
        for (int i = 0; i < 25; i++) {
            // "54" + (10 + i) gives ids 5410 for i = 0 up to 5434 for i = 24.
            XyEndpoints.addUser("54" + (10 + i), "粉丝" + i, 1);
            XyEndpoints.addFan("4401", "54" + (10 + i));
        }
        FansDialog dialog = new FansDialog(room.activity);
        dialog.show();
        assertEquals("粉丝列表", ((android.widget.TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        // Idling two seconds of main-looper time runs delayed posted work before the row count is
        // awaited.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        RecyclerView list = dialog.findViewById(R.id.xy_room_fans_rv);
        Session.await(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("粉丝0", Rows.text(list, 0, R.id.xy_room_fans_name_tv));

        // An exact 480x300 layout gives the list bound rows to scroll; without it scrollBy would
        // not move.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        // Scrolling 5000 px passes the end of the twenty rows, which should trigger the next page.
        list.scrollBy(0, 5000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Session.await(() -> list.getAdapter().getItemCount() == 25);
        // The 25th fan sits at index 24.
        assertEquals("粉丝24", Rows.text(list, 24, R.id.xy_room_fans_name_tv));
    }
}
