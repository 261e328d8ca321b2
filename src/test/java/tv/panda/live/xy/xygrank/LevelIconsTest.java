/*
 * Loads the configuration through XYBiz.getConfig after two userlevel keys are set on the
 * endpoints, then checks what LevelIcons.buildLevelIcon returns. The https value becomes iconUrl
 * with iconResId 0. The value "level6.png" gives a null iconUrl and the bundled drawable for level
 * 6. An empty key at level 31 gives the default icon.
 */
package tv.panda.live.xy.xygrank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.util.ArrayMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Session;
import standin.XyEndpoints;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.badge.LevelInfo;

/** Y16: a user's level icon is the picture configured for its key, else the bundled icon of its level, the default past 30. */
@RunWith(RobolectricTestRunner.class)
public class LevelIconsTest {

    @Test
    public void aLevelKeyTakesItsConfiguredPictureElseTheBundledIcon() throws Exception {
        Room room = new Room("4981", "x4981");
        XyEndpoints.config.put("userlevel5", "https://images.example/level/5.png");
        XyEndpoints.config.put("userlevel6", "level6.png");
        // A single-element array lets the callback set the flag. onFailure leaves it false, so the
        // wait below never passes on a failed load.
        boolean[] loaded = new boolean[1];
        XYBiz.getInstance().getConfig(room.app, "getXYConfig", new XYBiz.ConfigCallback() {
            @Override
            public void onSuccess(ArrayMap<String, String> data) {
                loaded[0] = true;
            }

            @Override
            public void onFailure(String errno, String errmsg) {
            }
        });
        // buildLevelIcon is called only once the configuration has loaded, so it sees the two keys
        // set above.
        Session.await(() -> loaded[0]);

        LevelInfo five = LevelIcons.buildLevelIcon(room.app, "userlevel5", 5);
        assertEquals("https://images.example/level/5.png", five.iconUrl);
        assertEquals(0, five.iconResId);
        LevelInfo six = LevelIcons.buildLevelIcon(room.app, "userlevel6", 6);
        assertNull(six.iconUrl);
        assertEquals(R.drawable.pl_libxy_xy_user_level_6, six.iconResId);
        // An empty key with level 31 is expected to fall back to the default icon.
        assertEquals(R.drawable.pl_libxy_xy_user_level_default_icon, LevelIcons.buildLevelIcon(room.app, "", 31).iconResId);
    }
}
