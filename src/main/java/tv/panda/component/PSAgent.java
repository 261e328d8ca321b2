/*
 * Provides the single PS agent for the whole process. It calls bindPsService at construction,
 * keeps the PSSetting interface it receives when a connection comes in, and builds the handler
 * objects other code asks for on first use. Each getter looks up a class name, first from the
 * bound PSSetting and then from PSPrefs. It creates that class by reflection and caches the result
 * on this instance while holding the instance's monitor. The connection callbacks only swap
 * settingService, so handlers that were already built stay cached. In-process broadcasts for PS
 * are routed to a PSInternalReceiver that is registered in the constructor.
 */
package tv.panda.component;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import tv.panda.component.agent.BaseAgent;
import tv.panda.component.agent.ConnectionCallback;
import tv.panda.component.ps.MessageHandler;
import tv.panda.component.ps.PSInternalReceiver;
import tv.panda.component.ps.PSPrefs;
import tv.panda.component.ps.PushNotifier;
import tv.panda.component.ps.SendResultHandler;
import tv.panda.component.statistic.StatisticEventHandler;
import tv.panda.util.Logger;

public class PSAgent extends BaseAgent {
	/**
	 * Created on the first getInstance call and never cleared in this class, so it lives as long
	 * as the process.
	 */
	private static PSAgent instance = null; 
	private PSAgent(Context context) {
		super(context);
		// These four action strings are assigned before bindPsService() and
		// registerLocalReceiver() run, so both calls already see the PS values. Moving the
		// assignments below those calls would leave the values unset while they run.
		bindAction = "com.panda.WUR.action.EBIND_Service_PS";
		serviceAction = "com.panda.WUR.action.INIT_PS";
		serviceName = "com.panda.WUR.action.START_PS";
		preBindAction = "com.panda.WUR.action.STOP_PS";
		bindPsService();
		registerLocalReceiver();
	}
	
	/**
	 * Static synchronized, so it locks on the class and at most one PSAgent is ever built, even
	 * when first calls happen at the same time. The context argument of every later call is
	 * ignored. The singleton keeps the application context rather than the caller's context.
	 */
	public static synchronized PSAgent getInstance(Context context) {
		if (instance == null)
			instance = new PSAgent(context.getApplicationContext());
		
		return instance;
	}
	
	/**
	 * Registered with LocalBroadcastManager, so only broadcasts sent inside this process with one
	 * of these five actions reach PSInternalReceiver.
	 */
	protected void registerLocalReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.panda.PSR.action.ON_USER_LOGIN");
		iFilter.addAction("com.panda.PSR.action.ON_USER_LOGOUT");
		iFilter.addAction("com.panda.PSR.action.SENDCHATMSG");
		iFilter.addAction("com.panda.PSR.action.REPORT_STATUS");
		iFilter.addAction("com.panda.PSR.action.SET_RECONNECT_PRIVILEGE");
		receiver = new PSInternalReceiver();
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, iFilter);
	}

	@Override
	public void onAgentDisconnected(ComponentName name) {
		Logger.log("PandaSocket", "PSAgent.ServiceConnection.onServiceDisconnected | name:" + name);
		// Only the binder reference is dropped. Cached handlers keep being returned, and getters
		// that resolve while disconnected read class names from PSPrefs instead.
		settingService = null;
	}

	@Override
	public void onAgentConnected(ComponentName name, IBinder binder) {
		Logger.log("PandaSocket", "PSAgent.ServiceConnection.onServiceConnected | name:" + name);
		// asInterface returns the service object directly when it lives in this process and wraps
		// the binder otherwise. A null binder gives null.
		settingService = PSSettingStub.asInterface(binder);
	}
	
	/**
	 * Lookup order is the PSSetting class name, then PSPrefs, then a new PushNotifier. The created
	 * object is kept only if it is a PushNotifier; a class that merely implements MessageHandler
	 * is discarded and the default is used. Example: not connected and the prefs name is empty, so
	 * a PushNotifier is returned and cached for all later calls.
	 */
	protected MessageHandler getPushMessageHandler() {
		synchronized(this) {
			if(pushHandler == null) {
				String pushHandlerName = "";
				if(settingService != null) {
					// A remote failure leaves the name empty, so the PSPrefs value is used
					// instead.
					try {
						pushHandlerName = settingService.getPushMessageHandlerClass();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				if(TextUtils.isEmpty(pushHandlerName)) {
					pushHandlerName = PSPrefs.getInstance(context).getPushMessageHandlerClass();
				}
				
				if(!TextUtils.isEmpty(pushHandlerName)) {
					try {
						// Requires a public no-argument constructor. A missing class or a failed
						// construction is caught and logged, which leaves pushHandler null for the
						// default below.
						Object obj = Class.forName(pushHandlerName).newInstance();
						if(obj instanceof PushNotifier) {
							pushHandler = (PushNotifier)obj;
						}
					} catch (Exception e) {
						Logger.log("PandaSocket", "getPushMessageHandler | Exception >>> " + e.toString());
						e.printStackTrace();
					}
				}
				
				// Ensures this getter never returns null.
				if(pushHandler == null) {
					pushHandler = new PushNotifier();
				}
			}
			return pushHandler;
		}
	}

	/**
	 * Same lookup as getPushMessageHandler, but any MessageHandler is accepted, and
	 * DefaultNotificationClickHandler is the fallback.
	 */
	protected MessageHandler getNotificationClickHandler() {
		synchronized(this) {
			if(notificationHandler == null) {
				String notificationHandlerName = "";
				if(settingService != null) {
					try {
						notificationHandlerName = settingService.getNotificationClickHandlerClass();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				if(TextUtils.isEmpty(notificationHandlerName)) {
					notificationHandlerName = PSPrefs.getInstance(context).getNotifyClickHandlerClass();
				}
				
				if(!TextUtils.isEmpty(notificationHandlerName)) {
					try {
						Object obj = Class.forName(notificationHandlerName).newInstance();
						if(obj instanceof MessageHandler) {
							notificationHandler = (MessageHandler)obj;
						}
					} catch (Exception e) {
						Logger.log("PandaSocket", "getNotificationClickHandler | Exception >>> " + e.toString());
						e.printStackTrace();
					}
				}
				
				if(notificationHandler == null) {
					notificationHandler = new DefaultNotificationClickHandler();
				}
			}
			return notificationHandler;
		}
	}
	
	/**
	 * Defaults to true. While connected, the remote answer wins and PSPrefs is not read. If that
	 * remote call throws, the result stays true instead of falling back to prefs. PSPrefs is
	 * consulted only when settingService is null.
	 */
	public boolean isEnabled() {
		boolean enable = true;
		if(settingService != null) {
			try {
				enable = settingService.isEnabled();
			} catch(Exception e) {
			}
		} else {
			enable = PSPrefs.getInstance(context).isEnablePushNotify();
		}
		return enable;
	}
	
	/**
	 * Unlike the push and notification getters, this one has no default. If neither source names a
	 * loadable MessageHandler, it returns null. Only a successful load is cached, so the lookup
	 * runs again on the next call.
	 */
	public MessageHandler getChatMessageHandler() {
		synchronized(this) {
			if(chatHandler == null) {
				String chatHandlerName = "";
				if(settingService != null) {
					try {
						chatHandlerName = settingService.getChatMessageHandlerClass();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				if(TextUtils.isEmpty(chatHandlerName)) {
					chatHandlerName = PSPrefs.getInstance(context).getChatMsgHandlerClass();
				}
				
				if(!TextUtils.isEmpty(chatHandlerName)) {
					try {
						Object obj = Class.forName(chatHandlerName).newInstance();
						if(obj instanceof MessageHandler) {
							chatHandler = (MessageHandler)obj;
						}
					} catch (Exception e) {
						Logger.log("PandaSocket", "getChatMessageHandler | Exception >>> " + e.toString());
						e.printStackTrace();
					}
				}
			}
			return chatHandler;
		}
	}
	
	/**
	 * Same lookup, accepting only ConnectionCallback instances. Callers must handle a null result.
	 */
	public ConnectionCallback getConnectionEventHandler() {
		synchronized(this) {
			if(connectionHandler == null) {
				String connEventHandlerName = "";
				if (settingService != null) {
					try {
						connEventHandlerName = settingService
								.getConnectionEventHandlerClass();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (TextUtils.isEmpty(connEventHandlerName)) {
					connEventHandlerName = PSPrefs
							.getInstance(context)
							.getConnEventHandlerClass();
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
								"getConnectionEventHandler | Exception >>> "
										+ e.toString());
						e.printStackTrace();
					}
				}
			}
			return connectionHandler;
		}
	}
	
	/**
	 * Same lookup for a SendResultHandler. It returns null until a class loads, then returns the
	 * cached object.
	 */
	public SendResultHandler getSendResultHandler() {
		synchronized(this) {
			if(sendResultHandler == null) {
				String sendHandlerName = "";
				if(settingService != null) {
					try {
						sendHandlerName = settingService.getSendResultHandlerClass();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				if(TextUtils.isEmpty(sendHandlerName)) {
					sendHandlerName = PSPrefs.getInstance(context).getSendResultHandlerClass();
				}
				
				if(!TextUtils.isEmpty(sendHandlerName)) {
					try {
						Object obj = Class.forName(sendHandlerName).newInstance();
						if(obj instanceof SendResultHandler) {
							sendResultHandler = (SendResultHandler)obj;
						}
					} catch (Exception e) {
						Logger.log("PandaSocket", "getSendResultHandlerClass | Exception >>> " + e.toString());
						e.printStackTrace();
					}
				}
			}
			return sendResultHandler;
		}
	}
	
	/**
	 * Same lookup for a MessageHandler, using the LianMai class name from PSSetting or PSPrefs. It
	 * may return null.
	 */
	public MessageHandler getLianMaiHandler() {
		synchronized(this) {
			if(lianMaiHandler == null) {
				String lianmaiHandlerName = "";
				if(settingService != null) {
					try {
						lianmaiHandlerName = settingService.getLianMaiHandlerClass();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				if(TextUtils.isEmpty(lianmaiHandlerName)) {
					lianmaiHandlerName = PSPrefs.getInstance(context).getLianmaiHandlerClass();
				}
				
				if(!TextUtils.isEmpty(lianmaiHandlerName)) {
					try {
						Object obj = Class.forName(lianmaiHandlerName).newInstance();
						if(obj instanceof MessageHandler) {
							lianMaiHandler = (MessageHandler)obj;
						}
					} catch (Exception e) {
						Logger.log("PandaSocket", "getLianMaiHandler | Exception >>> " + e.toString());
						e.printStackTrace();
					}
				}
			}
			return lianMaiHandler;
		}
	}
	
	/**
	 * Same lookup for the common MessageHandler. It may return null.
	 */
	public MessageHandler getCommonMessageHandler() {
		synchronized(this) {
			if(commonHandler == null) {
				String commonHandlerName = "";
				if(settingService != null) {
					try {
						commonHandlerName = settingService.getCommonMessageHandlerClass();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				if(TextUtils.isEmpty(commonHandlerName)) {
					commonHandlerName = PSPrefs.getInstance(context).getCommonMsgHandlerClass();
				}
				
				if(!TextUtils.isEmpty(commonHandlerName)) {
					try {
						Object obj = Class.forName(commonHandlerName).newInstance();
						if(obj instanceof MessageHandler) {
							commonHandler = (MessageHandler)obj;
						}
					} catch (Exception e) {
						Logger.log("PandaSocket", "getCommonMessageHandler | Exception >>> " + e.toString());
						e.printStackTrace();
					}
				}
			}
			return commonHandler;
		}
	}
	
	/**
	 * Same lookup, accepting only a StatisticEventHandler. It may return null.
	 */
	public StatisticEventHandler getStatisticEventHandler() {
		synchronized(this) {
			if(statisticHandler == null) {
				String statisticHandlerName = "";
				if(settingService != null) {
					try {
						statisticHandlerName = settingService.getStatisticEventHandlerClass();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				if(TextUtils.isEmpty(statisticHandlerName)) {
					statisticHandlerName = PSPrefs.getInstance(context).getStatisticHandlerClass();
				}
				
				if(!TextUtils.isEmpty(statisticHandlerName)) {
					try {
						Object obj = Class.forName(statisticHandlerName).newInstance();
						if(obj instanceof StatisticEventHandler) {
							statisticHandler = (StatisticEventHandler)obj;
						}
					} catch (Exception e) {
						Logger.log("PandaSocket", "getStatisticEventHandler | Exception >>> " + e.toString());
						e.printStackTrace();
					}
				}
			}
			return statisticHandler;
		}
	}
	
	private PSInternalReceiver receiver = null;
	/**
	 * Each handler field stays null until its getter resolves it and is never reset here. The
	 * getters read and write these fields only inside synchronized(this).
	 */
	private ConnectionCallback connectionHandler = null;
	private SendResultHandler sendResultHandler = null;
	private MessageHandler pushHandler = null;
	private MessageHandler notificationHandler = null;
	private MessageHandler commonHandler = null;
	private MessageHandler chatHandler = null;
	private MessageHandler lianMaiHandler = null;
	private StatisticEventHandler statisticHandler = null;
	/**
	 * Written by the two connection callbacks and read by every getter. It is null until a
	 * connection arrives and again after a disconnect.
	 */
	protected PSSetting settingService = null;
}
