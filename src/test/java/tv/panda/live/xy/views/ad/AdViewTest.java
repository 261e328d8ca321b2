package tv.panda.live.xy.views.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.user.SimpleUser;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;

/** X20: the room's ads turn by themselves, a tap on one opens its page in the ad dialog; a non-http link opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    private static SimpleUser ad(String image, String link, int seconds) {
        SimpleUser user = new SimpleUser();
        user.nickName = image;
        user.levelIcon = link;
        user.rid = "活动";
        user.userLevel = seconds;
        return user;
    }

    @Test
    public void adsTurnAndATapOpensTheAdPageButNotAnOtherLink() throws Exception {
        Room room = new Room("4961", "x4961");
        ADView ads = new ADView(room.activity);
        room.activity.setContentView(ads);
        // what StreamActivity does on the room view's onAdClick
        ads.setAdOnItemListener((position, url, name) -> {
            AdWebDialog page = new AdWebDialog(room.activity);
            page.setAdUrl(url);
            page.setAdTitle(name);
            page.show();
        });
        List<SimpleUser> list = new ArrayList<>();
        list.add(ad("https://images.example/ad/1.png", "https://m.app.example/act/1.html", 3));
        list.add(ad("https://images.example/ad/2.png", "tel:10086", 3));
        ads.setData(list);
        ViewPager pager = ads.findViewById(R.id.view_pager);
        assertEquals(2, ((ViewGroup) ads.findViewById(R.id.circle_indicator)).getChildCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
        pageImage(pager, 1).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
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
