/*
 * Runs a live-broadcast screen: a camera preview on a SurfaceView, stream settings, an RTMP
 * recorder, and a danmaku overlay fed by push messages. Start asks the login manager for an RTMP
 * address, and the answer comes back as message 261 on m_Handler. On success the activity starts
 * recording and then requests chat info through m_request. onResponse hands that chat info to
 * onEnterRoom, which starts the push client, whose messages messageArrived parses and adds to the
 * overlay on the UI thread. While mRecording is set, CameraView forwards each preview frame to
 * RtmpRecorderProxy, and the size fields mImageWidth/mImageHeight are shared by the settings, the
 * camera and the recorder.
 */
package tv.panda.live.broadcast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import kd.push.KDPushManagerX;
import kd.push.PushCallbackX;

import tv.panda.live.broadcast.Danmaku.DanmakuViewWrap;
import tv.panda.live.broadcast.Danmaku.IDanmakuViewWrapCallback;
import tv.panda.live.broadcast.net.LiveRoomRequest;
import tv.panda.live.broadcast.net.http.IHttpRequestEvent;
import tv.panda.live.broadcast.net.info.ChatInfo;
import tv.panda.live.broadcast.net.info.ResultMsgInfo;
import tv.panda.push.model.data.PushMessage;

/**
 * Serves as callback target for the danmaku view, the HTTP request helper and the push client;
 * messageArrived routes its view work through runOnUiThread instead of touching views directly.
 */
public class MainActivity extends Activity implements IDanmakuViewWrapCallback, IHttpRequestEvent, PushCallbackX
{
	private static final String LOG_TAG = "MainActivity";

	/**
	 * Set in onCreate to the newest instance; nothing in this class clears it.
	 */
	public static MainActivity mThis = null;

	/**
	 * These three are filled only by onEnterRoom from a successful chat-info response; mAppId is
	 * then used by messageArrived to filter topics.
	 */
	private String[] mRoomIp;
	private String mUserId;
	private String mAppId;

	/**
	 * Non-null exactly while a lock is held, so startWakeLock and stopWakeLock can be called
	 * repeatedly without acquiring or releasing twice.
	 */
	private PowerManager.WakeLock mWakeLock = null;

	/**
	 * Assigned in StartRecorderProxy and stopRecording and read from onPreviewFrame and
	 * switchCamera; volatile makes a new assignment visible to any thread that reads it.
	 */
	private volatile RtmpRecorderProxy mRecorderProxy = null;

	/**
	 * Gates frame forwarding in onPreviewFrame together with a non-null mRecorderProxy, and stops
	 * realStartRecording from starting a second recorder.
	 */
	boolean mRecording = false;

	/**
	 * Defaults only; readSettingStorage overwrites all four in onCreate, and choosePreviewSize and
	 * surfaceChanged later replace width, height and fps with what the camera actually delivers.
	 * The bitrate default is 1024*1024*2 = 2,097,152.
	 */
	private int mImageWidth = 1280;
	private int mImageHeight = 720;
	private int mImageFPS = 30;
	private int mImageBitRate = 1024*1024*2;

	/**
	 * onResponse matches this tag with ==, i.e. by identity, so the contextData handed back must
	 * be this same String object passed to sendGetChatInfo.
	 */
	private final String REQUEST_FUNC_GETCHATINFO = "GetChatInfo";

	/**
	 * Filled by the scan in onCreate; switchCamera does nothing unless both are true.
	 */
	private boolean mHaveBackCamera = false;
	private boolean mHaveFrontCamera = false;
	/**
	 * Camera id passed to Camera.open and to the recorder; switchCamera flips it between 0 and 1.
	 */
	private int mCurrentCamera = 0; //current camera

	/**
	 * Constructed with this activity as its event listener, so responses return through
	 * onResponse.
	 */
	private final LiveRoomRequest m_request = new LiveRoomRequest(this);


	private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	private CameraView mCameraView = null;
	private ImageView mStartButton = null;
	private ImageView mStopButton = null;
	private ImageView mSwitchButton = null;
	private ImageView mSettingButton = null;
	private TextView mRecorderText = null;
	private TextView mSettingText = null;
	private LinearLayout mMainLayout = null;
	private LinearLayout mStatusLayout = null;
	private LinearLayout mDanmuFrame;
	private TextView mStatusText = null;

	private Spinner mSpinnerbitrate = null;
	private Spinner mSpinnersize = null;
	private Spinner mSpinnerfps = null;

	private View mSettingView = null;
	private View mSettingContainer = null;

	private ToggleButton mBtnDanmu = null;
	private ImageView mBtnSwap = null;

	/**
	 * Flipped by the switch button and passed to the recorder when it is created, so a change
	 * during a stream does not reach the running proxy.
	 */
	private boolean mCameraPortraitOrientation = true;

	/**
	 * Created in initHandle; the same handler is given to GetRtmpAddress, NetworkChangeReceiver
	 * and RtmpRecorderProxy, and handleMessage reacts to what codes 261, 262 and 263.
	 */
	private Handler m_Handler = null;

	/**
	 * Time of the last back press that showed the exit hint; onKeyDown compares against it for the
	 * two-second double-press exit.
	 */
	private long mLastPressBackTime = 0;

	private final DanmakuViewWrap mDanmakuViewWrap = new DanmakuViewWrap();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mThis = this;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(mDisplayMetrics);

		// Only which facings exist is recorded, not their ids; with a single back camera both
		// flags cannot be true and camera switching is disabled.
		int cameras = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < cameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
				mHaveBackCamera = true;
			else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				mHaveFrontCamera = true;
		}

		setContentView(R.layout.activity_main);

		// The handler must exist before onStart registers the network receiver with it and before
		// the start button can pass it on.
		initHandle();

		// onResume calls this again right after; the null check in startWakeLock keeps the lock
		// from being acquired twice.
		startWakeLock();

		initSettingStorage();

		initLayout();

		initDanmakuView();
	}

	/**
	 * Binds the danmaku wrapper into its frame and restores the stored on/off state, so a switch
	 * turned off earlier starts hidden.
	 */
	private void initDanmakuView() {

		mDanmuFrame = (LinearLayout) findViewById(R.id.sv_danmaku_frame);
		mDanmakuViewWrap.InitView(this, mDanmuFrame, R.id.sv_danmaku, this);

		if (!SettingStorage.IsDanmuOpen()) {
			mDanmakuViewWrap.Hide();
		} else {
			mDanmakuViewWrap.Show();
		}
	}

	@Override
	public void onClickDanmakuView() {

	}

	@Override
	public void onDoubleClickDanmakuView() {

	}

	/**
	 * Push connection state changes are not acted on; only messages are handled.
	 */
	@Override
	public void connectionEstablished(String s) {

	}

	@Override
	public void connectionLost(String s, Throwable throwable) {

	}

	@Override
	public void messageArrived(String s, List<PushMessage> list) {
		// Only topics ending with the room's app id are processed; anything else is ignored
		// without parsing.
		if (s.endsWith(mAppId)) {
			for (final PushMessage mdata : list) {
				// Each message has its own try, so a malformed body, or any exception up to
				// posting the Runnable, drops only that message and the loop continues.
				try {
					String type = new String();
					String from_qid = new String();
					String from_username = new String();
					String from_nickname = new String();
					String from_identity = new String();
					// Left empty so the isEmpty test below can substitute "0" when the field is
					// absent.
					String sp_identity = "";
					String content = new String();

					String tmpmsg = mdata.getBody();
					InputStream stringInputStream = new ByteArrayInputStream(tmpmsg.getBytes());
					JsonReader jsonReader = new JsonReader(new InputStreamReader(stringInputStream, "UTF-8"));

					// The body must be a JSON object shaped like {"type":…,
					// "data":{"from":{"rid","userName","nickName","identity","sp_identity"},
					// "content":…}}; key names match case-insensitively, and a non-object body
					// throws and is dropped.
					jsonReader.beginObject();
					while (jsonReader.hasNext()) {
						String name = jsonReader.nextName();
						if (name.equalsIgnoreCase("type")) {
							type = jsonReader.nextString();
						} else if (name.equalsIgnoreCase("data")) {
							jsonReader.beginObject();
							while (jsonReader.hasNext()) {
								String nameInData = jsonReader.nextName();
								if (nameInData.equalsIgnoreCase("from")) {
									jsonReader.beginObject();
									while (jsonReader.hasNext()) {
										String nameInFromqid = jsonReader.nextName();
										if (nameInFromqid.equalsIgnoreCase("rid")) {
											from_qid = jsonReader.nextString();
										} else if (nameInFromqid.equalsIgnoreCase("userName")) {
											from_username = jsonReader.nextString();
										} else if (nameInFromqid.equalsIgnoreCase("nickName")) {
											from_nickname = jsonReader.nextString();
										} else if (nameInFromqid.equalsIgnoreCase("identity")) {
											from_identity = jsonReader.nextString();
										} else if (nameInFromqid.equalsIgnoreCase("sp_identity")) {
											sp_identity = jsonReader.nextString();
										} else {
											// skipValue keeps the reader in step; without it the
											// next nextName call would hit the unread value and
											// throw.
											jsonReader.skipValue();
										}
									}
									// Each endObject closes the matching beginObject; a body with
									// extra structure at that level would throw here.
									jsonReader.endObject();
								} else if (nameInData.equalsIgnoreCase("content")) {
									content = jsonReader.nextString();
								} else {
									jsonReader.skipValue();
								}
							}
							jsonReader.endObject();

						} else {
							jsonReader.skipValue();
						}
					}
					jsonReader.endObject();

					// Copied into finals so the Runnable below can capture them.
					final String strUserID = from_qid;
					final String strAnchorID = String.format("%d", MyApplication.getInstance().GetLoginManager().GetUserInfo().rid);
					// A missing nickname falls back to "User" plus the rid, e.g. rid "123" with no
					// nickName gives "User123".
					final String strUserName = from_nickname.isEmpty() ? ("User" + strUserID) : from_nickname;
					final String strContent = content;
					final String strDataType = type;
					final String strIdentity = sp_identity.isEmpty() ? "0" : sp_identity;
					MainActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							// Type "1" is added only while the wrapper reports visible, and Show
							// is called again when the stored setting is on; type "206" goes to
							// addBambooDanmaku regardless of visibility, and other types are
							// dropped.
							if (strDataType.equalsIgnoreCase("1")) {
								if (mDanmakuViewWrap.IsVisible()) {
									if (SettingStorage.IsDanmuOpen()) {
										mDanmakuViewWrap.Show();
									}

									mDanmakuViewWrap.addDanmaku(strUserName, strContent, true);
								}
							} else if (strDataType.equalsIgnoreCase("206")) { // 竹笋
								mDanmakuViewWrap.addBambooDanmaku(strUserName, strContent);
							}
						}
					});
				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	public boolean onResponse(boolean success, String result, String contextData) {
		if (REQUEST_FUNC_GETCHATINFO == contextData) {
			ResultMsgInfo info = new ResultMsgInfo();
			// The raw result is parsed twice: once into the generic result info, then together
			// with it into ChatInfo.
			info.read(result);
			ChatInfo chatinfo = new ChatInfo();
			LiveRoomRequest.readGetChatInfo(result, info, chatinfo);
			onEnterRoom(success, info, chatinfo);
		}

		return false;
	}

	/**
	 * A failed request returns without starting the push client, so no danmaku arrives for this
	 * session.
	 */
	private void onEnterRoom(boolean success, ResultMsgInfo result, ChatInfo chatinfo) {
		if (!success) {
			return;
		}

		mUserId = String.format("%s", chatinfo.rid);
		mAppId = chatinfo.appid;
		mRoomIp = chatinfo.getAllAddrString();

		// Passes this activity as the push callback, so later messages arrive in messageArrived
		// and connection events in the two empty methods above.
		KDPushManagerX.getInstance().start(this, mUserId, mAppId, mRoomIp, chatinfo.ts, chatinfo.sign, chatinfo.authtype, this);
	}

	@Override
	protected void onStart() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
		intentFilter.setPriority(1000);

		mNetworkChangeReceiver = new NetworkChangeReceiver(m_Handler);
		registerReceiver(mNetworkChangeReceiver, intentFilter);

		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(mNetworkChangeReceiver);

		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		startWakeLock();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopWakeLock();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mDanmakuViewWrap.Release();

		KDPushManagerX.getInstance().stop();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * err 0 starts recording first and only then requests chat info, so the danmaku connection
	 * follows the stream; any other value re-enables the start button disabled by its click
	 * handler and reports failure. msg is not used.
	 */
	private void onGetRtmpAddressCompleted(int err, String msg) {
		if (err == 0) {
			realStartRecording();

			m_request.sendGetChatInfo(MyApplication.getInstance().GetLoginManager().getRoomId(), REQUEST_FUNC_GETCHATINFO);
		} else {
			mStartButton.setEnabled(true);

			Toast.makeText(this, R.string.status_notify_getrtmp_failed, Toast.LENGTH_SHORT).show();
			hideStatusLayout();
		}
	}

	/**
	 * 创建一个消息处理的Handler,当收到网络改变消息的时候，会进行相应的处理
	 */
	@SuppressLint("HandlerLeak")
	protected void initHandle() {
		// Created on the main thread inside onCreate, so the no-argument Handler binds to the main
		// looper and handleMessage runs on the UI thread even when the message is posted
		// elsewhere.
		m_Handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 261: { // 地址已取到
						try {
							Bundle bundle = msg.getData();
							if (bundle != null) {
								// A missing "err" key reads as 0 and is treated as success.
								int err = bundle.getInt("err", 0);
								String strMsg = bundle.getString("msg");
								onGetRtmpAddressCompleted(err, strMsg);
							}
						} catch (Exception e) {
							MyLog.e(LOG_TAG , e.toString());
						}
					}
					break;
					// This case and 262 restore the idle buttons that realStartRecording swapped
					// out, then stop the recorder; recording is not restarted automatically.
					case 263: { // 网络状况改变，中断推流
						Toast.makeText(getBaseContext(), "网络已断开，请重新尝试。", Toast.LENGTH_LONG).show();

						mStartButton.setVisibility(View.VISIBLE);
						mSwitchButton.setVisibility(View.VISIBLE);
						mStopButton.setVisibility(View.GONE);
						mSettingButton.setVisibility(View.GONE);
						mRecorderText.setVisibility(View.VISIBLE);
						mSettingText.setVisibility(View.VISIBLE);
						mSettingButton.setVisibility(View.VISIBLE);

						stopRecording();
					}
					break;
					case 262: { // 音频设备被占用
						Toast.makeText(getBaseContext(), R.string.status_notify_audio_occupation, Toast.LENGTH_LONG).show();
						mStartButton.setVisibility(View.VISIBLE);
						mSwitchButton.setVisibility(View.VISIBLE);
						mStopButton.setVisibility(View.GONE);
						mSettingButton.setVisibility(View.GONE);
						mRecorderText.setVisibility(View.VISIBLE);
						mSettingText.setVisibility(View.VISIBLE);
						mSettingButton.setVisibility(View.VISIBLE);

						stopRecording();
					}
					break;
					default:
						super.handleMessage(msg);
						break;
				}
			}
		};
	}

	/**
	 * Swaps in a new CameraView so the old surface is destroyed (surfaceDestroyed releases the
	 * camera) and the new surface reopens it with the current mImageWidth and mImageHeight. It
	 * does nothing before initLayout has set both fields.
	 */
	private void changeCameraSize() {
		if (mCameraView != null && mMainLayout != null) {
			mMainLayout.removeView(mCameraView);
			mCameraView = new CameraView(this);
			mMainLayout = (LinearLayout) findViewById(R.id.record_layout);
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mMainLayout.addView(mCameraView, layoutParam);
		}
	}

	/**
	 * Acquires only when no lock is held; the level flag and tag are passed as shown.
	 */
	private void startWakeLock() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(10, "MainActivity");
			mWakeLock.acquire();
		}
	}

	private void stopWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	private void initSettingStorage() {
		readSettingStorage();
	}

	/**
	 * Settings are stored as list indices and mapped through ConstantUtils; they are the same
	 * indices the spinners show, since initLayout selects them from these getters.
	 */
	private void readSettingStorage() {
		int videoSize[] = ConstantUtils.GetVideoSize(SettingStorage.GetVideoSize());
		mImageWidth = videoSize[0];
		mImageHeight = videoSize[1];

		mImageBitRate = ConstantUtils.getVideoBitRate(SettingStorage.GetVideoBitRate());
		mImageFPS = ConstantUtils.getVideoFps(SettingStorage.GetVideoFps());
	}


	/**
	 * Re-enables the start button disabled in its click handler, and swaps to the recording layout
	 * whether or not a recorder was already running.
	 */
	private void realStartRecording() {
		if (!mRecording) {
			startRecording();
		}

		mStartButton.setEnabled(true);

		mStartButton.setVisibility(View.GONE);
		mSwitchButton.setVisibility(View.GONE);
		mStopButton.setVisibility(View.VISIBLE);
		mSettingButton.setVisibility(View.GONE);
		mRecorderText.setVisibility(View.INVISIBLE);
		mSettingText.setVisibility(View.INVISIBLE);
	}

	/**
	 * The background task sleeps 2000 ms and then kills the process, so the kill comes about two
	 * seconds after the caller's stopRecording and finish have run on the UI thread.
	 */
	private void delayKillPeocess() {
		new AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
					MyLog.e(LOG_TAG, e.toString());
				}

				android.os.Process.killProcess(android.os.Process.myPid());
				return null;
			}
		}.execute();
	}

	/**
	 * Finds all views before attaching listeners; the CameraView is created and added near the
	 * end, and its surface callbacks open the camera once the layout is drawn.
	 */
	private void initLayout() {
		mStartButton = (ImageView) findViewById(R.id.recorder_start);
		mStopButton = (ImageView) findViewById(R.id.recorder_stop);
		mSettingButton = (ImageView) findViewById(R.id.recorder_setting);
		mRecorderText = (TextView) findViewById(R.id.recorder_text);
		mSettingText = (TextView) findViewById(R.id.setting_text);

		mSettingView = findViewById(R.id.setting_view);
		mSettingContainer = findViewById(R.id.setting_container);

		mSpinnerbitrate = (Spinner) mSettingView.findViewById(R.id.spinner_videobitrate);
		mSpinnersize = (Spinner) mSettingView.findViewById(R.id.spinner_videosize);
		mSpinnerfps = (Spinner) mSettingView.findViewById(R.id.spinner_videofps);

		mBtnDanmu = (ToggleButton) findViewById(R.id.btn_danmu);
		mBtnSwap = (ImageView) findViewById(R.id.btn_swap);

		// The toggle starts from the stored setting, and its listener writes back each change
		// before showing or hiding the overlay.
		mBtnDanmu.setChecked(SettingStorage.IsDanmuOpen());

		// Alpha 200 of 255 makes the settings panel background partly transparent.
		mSettingView.getBackground().setAlpha(200);

		mBtnSwap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCameraView.switchCamera();
			}
		});

		mBtnDanmu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isOpen = mBtnDanmu.isChecked();
				SettingStorage.SetDanmuOpen(isOpen);

				if (isOpen) {
					mDanmakuViewWrap.Show();
				} else {
					mDanmakuViewWrap.Hide();
				}
			}
		});

		// Selections are restored before the listeners are attached; if the spinner later reports
		// its initial selection, the listener just writes the same index back.
		mSpinnerbitrate.setSelection(SettingStorage.GetVideoBitRate());
		mSpinnersize.setSelection(SettingStorage.GetVideoSize());
		mSpinnerfps.setSelection(SettingStorage.GetVideoFps());


		mSpinnerbitrate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The stored index takes effect only at the next StartRecorderProxy, which rereads
				// all settings; a running stream keeps its values.
				int index = mSpinnerbitrate.getSelectedItemPosition();
				SettingStorage.SetVideoBitRate(index);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mSpinnersize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int index = mSpinnersize.getSelectedItemPosition();
				SettingStorage.SetVideoSize(index);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mSpinnerfps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int index = mSpinnerfps.getSelectedItemPosition();
				SettingStorage.SetVideoFps(index);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Tapping outside the panel closes it; the empty listener on the panel itself consumes
		// taps so they do not fall through to the container.
		mSettingContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingContainer.setVisibility(View.GONE);
			}
		});

		mSettingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		mStartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// An empty status string lets the start proceed; any other text is shown as the
				// reason and the start is aborted.
				String status = NetworkUtil.getConnectivityStatusString(getBaseContext());
				if (!status.equals("")) {
					Toast.makeText(getBaseContext(), status, Toast.LENGTH_LONG).show();
					return;
				} else {
					// Disabled until message 261 is handled, which prevents a second address
					// request from a double tap.
					mStartButton.setEnabled(false);
					showStatusStart();

					// Returns at once; the outcome arrives later as message 261 on m_Handler.
					MyApplication.getInstance().GetLoginManager().GetRtmpAddress(m_Handler);
				}
			}
		});

		mStopButton.setOnClickListener(new View.OnClickListener() {
			// Releases the lock, schedules the process kill two seconds out, stops the stream and
			// finishes; the activity is not reused after stopping.
			public void onClick(View view) {
				stopWakeLock();
				delayKillPeocess();
				stopRecording();

				finish();
			}
		});

		mSettingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSettingActivity(mMainLayout);
			}
		});

		mCameraView = new CameraView(this);
		mMainLayout = (LinearLayout) findViewById(R.id.record_layout);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mMainLayout.addView(mCameraView, layoutParam);

		mSwitchButton = (ImageView) findViewById(R.id.recorder_switch_view);
		mSwitchButton.setOnClickListener(new View.OnClickListener() {
			// Flips the orientation flag and the button icon; ChangeDisplayOrientation does the
			// actual screen, preview and layout changes.
			public void onClick(View view) {
				if (null != mCameraView) {
					if (mCameraPortraitOrientation) {
						MainActivity.this.ChangeDisplayOrientation(false);
						mCameraPortraitOrientation = false;

						mSwitchButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_switch_por));
					} else {
						MainActivity.this.ChangeDisplayOrientation(true);
						mCameraPortraitOrientation = true;

						mSwitchButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_switch_lan));
					}
				}
			}
		});

		mStatusLayout = (LinearLayout) findViewById(R.id.record_status_layout);
		mStatusText = (TextView) findViewById(R.id.status_notify_msg);
	}

	private void hideStatusLayout() {
		mStatusLayout.setVisibility(View.GONE);
	}

	private void showStatusStart() {
		mStatusText.setText(R.string.status_notify_start);
		mStatusLayout.setVisibility(View.VISIBLE);
	}

	private void showStatusStop() {
		mStatusText.setText(R.string.status_notify_stop);
		mStatusLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * sender is not used; each call toggles the settings container between visible and gone.
	 */
	private void openSettingActivity(View sender) {
		mSettingContainer.setVisibility(mSettingContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * Filled in onCreate; its density turns the dp margins below into pixels, e.g. 30 dp at
	 * density 2.0 is 60 px and 262.5 dp at 3.0 rounds to 788 px.
	 */
	private DisplayMetrics mDisplayMetrics = new DisplayMetrics();

	// bPortrait: true - 竖屏，false - 横屏
	private void ChangeDisplayOrientation(boolean bPortrait) {
		if (bPortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mCameraView.ChangeDisplayOrientation();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mStartButton.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// addRule(verb, 0) removes a rule; each block clears the anchors the other orientation
			// set, since rules would otherwise pile up and conflict after a few switches.
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			layoutParams.rightMargin = 0;
			layoutParams.bottomMargin = Math.round(30 * mDisplayMetrics.density);
			mStartButton.setLayoutParams(layoutParams);

			layoutParams = (RelativeLayout.LayoutParams) mStopButton.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			layoutParams.rightMargin = 0;
			layoutParams.bottomMargin = Math.round(30 * mDisplayMetrics.density);
			mStopButton.setLayoutParams(layoutParams);

			layoutParams = (RelativeLayout.LayoutParams) mSwitchButton.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			layoutParams.leftMargin = Math.round(31 * mDisplayMetrics.density);
			layoutParams.bottomMargin = Math.round(48 * mDisplayMetrics.density);
			mSwitchButton.setLayoutParams(layoutParams);

			layoutParams = (RelativeLayout.LayoutParams) mSettingButton.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			layoutParams.rightMargin = Math.round(31 * mDisplayMetrics.density);
			layoutParams.bottomMargin = Math.round(48 * mDisplayMetrics.density);
			mSettingButton.setLayoutParams(layoutParams);

			layoutParams = (RelativeLayout.LayoutParams) mRecorderText.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			layoutParams.leftMargin = Math.round(31 * mDisplayMetrics.density);
			layoutParams.bottomMargin = Math.round(16 * mDisplayMetrics.density);
			// The label is set to the opposite orientation's string, since the button switches to
			// that one.
			mRecorderText.setText(R.string.horizontal_screen);
			mRecorderText.setLayoutParams(layoutParams);


			layoutParams = (RelativeLayout.LayoutParams) mSettingText.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			layoutParams.rightMargin = Math.round(31 * mDisplayMetrics.density);
			layoutParams.bottomMargin = Math.round(16 * mDisplayMetrics.density);
			mSettingText.setLayoutParams(layoutParams);



			layoutParams = (RelativeLayout.LayoutParams) mBtnDanmu.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			layoutParams.rightMargin = Math.round(30 * mDisplayMetrics.density);
			layoutParams.topMargin = Math.round(30 * mDisplayMetrics.density);
			mBtnDanmu.setLayoutParams(layoutParams);

			layoutParams = (RelativeLayout.LayoutParams) mBtnSwap.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			layoutParams.leftMargin = Math.round(30 * mDisplayMetrics.density);
			layoutParams.topMargin = Math.round(30 * mDisplayMetrics.density);
			mBtnSwap.setLayoutParams(layoutParams);
		} else {
			// Landscape mirror of the block above: start/stop centered on the right edge, the
			// other controls stacked down the right side.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mCameraView.ChangeDisplayOrientation();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mStartButton.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.rightMargin = Math.round(30 * mDisplayMetrics.density);
			layoutParams.bottomMargin = 0;
			mStartButton.setLayoutParams(layoutParams);

			layoutParams = (RelativeLayout.LayoutParams) mStopButton.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.rightMargin = Math.round(30 * mDisplayMetrics.density);
			layoutParams.bottomMargin = 0;
			mStopButton.setLayoutParams(layoutParams);

			layoutParams = (RelativeLayout.LayoutParams) mSwitchButton.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.rightMargin = Math.round(50 * mDisplayMetrics.density);
			layoutParams.topMargin = Math.round(23 * mDisplayMetrics.density);
			mSwitchButton.setLayoutParams(layoutParams);

			layoutParams = (RelativeLayout.LayoutParams) mSettingButton.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.rightMargin = Math.round(50 * mDisplayMetrics.density);
			layoutParams.topMargin = Math.round(262.5f * mDisplayMetrics.density);
			mSettingButton.setLayoutParams(layoutParams);

			layoutParams = (RelativeLayout.LayoutParams) mRecorderText.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.rightMargin = Math.round(50 * mDisplayMetrics.density);
			layoutParams.topMargin = Math.round(86 * mDisplayMetrics.density);
			mRecorderText.setText(R.string.vertical_screen);
			mRecorderText.setLayoutParams(layoutParams);


			layoutParams = (RelativeLayout.LayoutParams) mSettingText.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.rightMargin = Math.round(50 * mDisplayMetrics.density);
			layoutParams.bottomMargin = Math.round(23.5f * mDisplayMetrics.density);
			mSettingText.setLayoutParams(layoutParams);



			layoutParams = (RelativeLayout.LayoutParams) mBtnDanmu.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			layoutParams.leftMargin = Math.round(30 * mDisplayMetrics.density);
			layoutParams.topMargin = Math.round(30 * mDisplayMetrics.density);
			mBtnDanmu.setLayoutParams(layoutParams);

			layoutParams = (RelativeLayout.LayoutParams) mBtnSwap.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			layoutParams.leftMargin = Math.round(30 * mDisplayMetrics.density);
			layoutParams.bottomMargin = Math.round(30 * mDisplayMetrics.density);
			mBtnSwap.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Owns the open Camera for this surface: the surface callbacks open and release it, and
	 * preview frames are forwarded to the recorder. It reads and writes the activity's
	 * mCurrentCamera and size fields.
	 */
	class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
		private static final String TAG = "CamraView";
		private SurfaceHolder holder;
		private Camera mCamera = null;


		public CameraView(Context _context) {
			super(_context);
			holder = getHolder();
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		/**
		 * Only acts when a camera is open, so calling it before surfaceCreated has no effect.
		 */
		public void ChangeDisplayOrientation() {
			if (mCamera != null) {
				setDisplayOrientation();
			}
		}

		/**
		 * Needs both a front and back camera. It releases the current camera before opening the
		 * other, since the same camera cannot stay open twice, then repeats the setup done in
		 * surfaceCreated.
		 */
		public void switchCamera() {
			if (!mHaveBackCamera || !mHaveFrontCamera) {
				return;
			}

			if (mCamera != null) {
				// Clearing the callback first keeps frames from arriving for a camera that is
				// being released.
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}

			mCurrentCamera = (mCurrentCamera == 0) ? 1 : 0;
			try {
				mCamera = Camera.open(mCurrentCamera);

				// The running recorder, if any, is told the new id so it can adjust for the other
				// camera.
				if (mRecorderProxy != null) {
					mRecorderProxy.setCurrentCamera(mCurrentCamera);
				}
			} catch (Exception e) {
				// On failure mCamera stays null, so preview and frame forwarding stop until the
				// surface is recreated or a switch succeeds.
				Toast.makeText(MainActivity.this, "打开摄像头失败！", Toast.LENGTH_LONG).show();
				mCamera = null;
				return;
			}

			if (mCamera != null) {
				try {
					mCamera.setPreviewDisplay(holder);
					mCamera.setPreviewCallback(this);

					setDisplayOrientation();

					Camera.Parameters cameraParams = mCamera.getParameters();
					// This may rewrite mImageWidth and mImageHeight to the size actually chosen.
					choosePreviewSize(cameraParams, mImageWidth, mImageHeight);

					// Continuous video focus is preferred, then auto; if neither is supported the
					// camera's default focus mode is kept.
					List<String> FocusModes = cameraParams.getSupportedFocusModes();
					if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					} else if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
						cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					}

					// A rejected parameter set is only logged, and the preview starts with the
					// camera's previous parameters.
					try {
						mCamera.setParameters(cameraParams);
					} catch (Exception e) {
						MyLog.e(LOG_TAG, e.getMessage());
					}

					mCamera.startPreview();
				} catch (IOException e) {
					MyLog.e(LOG_TAG, e.getMessage());
				}
			}
		}

		/**
		 * Reapplies the preview size from the current mImageWidth and mImageHeight; the preview is
		 * stopped around setParameters and restarted afterwards.
		 */
		public void changeCameraSize() {
			if (mCamera != null) {
				mCamera.stopPreview();
				
				Camera.Parameters cameraParams = mCamera.getParameters();
				choosePreviewSize(cameraParams, mImageWidth, mImageHeight);

				try {
					mCamera.setParameters(cameraParams);
				} catch (Exception e) {
					MyLog.e(LOG_TAG, e.getMessage());
				}

				mCamera.startPreview();
			}
		}

		/**
		 * An exact match is applied at once. Otherwise it picks the smallest supported size larger
		 * in both dimensions, then the preferred video size, and returns false only when both are
		 * unavailable. Example: asking for 1280x720 with 1920x1080, 1440x900 and 640x480 supported
		 * picks 1440x900.
		 */
		public boolean choosePreviewSize(Camera.Parameters parms, int width, int height) {
			// May be null; it is only logged here and used as the last fallback.
			Camera.Size ppsfv = parms.getPreferredPreviewSizeForVideo();
			if (ppsfv != null) {
				MyLog.d(TAG, "Camera preferred preview size for video is " + ppsfv.width + "x" + ppsfv.height);
			}

			int w = 0;
			int h = 0;
			for (Camera.Size size : parms.getSupportedPreviewSizes()) {
				if (size.width == width && size.height == height) {
					parms.setPreviewSize(width, height);
					return true;
				}

				// smallest supported size that is larger than the requested one
				if (size.width > width && size.height > height && (w == 0 && h == 0 || (w > size.width && h > size.height))) {
					w = size.width;
					h = size.height;
				}
			}

			// When a different size is chosen, the shared size fields are updated so frames are
			// reported to the recorder at their real size.
			if (w > 0 && h > 0) {
				parms.setPreviewSize(w, h);

				mImageWidth = w;
				mImageHeight = h;
			} else {
				MyLog.w(TAG, "Unable to set preview size to " + width + "x" + height);

				if (ppsfv != null) {
					parms.setPreviewSize(ppsfv.width, ppsfv.height);

					mImageWidth = ppsfv.width;
					mImageHeight = ppsfv.height;
				} else {
					return false;
				}
			}

			return true;
		}

		/**
		 * Opens whichever id mCurrentCamera holds, so a camera chosen by switchCamera is kept when
		 * the surface is recreated.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				mCamera = Camera.open(mCurrentCamera);
			} catch (Exception e) {
				Toast.makeText(MainActivity.this, "打开摄像头失败！", Toast.LENGTH_LONG).show();
				mCamera = null;
				return;
			}

			if (mCamera != null) {
				try {
					mCamera.setPreviewDisplay(holder);
					mCamera.setPreviewCallback(this);

					setDisplayOrientation();

					Camera.Parameters cameraParams = mCamera.getParameters();
					choosePreviewSize(cameraParams, mImageWidth, mImageHeight);
					
					List<String> FocusModes = cameraParams.getSupportedFocusModes();
					if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					} else if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
						cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					}

					try {
						mCamera.setParameters(cameraParams);
					} catch (Exception e) {
						MyLog.e(LOG_TAG, e.getMessage());
					}

					mCamera.startPreview();
				} catch (IOException e) {
					MyLog.e(LOG_TAG, e.getMessage());
				}
			}
		}

		/**
		 * Combines the display rotation with the sensor's mounting angle. Example: back camera at
		 * 90 with rotation 0 gives 90; at rotation 270 it gives (90-270+360)%360 = 180; front
		 * camera at 270 with rotation 90 gives (270+90)%360 = 0, then (360-0)%360 = 0.
		 */
		private void setDisplayOrientation() {
			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			int degree = 0;
			switch (rotation) {
				case Surface.ROTATION_0:
					degree = 0;
					break;
				case Surface.ROTATION_90:
					degree = 90;
					break;
				case Surface.ROTATION_180:
					degree = 180;
					break;
				case Surface.ROTATION_270:
					degree = 270;
					break;
			}

			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(mCurrentCamera, cameraInfo);

			int result = 0;
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result = (cameraInfo.orientation + degree) % 360;
				// The front camera image is mirrored, so the angle is taken in the opposite
				// direction.
				result = (360 - result) % 360; // 摄像头翻转后的位置
			} else { // back-facing
				result = (cameraInfo.orientation - degree + 360) % 360;
			}

			mCamera.setDisplayOrientation(result);
		}

		/**
		 * Syncs the shared fields with the camera's actual preview size and frame rate after any
		 * size choice, so frames reach the recorder with true dimensions.
		 */
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (mCamera != null) {
				Camera.Parameters cameraParams = mCamera.getParameters();

				mImageWidth = cameraParams.getPreviewSize().width;
				mImageHeight = cameraParams.getPreviewSize().height;

				mImageFPS = cameraParams.getPreviewFrameRate();
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mCamera != null) {
				try {
					// A RuntimeException during release is only logged; the catch skips setting
					// mCamera to null.
					mCamera.setPreviewCallback(null);
					mCamera.release();
					mCamera = null;
				} catch (RuntimeException ex) {
					MyLog.e(TAG, ex.toString());
				}
			}
		}

		@Override
		public void onPreviewFrame(byte[] frame, Camera mCamera) {
			if (mRecording && mRecorderProxy != null) {
				mRecorderProxy.RecorderFrame(frame, mImageWidth, mImageHeight);
			}
		}
	}

	/**
	 * The flag is set before the recorder is built; onPreviewFrame also checks the proxy, so no
	 * frame is sent before it exists.
	 */
	public void startRecording() {
		mRecording = true;

		StartRecorderProxy();

		hideStatusLayout();
	}

	private void StartRecorderProxy() {
		// 重新取一次设置值
		readSettingStorage();
		// The proxy below gets the size values as they stand right after readSettingStorage; the
		// rebuilt view's surface callbacks run later and may rewrite mImageWidth and mImageHeight,
		// which onPreviewFrame then passes with each frame.
		changeCameraSize();

		// The publish URL is the user's RTMP address with the path appended directly, so any
		// separator must already be part of one of the two values.
		String broadcastLink = MyApplication.getInstance().GetLoginManager().GetUserInfo().rtmpAddress + MyApplication.getInstance().GetLoginManager().GetUserInfo().rtmpPath;

		mRecorderProxy = new RtmpRecorderProxy(broadcastLink, mImageWidth, mImageHeight, mImageBitRate, mImageFPS, mCameraPortraitOrientation, m_Handler);
		mRecorderProxy.setCurrentCamera(mCurrentCamera);
		mRecorderProxy.StartRecorder();
	}

	/**
	 * Clears the flag before stopping the recorder, so onPreviewFrame stops forwarding frames
	 * first. When no proxy exists it only updates the flag and status.
	 */
	public void stopRecording() {
		showStatusStop();

		mRecording = false;

		if (mRecorderProxy != null) {
			mRecorderProxy.StopRecorder();
			mRecorderProxy = null;
		}

		hideStatusLayout();
	}

	/**
	 * Created anew in each onStart and unregistered in onStop.
	 */
	private NetworkChangeReceiver mNetworkChangeReceiver = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (mSettingContainer.getVisibility() == View.VISIBLE) {
				mSettingContainer.setVisibility(View.GONE);
			} else {
				if ((System.currentTimeMillis() - mLastPressBackTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
					mLastPressBackTime = System.currentTimeMillis();
				} else {
					stopWakeLock();
					delayKillPeocess();
					stopRecording();
					finish();
				}
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
