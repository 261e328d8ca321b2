package standin;

import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import tv.panda.component.PSAgent;
import tv.panda.component.WKAgent;

/**
 * Each test is a new process of the program: the push component's process-wide singletons are
 * dropped before Robolectric creates the Application, whose onCreate starts that component again.
 * Registered in META-INF/services.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Singletons.reset(LocalBroadcastManager.class, "mInstance");
        Singletons.reset(PSAgent.class, "instance");
        Singletons.reset(WKAgent.class, "instance");
    }
}
