package tv.panda.live.panda.screenrecord;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that records the screen: binding it gives the RecordScreenService that the record
 * screens talk to.
 */
public abstract class RecordService extends Service {
    private final RecordScreenService binder = new RecordScreenService(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The recording was stopped by its caller. */
    public abstract void onRecordStopped();
}
