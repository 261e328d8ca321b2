/*
 * Caches the two Wukong handler class names in fields, loaded from the prefs once when the
 * singleton is built; each setter updates the field and the stored key together.
 */
package tv.panda.component.wk;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import tv.panda.component.agent.BasePrefs;

/**
 * The Wukong handler class names, kept in "wk_prefs" like PSPrefs keeps the PS ones. Empty names
 * are ignored.
 */
public class WKConfig extends BasePrefs {
	/**
	 * Built on the first getInstance call with that call's context; later contexts are ignored.
	 */
	private static WKConfig instance = null;

	private String connEventHandlerClass;
	private String commonMsgHandlerClass;

	public synchronized static WKConfig getInstance(Context context) {
		if (instance == null) {
			instance = new WKConfig(context);
		}
		return instance;
	}

	protected WKConfig(Context context) {
		super(context);
		SharedPreferences prefs = getPrefs();
		// A missing key yields "", which the getters return as is.
		connEventHandlerClass = prefs.getString("WKCONNEVENTHANDLERCLS", "");
		commonMsgHandlerClass = prefs.getString("WKCOMMONMSGHANDLERCLS", "");
	}

	@Override
	@NonNull
	protected String getPrefsName() {
		return "wk_prefs";
	}

	public String getConnEventHandlerClass() {
		return connEventHandlerClass;
	}

	public String getCommonMsgHandlerClass() {
		return commonMsgHandlerClass;
	}

	public void setConnEventHandlerClass(String connEventHandlerClass) {
		// Null or "" leaves both the field and the stored value as they were, so a name once set
		// can only be replaced, not cleared.
		if (!TextUtils.isEmpty(connEventHandlerClass)) {
			this.connEventHandlerClass = connEventHandlerClass;
			putString("WKCONNEVENTHANDLERCLS", connEventHandlerClass);
		}
	}

	public void setCommonMsgHandlerClass(String commonMsgHandlerClass) {
		if (!TextUtils.isEmpty(commonMsgHandlerClass)) {
			this.commonMsgHandlerClass = commonMsgHandlerClass;
			putString("WKCOMMONMSGHANDLERCLS", commonMsgHandlerClass);
		}
	}
}
