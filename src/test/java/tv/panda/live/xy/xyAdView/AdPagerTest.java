/*
 * Feeds AdPagerAdapter two ads in infinite-loop mode, taps the image at two adapter positions and
 * records what the item listener receives.
 */
package tv.panda.live.xy.xyAdView;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.user.SimpleUser;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;

/** Y22: the ad pager passes a click on an ad with a web link on, and no other. */
@RunWith(RobolectricTestRunner.class)
public class AdPagerTest {

    /**
     * Stores the image in nickName, the link in levelIcon and the id in rid, the fields that carry
     * an ad here.
     */
    private static SimpleUser ad(String image, String link, String rid) {
        SimpleUser user = new SimpleUser();
        user.nickName = image;
        user.levelIcon = link;
        user.rid = rid;
        return user;
    }

    @Test
    public void aClickOnAnAdPassesItsWebLinkAndAnOtherLinkIsIgnored() throws Exception {
        Room room = new Room("4601", "x4601");
        List<SimpleUser> ads = new ArrayList<>();
        ads.add(ad("https://images.example/ad/1.png", "https://m.app.example/act/1.html", "1"));
        ads.add(ad("https://images.example/ad/2.png", "tel:10086", "2"));
        List<String> clicked = new ArrayList<>();
        AdPagerAdapter adapter = new AdPagerAdapter(room.activity, ads).setInfiniteLoop(true);
        adapter.setOnItemListener((position, link, rid) -> clicked.add(position + " " + link + " " + rid));
        ViewPager pager = new ViewPager(room.activity);
        pager.setAdapter(adapter);

        // With two ads, position 4 maps to ad 0 and position 5 to ad 1 (4 % 2 and 5 % 2), so one
        // tap lands on each.
        for (int page : new int[]{4, 5}) {
            android.view.View view = (android.view.View) adapter.instantiateItem(pager, page);
            view.findViewById(R.id.iv_xy_ad_image).performClick();
        }
        // Only ad 0's tap reaches the listener, reported with index 0, its https link and rid 1;
        // the tel link of ad 1 is dropped.
        assertEquals(List.of("0 https://m.app.example/act/1.html 1"), clicked);
    }
}
