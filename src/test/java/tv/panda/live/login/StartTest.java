/*
 * Checks under Robolectric that the running Application is a PandaApplication and that
 * LoginActivity, taken through its full start-up, shows its country line and login label. setUp
 * starts the WebServer first, so any request the screen sends while starting is answered.
 */
package tv.panda.live.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebServer;
import tv.panda.live.broadcast.PandaApplication;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        WebServer.start();
    }

    /** A0: the program starts with its Application and shows the launcher, the login screen. */
    @Test
    public void programStartsOnLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PandaApplication);
        // setup() runs create, start and resume, so the text views are filled before they are
        // read.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("国家/地区：中国大陆", activity.mTvSelectedCountry.getText().toString());
        assertEquals("登录", activity.mTvLoginText.getText().toString());
    }
}
