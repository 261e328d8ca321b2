/*
 * Provides the single WK agent for the whole process, following the same pattern as PSAgent with
 * fewer handlers. It calls bindPsService at construction, keeps the WKSetting interface while
 * connected, and resolves handler class names from WKSetting first and WKConfig second. Handlers
 * that load are cached on this instance while holding its monitor. If no class can be loaded, the
 * getters return null and try again on the next call.
 */
package tv.panda.component;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import tv.panda.component.agent.BaseAgent;
import tv.panda.component.agent.CommonMessageHandler;
import tv.panda.component.agent.ConnectionCallback;
import tv.panda.component.wk.WKConfig;
import tv.panda.component.wk.WKInternalReceiver;
import tv.panda.util.Logger;

public class WKAgent extends BaseAgent {
	private static WKAgent instance = null;

	private WKAgent(Context context) {
		super(context);
		// Assigned before bindPsService() and registerLocalReceiver() run, so both calls see the
		// WK values.
		bindAction = "com.panda.WUR.action.EBIND_Service_WK";
		serviceAction = "com.panda.WUR.action.INIT_WUKONG";
		serviceName = "com.panda.WUR.action.START_WUKONG";
		preBindAction = "com.panda.WUR.action.STOP_WUKONG";
		bindPsService();
		registerLocalReceiver();
	}

	/**
	 * The class-level lock ensures only one instance is built. The application context is kept,
	 * and the context argument of later calls is ignored.
	 */
	public static synchronized WKAgent getInstance(Context context) {
		if (instance == null) {
			instance = new WKAgent(context.getApplicationContext());
		}

		return instance;
	}

	/**
	 * Uses LocalBroadcastManager, so only these four WKR actions sent within this process reach
	 * WKInternalReceiver.
	 */
	protected void registerLocalReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.panda.WKR.action.ON_USER_LOGIN");
		iFilter.addAction("com.panda.WKR.action.ON_USER_LOGOUT");
		iFilter.addAction("com.panda.WKR.action.ON_UPDATE_PDFT");
		iFilter.addAction("com.panda.WKR.action.ON_UPDATE_NET_INFO");
		receiver = new WKInternalReceiver();
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
				iFilter);
	}

	@Override
	public void onAgentDisconnected(ComponentName name) {
		Logger.log("PandaSocket",
				"WKAgent.ServiceConnection.onServiceDisconnected | name:"
						+ name);
		// Cached handlers survive a disconnect. New lookups use WKConfig until a connection comes
		// back.
		settingService = null;
	}

	@Override
	public void onAgentConnected(ComponentName name, IBinder service) {
		Logger.log("PandaSocket",
				"WKAgent.ServiceConnection.onServiceConnected | name:" + name);
		// Gives the same-process object directly, or a WKSettingProxy around a remote binder.
		settingService = WKSettingStub.asInterface(service);
	}

	/**
	 * There is no default handler. It returns null when neither WKSetting nor WKConfig names a
	 * loadable ConnectionCallback, and only a successful load is cached.
	 */
	public ConnectionCallback getConnectionEventHandler() {
		synchronized (this) {
			if (connectionHandler == null) {
				String connEventHandlerName = "";
				if (settingService != null) {
					try {
						connEventHandlerName = settingService
								.getConnectionEventHandlerClass();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// A remote failure or an empty answer both lead here.
				if (TextUtils.isEmpty(connEventHandlerName)) {
					connEventHandlerName = WKConfig.getInstance(context).getConnEventHandlerClass();
				}

				if (!TextUtils.isEmpty(connEventHandlerName)) {
					try {
						Object obj = Class.forName(connEventHandlerName)
								.newInstance();
						if (obj instanceof ConnectionCallback) {
							connectionHandler = (ConnectionCallback) obj;
						}
					} catch (Exception e) {
						Logger.log("PandaSocket",
								"WK.getConnectionEventHandler | Exception >>> "
										+ e.toString());
						e.printStackTrace();
					}
				}
			}
			return connectionHandler;
		}
	}

	/**
	 * Same lookup as getConnectionEventHandler, accepting only CommonMessageHandler instances. It
	 * may return null.
	 */
	public CommonMessageHandler getCommonMessageHandler() {
		synchronized (this) {
			if (commonHandler == null) {
				String commonHandlerName = "";
				if (settingService != null) {
					try {
						commonHandlerName = settingService
								.getCommonMessageHandlerClass();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (TextUtils.isEmpty(commonHandlerName)) {
					commonHandlerName = WKConfig.getInstance(context).getCommonMsgHandlerClass();
				}

				if (!TextUtils.isEmpty(commonHandlerName)) {
					try {
						Object obj = Class.forName(commonHandlerName)
								.newInstance();
						if (obj instanceof CommonMessageHandler) {
							commonHandler = (CommonMessageHandler) obj;
						}
					} catch (Exception e) {
						Logger.log("PandaSocket",
								"WK.getCommonMessageHandler | Exception >>> "
										+ e.toString());
						e.printStackTrace();
					}
				}
			}
			return commonHandler;
		}
	}

	/**
	 * Set by the connection callbacks and read by both getters. It is null while no connection is
	 * active.
	 */
	protected WKSetting settingService = null;
	private WKInternalReceiver receiver = null;
	private ConnectionCallback connectionHandler = null;
	private CommonMessageHandler commonHandler = null;
}
