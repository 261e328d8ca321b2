package tv.panda.live.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the host page starts for app upgrades. An upgrade is only offered to the user
 * (UpdateChecker); with no download handed to it the service stops again.
 */
public class UpgradeService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
