package tv.panda.live.panda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.WebServer;
import tv.panda.live.util.DeviceUtil;

/** P9, P29, BC12, BC14: the settings screen and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WebServer.start();
    }

    @Test
    public void feedbackLoadsItsPageWithTheAppsParameters() throws Exception {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        WebView web = activity.findViewById(R.id.webview);
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("m.streaming.example", url.getHost());
        assertEquals(DeviceUtil.getPlatform(), url.getQueryParameter("__plat"));
        assertEquals(DeviceUtil.getVersionName(app), url.getQueryParameter("__version"));
        assertEquals(DeviceUtil.getChannel(app), url.getQueryParameter("__channel"));
        // the page the WebView would show answers for those parameters
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url.toString()).build()).execute()) {
            assertTrue(page.body().string().contains(DeviceUtil.getVersionName(app)));
        }
    }
}
