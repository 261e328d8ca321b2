package standin;

import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

import tv.panda.component.PSAgent;
import tv.panda.component.WKAgent;
import tv.panda.statistic.device.fingerprint.FingerprintManager;
import tv.panda.statistic.rbistatistics.sender.IntervalSender;

/**
 * Each test is a new process of the program: the push component's process-wide singletons, the
 * device fingerprint, the statistics sender and the bound views' tap guard are reset before
 * Robolectric creates the Application, whose onCreate starts that component again.
 * Registered in META-INF/services.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Singletons.reset(LocalBroadcastManager.class, "mInstance");
        Singletons.reset(PSAgent.class, "instance");
        Singletons.reset(WKAgent.class, "instance");
        Singletons.reset(FingerprintManager.class, "pdft");
        try {
            // the statistics sender starts its timer once a process
            Field sender = IntervalSender.class.getDeclaredField("INSTANCE");
            sender.setAccessible(true);
            sender.set(null, new IntervalSender());
            // a fingerprint request an earlier test left running would drop this process's
            Field busy = FingerprintManager.class.getDeclaredField("busy");
            busy.setAccessible(true);
            busy.setBoolean(null, false);
            // a bound view's tap turns taps off until a posted task, which the last test may not have run
            Field taps = DebouncingOnClickListener.class.getDeclaredField("enabled");
            taps.setAccessible(true);
            taps.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
