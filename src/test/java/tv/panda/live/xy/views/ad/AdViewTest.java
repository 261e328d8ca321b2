/*
 * Loads the room info view for room 4961 with three activities seeded in RoomInfoEndpoints and
 * checks the ADView inside it: which ads it keeps, its turning every two seconds, and what a tap
 * opens. onAdClick shows an AdWebDialog with the tapped link, so the presence of a dialog tells
 * whether the pager passed the tap on.
 */
package tv.panda.live.xy.views.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.RoomInfoEndpoints;
import standin.Session;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.xyRoom.XYRoomInfoView;
import tv.panda.live.xy.xyRoom.XYRoomNeedInfoBean;

/**
 * X20: the room's ads, as the room view loads them, turn by themselves; a tap on one opens its
 * page in the ad dialog, and an ad whose link is not a web address opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    @Test
    public void adsTurnAndATapOpensTheAdPageButNotAnOtherLink() throws Exception {
        Room room = new Room("4961", "x4961");
        RoomInfoEndpoints.addActivity("4961", "https://images.example/ad/1.png", "https://m.app.example/act/1.html", "活动一");
        // A non-web link: its page is still shown, but a tap on it must open no dialog.
        RoomInfoEndpoints.addActivity("4961", "https://images.example/ad/2.png", "tel:10086", "活动二");
        // The image is not a web address, and this activity is left out, so the pager ends up with
        // two pages.
        RoomInfoEndpoints.addActivity("4961", "ad3.png", "https://m.app.example/act/3.html", "活动三");
        XYRoomInfoView roomView = new XYRoomInfoView(room.activity);
        room.activity.setContentView(roomView);
        roomView.setRoomInfoViewListener(new XYRoomInfoView.RoomInfoViewListener() {
            @Override
            public void onRightEnterClick() {
            }

            @Override
            public void onWeeklyGiftClick(String url, String title) {
            }

            @Override
            public void onAdClick(String url, String nickName) { // what StreamActivity does
                AdWebDialog page = new AdWebDialog(room.activity);
                page.setAdUrl(url);
                page.setAdTitle(nickName);
                page.show();
            }

            @Override
            public void onGiftListLoaded(String json) {
            }
        });
        roomView.setXid(room.xid);
        XYRoomNeedInfoBean bean = new XYRoomNeedInfoBean();
        bean.xingYanID = room.xid;
        bean.rid = room.rid;
        bean.levelmin = "0";
        bean.levelmax = "100";
        bean.exp = "40";
        Bundle bundle = new Bundle();
        bundle.putSerializable("XY_ROOM_INFO", bean);
        // The room view takes the bean from the bundle under the key XY_ROOM_INFO.
        roomView.setData(bundle);

        ADView ads = roomView.findViewById(R.id.xy_ad_view);
        ViewPager pager = ads.findViewById(R.id.view_pager);
        // Ads arrive from the server, so the test waits for an adapter with two pages; the
        // indicator then holds one dot per page.
        Session.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(2, ((ViewGroup) ads.findViewById(R.id.circle_indicator)).getChildCount());

        // Two seconds of looper time move the pager from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, pager.getCurrentItem());
        // Page 1 carries the tel link, so no dialog appears.
        pageImage(pager, 1).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // Two more seconds wrap back to page 0, whose https link opens the ad dialog with that
        // page loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, pager.getCurrentItem());
        pageImage(pager, 0).performClick();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof AdWebDialog);
        WebView web = page.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://m.app.example/act/1.html"));
    }

    /** The pager makes both pages at once, in their order, and keeps them: child i is page i. */
    private static View pageImage(ViewPager pager, int position) {
        return pager.getChildAt(position).findViewById(R.id.iv_xy_ad_image);
    }
}
