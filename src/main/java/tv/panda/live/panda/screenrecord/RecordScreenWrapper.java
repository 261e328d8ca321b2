/*
 * Process-wide singleton that drives screen recording through a bound RecordScreenService.
 * bindRecordService binds the application context, and the connection stores the service when it
 * connects. startRecordScreen stores a key and launches BaseRecordScreenActivity. That activity
 * asks the service to request recording in onPostCreate, then hands the result and the stream URL
 * back in onActivityResult. The service must be connected before the activity starts, or the
 * activity finishes without doing anything. stopRecording and unbindRecordService close the
 * sequence.
 */
package tv.panda.live.panda.screenrecord;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import tv.panda.live.biz.account.LiveSessionManager;
import tv.panda.live.biz.bean.room.RoomInfo;
import tv.panda.live.panda.R;

public class RecordScreenWrapper {

    /**
     * Created lazily by getInstance and shared by the wrapper callers and the nested activity.
     */
    private static RecordScreenWrapper instance = null;
    /**
     * Set only by onServiceConnected. It stays null until the binding connects, which the activity
     * checks.
     */
    private RecordScreenService service = null;
    private boolean bound = false;

    /**
     * Written by startRecordScreen and read by BaseRecordScreenActivity in onPostCreate, so it
     * must be set before that activity is created.
     */
    public String recordKey = "";

    private RecordScreenWrapper() {
    }

    public static RecordScreenWrapper getInstance() {
        if (instance == null) {
            synchronized (RecordScreenWrapper.class) {
                if (instance == null) {
                    instance = new RecordScreenWrapper();
                }
            }
        }
        return instance;
    }

    public void startRecordScreen(Context ctx, String recordKey) {
        this.recordKey = recordKey;
        Intent intent = new Intent();
        // Needed because ctx may be a non-Activity context, and starting an activity from one
        // requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(ctx, BaseRecordScreenActivity.class);
        ctx.startActivity(intent);
    }

    public void bindRecordService(Context ctx,Class<?> cls) {
        Intent intent = new Intent(ctx, cls);
        // The application context keeps the binding independent of the caller's lifetime, and
        // unbindRecordService unbinds from the same context. The cast in onServiceConnected needs
        // cls to hand back a binder that is itself a RecordScreenService.
        bound = ctx.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Does nothing if the service has not connected yet.
     */
    public void stopRecording() {
        if (service != null) {
            service.stopRecord();
        }
    }

    public void unbindRecordService(Context ctx) {
        // bound becomes true once bindService succeeds, so unbinding before the connection
        // arrives still releases the binding.
        if (bound) {
            bound = false;
            ctx.getApplicationContext().unbindService(connection);
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            bound = true;
            // The IBinder is cast straight to the service type, which only works when the binder
            // object is that service instance in this process.
            service = ((RecordScreenService) arg1);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    public String getStreamUrl() {
        RoomInfo liveBean = LiveSessionManager.getInstance().getRoomInfo();
        // Plain concatenation of rtmpUrl and streamKey; getRoomInfo must return non-null here.
        return liveBean.rtmpUrl + liveBean.streamKey;
    }

    public static class BaseRecordScreenActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_base_record_screen);
        }

        @Override
        protected void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);
            // Reads the outer singleton's private field directly, which the nested class is
            // allowed to do.
            RecordScreenService service = RecordScreenWrapper.getInstance().service;
            if (service == null) {
                finish();
                return;
            }
            // Passes this activity so the permission result comes back to its onActivityResult
            // below.
            service.requestRecord(this, RecordScreenWrapper.getInstance().recordKey);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            RecordScreenService service = RecordScreenWrapper.getInstance().service;
            if (service == null) {
                finish();
                return;
            }
            // The activity only carries the record request and its result, so it finishes right
            // after forwarding, and the launcher shows while the service records.
            service.onRecordResult(this, RecordScreenWrapper.getInstance().getStreamUrl(), requestCode, resultCode, data);
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            homeIntent.addCategory("android.intent.category.HOME");
            startActivity(homeIntent);
            finish();
        }
    }

}
