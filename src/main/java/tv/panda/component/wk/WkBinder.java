package tv.panda.component.wk;

import android.content.Context;

import tv.panda.component.WKSettingStub;
import tv.panda.component.ps.PSPrefs;

/**
 * The Wukong setting binder PSService hands out: the handler classes go to WKConfig; enabled is the
 * push switch of PSPrefs.
 */
public class WkBinder extends WKSettingStub {
	private Context context;

	public WkBinder(Context context) {
		this.context = context;
	}

	@Override
	public void setConnectionEventHandlerClass(String clazz) {
		WKConfig.getInstance(context).setConnEventHandlerClass(clazz);
	}

	@Override
	public String getConnectionEventHandlerClass() {
		return WKConfig.getInstance(context).getConnEventHandlerClass();
	}

	@Override
	public void setCommonMessageHandlerClass(String clazz) {
		WKConfig.getInstance(context).setCommonMsgHandlerClass(clazz);
	}

	@Override
	public String getCommonMessageHandlerClass() {
		return WKConfig.getInstance(context).getCommonMsgHandlerClass();
	}

	@Override
	public boolean isEnabled() {
		return PSPrefs.getInstance(context).isEnablePushNotify();
	}
}
