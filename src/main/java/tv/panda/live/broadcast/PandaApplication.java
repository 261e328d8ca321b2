/*
 * Runs once at process start, before any screen: image libraries, stored settings, routing and
 * network watching are set up, then the push agents are created and their service is started for
 * the two long connections. The getters read platform, version and channel from DeviceUtil on each
 * call.
 */
package tv.panda.live.broadcast;

import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import tv.panda.component.PSAgent;
import tv.panda.component.PSService;
import tv.panda.component.WKAgent;
import tv.panda.live.login.logging.ARouterLogger;
import tv.panda.live.router.LiveRouter;
import tv.panda.live.util.DeviceUtil;
import tv.panda.live.util.GpsPrefs;
import tv.panda.live.util.NetworkMonitor;
import tv.panda.live.util.PrefsUtil;

/**
 * The program's Application: sets up at start what its screens need (images, stored settings,
 * the router, the push component with its long connections) and tells the pages which app version
 * they serve.
 */
public class PandaApplication extends Application {

    @Override
    public void onCreate() {
        // Application's own setup must run before anything here uses this context.
        super.onCreate();
        // Fresco needs initializing before any of its views is inflated.
        Fresco.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Both settings stores get the application context here, before screens read them.
        PrefsUtil.init(this);
        GpsPrefs.init(this);
        // ARouter's logging goes through ARouterLogger from here on.
        ARouter.setLogger(ARouterLogger.getInstance());
        LiveRouter.init(this);
        NetworkMonitor.init(this);
        // Agents are created with the application before the service that serves them is started.
        PSAgent.getInstance(this);
        WKAgent.getInstance(this);
        // The same service is started twice; each action starts one of its connections.
        startService(new Intent(this, PSService.class).setAction("com.panda.WUR.action.START_PS"));
        startService(new Intent(this, PSService.class).setAction("com.panda.WUR.action.START_WUKONG"));
    }

    /**
     * Nothing is cached; each call asks DeviceUtil again.
     */
    public String getPlatform() {
        return DeviceUtil.getPlatform();
    }

    public String getVersionName() {
        return DeviceUtil.getVersionName(this);
    }

    public String getChannel() {
        return DeviceUtil.getChannel(this);
    }
}
