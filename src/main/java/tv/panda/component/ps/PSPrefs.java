/*
 * Process-wide singleton that caches handler class names and the push flag from "ps_prefs". The
 * cache is loaded once in the constructor, getters read only the cache, and setters update the
 * cache and then commit to the file. The push message, notify click, common message and push-flag
 * setters are synchronized and store any value. The other five setters are unsynchronized and skip
 * null or "".
 */
package tv.panda.component.ps;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import tv.panda.component.agent.BasePrefs;

public class PSPrefs extends BasePrefs {

	/**
	 * Once created, it holds its first caller's context for the life of the process.
	 */
	private static PSPrefs instance = null;

	/**
	 * True before loading; loadPrefs also falls back to true when the key is absent.
	 */
	private boolean enablePushNotify = true;
	private String pushMessageHandlerClass;
	private String notifyClickHandlerClass;
	private String chatMsgHandlerClass;
	private String lianmaiHandlerClass;
	private String commonMsgHandlerClass;
	private String statisticHandlerClass;
	private String sendResultHandlerClass;
	private String connEventHandlerClass;

	/**
	 * Synchronized so concurrent first calls build one instance; after that the context argument
	 * is ignored.
	 */
	public synchronized static PSPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new PSPrefs(context);
		}
		return instance;
	}

	@Override
	@NonNull
	protected String getPrefsName() {
		return "ps_prefs"; // panda socket prefs
	}

	protected PSPrefs(Context context) {
		super(context);
		// super must run first because getPrefs, used by loadPrefs, reads the context it sets.
		loadPrefs();
	}

	public boolean isEnablePushNotify() {
		return this.enablePushNotify;
	}

	public String getPushMessageHandlerClass() {
		return this.pushMessageHandlerClass;
	}

	public String getNotifyClickHandlerClass() {
		return this.notifyClickHandlerClass;
	}

	public String getCommonMsgHandlerClass(){
		return this.commonMsgHandlerClass;
	}

	public String getChatMsgHandlerClass(){
		return this.chatMsgHandlerClass;
	}

	public String getLianmaiHandlerClass(){
		return this.lianmaiHandlerClass;
	}

	public String getStatisticHandlerClass(){
		return this.statisticHandlerClass;
	}

	public String getSendResultHandlerClass(){
		return this.sendResultHandlerClass;
	}

	public String getConnEventHandlerClass(){
		return this.connEventHandlerClass;
	}


	public synchronized void setPushMessageHandlerClass(String pushMessageHandlerClass) {
		this.pushMessageHandlerClass = pushMessageHandlerClass;

		// Each key must match the one read in loadPrefs, or the value will not survive a restart.
		putString("PUSHMESSAGEHANDLERCLS", this.pushMessageHandlerClass);
	}

	public synchronized void setNotifyClickHandlerClass(String notifyClickHandlerClass) {
		this.notifyClickHandlerClass = notifyClickHandlerClass;
		putString("NOTIFYCLICKHANDLERCLS", this.notifyClickHandlerClass);
	}

	public synchronized void setCommonMsgHandlerClass(String commonMsgHandlerClass){
		this.commonMsgHandlerClass = commonMsgHandlerClass;
		putString("COMMONMSGHANDLERCLS", this.commonMsgHandlerClass);
	}

	public void setChatMsgHandlerClass(String chatMsgHandlerClass){
		// Null or "" is ignored and the old value stays, both cached and stored.
		if(!TextUtils.isEmpty(chatMsgHandlerClass)) {
			this.chatMsgHandlerClass = chatMsgHandlerClass;
			putString("CHATMSGHANDLERCLS", this.chatMsgHandlerClass);
		}
	}

	public void setLianmaiHandlerClass(String lianmaiHandlerClass){
		if(!TextUtils.isEmpty(lianmaiHandlerClass)) {
			this.lianmaiHandlerClass = lianmaiHandlerClass;
			putString("PSLIANMAIHANDLERCLS", this.lianmaiHandlerClass);
		}
	}

	public void setStatisticHandlerClass(String statisticHandlerClass){
		if(!TextUtils.isEmpty(statisticHandlerClass)) {
			this.statisticHandlerClass = statisticHandlerClass;
			putString("PSSTATISTICHANDLERCLS", this.statisticHandlerClass);
		}
	}

	public void setSendResultHandlerClass(String sendResultHandlerClass){
		if(!TextUtils.isEmpty(sendResultHandlerClass)) {
			this.sendResultHandlerClass = sendResultHandlerClass;
			putString("PSSENDRESULTHANDLERCLS", this.sendResultHandlerClass);
		}
	}

	public void setConnEventHandlerClass(String connEventHandlerClass){
		if(!TextUtils.isEmpty(connEventHandlerClass)) {
			this.connEventHandlerClass = connEventHandlerClass;
			putString("PSCONNEVENTHANDLERCLS", this.connEventHandlerClass);
		}
	}

	public synchronized void setEnablePushNotify(boolean enablePushNotify) {
		this.enablePushNotify = enablePushNotify;
		putBoolean("ENABLEPUSHNOTIFY", this.enablePushNotify);
	}

	/**
	 * Missing keys load as "", so on a fresh install every class getter returns "" and
	 * isEnablePushNotify returns true. It is public, and calling it again overwrites the cache
	 * with what is on disk.
	 */
	public void loadPrefs() {
		SharedPreferences prefs = getPrefs();
		if(prefs!=null){
			this.enablePushNotify = prefs.getBoolean("ENABLEPUSHNOTIFY", true);
			this.connEventHandlerClass = prefs.getString("PSCONNEVENTHANDLERCLS", "");
			this.sendResultHandlerClass = prefs.getString("PSSENDRESULTHANDLERCLS", "");
			this.pushMessageHandlerClass = prefs.getString("PUSHMESSAGEHANDLERCLS", "");
			this.notifyClickHandlerClass = prefs.getString("NOTIFYCLICKHANDLERCLS", "");
			this.chatMsgHandlerClass = prefs.getString("CHATMSGHANDLERCLS", "");
			this.lianmaiHandlerClass = prefs.getString("PSLIANMAIHANDLERCLS", "");
			this.commonMsgHandlerClass = prefs.getString("COMMONMSGHANDLERCLS", "");
			this.statisticHandlerClass = prefs.getString("PSSTATISTICHANDLERCLS", "");
		}
	}
}
