/*
 * Wraps binding to the screen-capture service and a helper activity that runs the capture request.
 * bindRecordService binds through the constructor's context; on connect the binder is stored and
 * init is called. startRecordActivity opens BaseRecordScreenActivity, which calls startCapture
 * after creation, forwards its activity result to the binder and finishes. stopRecording and
 * unbindRecordService do nothing when there is no binder or no binding.
 */
package tv.panda.live.broadcast.screenrecord;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import tv.panda.live.broadcast.R;

/**
 * 封装录屏业务逻辑
 */
public class RecordScreenWrapper {
  /**
   * The most recently constructed wrapper; the static nested activity reaches the binder through
   * it.
   */
  private static RecordScreenWrapper instance = null;
  private RecordScreenBinder recordService = null;
  private boolean serviceBound = false;
  private Context context = null;
  /**
   * serviceBound is set when the bind is requested; recordService is set only once the connection
   * is made. A disconnect leaves both as they were.
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      serviceBound = true;
      recordService = (RecordScreenBinder) service;
      recordService.init(context);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
    }
  };

  public RecordScreenWrapper(Context context) {
    this.context = context;
    instance = this;
  }

  public void startRecordActivity() {
    Intent intent = new Intent();
    // NEW_TASK is required because the stored context may not be an activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setClass(this.context, BaseRecordScreenActivity.class);
    this.context.startActivity(intent);
  }

  public void bindRecordService(Context ctx, Class<?> cls) {
    Intent intent = new Intent(ctx, cls);
    // Binds through the stored context; ctx only builds the intent.
    this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    this.serviceBound = true;
  }

  public void stopRecording() {
    if (this.recordService != null) {
      recordService.stopRecord();
    }
  }

  public void unbindRecordService() {
    if (this.serviceBound) {
      // The flag is cleared before unbinding, so a second call does nothing.
      this.serviceBound = false;
      this.context.unbindService(this.serviceConnection);
    }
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
      // Requires that onServiceConnected has already stored the binder; the activity is passed so
      // the capture result comes back to onActivityResult.
      instance.recordService.startCapture(this);
    }

    @Override
    protected void onDestroy() {
      super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
      instance.recordService.onCaptureResult(this, instance.getSavePath(), requestCode, resultCode, data);
      // The activity exists only to carry the capture request, so it finishes once the result is
      // forwarded.
      finish();
    }
  }

  public String getSavePath() {
    return "";
  }

}
