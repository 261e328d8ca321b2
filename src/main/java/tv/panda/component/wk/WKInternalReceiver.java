/*
 * Forwards every intent it gets to PSService as a started-service intent with the same action,
 * copying the extras of three known actions under the service's own keys.
 */
package tv.panda.component.wk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.panda.component.PSService;
import tv.panda.util.Logger;

/**
 * Wukong counterpart of PSInternalReceiver: relays the WKR local broadcasts to PSService, moving
 * the public extras ("rid", "cookie", "pdft", "network") to the service's keys.
 */
public class WKInternalReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		Intent inService = new Intent(context, PSService.class);
		// A null action still starts the service, with no action and no extras.
		if (action != null) {
			inService.setAction(action);
			if (action.equals("com.panda.WKR.action.ON_USER_LOGIN")) {
				inService.putExtra("extraKeyRid", intent.getStringExtra("rid"));
				inService.putExtra("extraKeyCookie", intent.getStringExtra("cookie"));
			} else if (action.equals("com.panda.WKR.action.ON_UPDATE_PDFT")) {
				inService.putExtra("extraKeyPdft", intent.getStringExtra("pdft"));
			} else if (action.equals("com.panda.WKR.action.ON_UPDATE_NET_INFO")) {
				inService.putExtra("extraKeyNetwork", intent.getStringExtra("network"));
			}
		}
		Logger.log("PandaSocket", "WKInternalReceiver.onReceive | action > " + action);
		// Actions outside the three known ones reach the service too, with their extras dropped.
		context.startService(inService);
	}
}
