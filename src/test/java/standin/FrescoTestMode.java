package standin;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's side of Fresco on a JVM: SoLoader is put in test mode before Robolectric creates
 * the Application (whose onCreate initializes Fresco), since there are no native libraries to
 * load here. Registered in META-INF/services.
 */
public class FrescoTestMode implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
    }
}
