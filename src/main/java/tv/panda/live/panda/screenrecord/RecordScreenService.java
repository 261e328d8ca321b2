/*
 * RecordService hands out this binder from onBind. Record screens use it to request the capture,
 * pass the capture answer to the ScreenRecordManager singleton, and stop through the owning
 * service's onRecordStopped.
 */
package tv.panda.live.panda.screenrecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;

/** What a bound RecordService offers: ask for the capture, start with its answer, stop. */
public class RecordScreenService extends Binder {
    private final RecordService service;

    RecordScreenService(RecordService service) {
        this.service = service;
    }

    public void requestRecord(Activity activity, String recordKey) {
        ScreenRecordManager.getInstance().requestCapture(activity);
    }

    public void onRecordResult(Activity activity, String streamUrl, int requestCode, int resultCode, Intent data) {
        // A non-null streamUrl replaces the address kept by startRecord; a null keeps that
        // address.
        ScreenRecordManager.getInstance().onCaptureResult(activity.getApplicationContext(), streamUrl, requestCode, resultCode, data);
    }

    public void stopRecord() {
        service.onRecordStopped();
    }
}
