/*
 * Relays broadcasts into PSService by starting it with an intent that carries the same action.
 * Extras are copied under the service's own key names. Login copies rid and cookie, a chat send
 * copies the target room, text and rnd, and a status report copies a Serializable status. All
 * other actions, including logout and reconnect privilege, pass through with no extras.
 */
package tv.panda.component.ps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import tv.panda.component.PSService;
import tv.panda.util.Logger;

/**
 * <p>Description: 本广播接收者只用于内部与psservice通信</p>
 */

public class PSInternalReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			// Explicit component, so the service is started even for an unknown action; a null
			// action starts it with no action set.
			Intent inService = new Intent(context, PSService.class);
			if(action!=null){
				inService.setAction(action);
				if(action.equals("com.panda.PSR.action.ON_USER_LOGIN")){
					String rid = intent.getStringExtra("rid");
					String cookie = intent.getStringExtra("cookie");
					inService.putExtra("extraKeyRid", rid);
					// Missing extras are copied as null, so the service must tolerate null rid or
					// cookie.
					inService.putExtra("extraKeyCookie", cookie);
				}
				else if(action.equals("com.panda.PSR.action.ON_USER_LOGOUT")){
				}
				else if(action.equals("com.panda.PSR.action.SENDCHATMSG")){
					String roomId = intent.getStringExtra("rid_to");
					String content = intent.getStringExtra("content_text");
					String rnd = intent.getStringExtra("rnd");
					inService.putExtra("extraKeyChatToRidTo", roomId);
					inService.putExtra("extraKeyChatContentText", content);
					inService.putExtra("extraKeyChatRnd", rnd);
				}
				else if (action.equals("com.panda.PSR.action.REPORT_STATUS")){
					// Any exception reading the status is swallowed and the service is still
					// started, just without "extraKeyReportStatus".
					try {
						Serializable status = intent.getSerializableExtra("status");
						if(status != null){
							inService.putExtra("extraKeyReportStatus", status);
						}
					} catch (Exception e) {
					}
				}
				else if(action.equals("com.panda.PSR.action.SET_RECONNECT_PRIVILEGE")){
				}
			}
			Logger.log("PandaSocket", "PSInternalReceiver.onReceive | action > " +
				(action==null?"null":action)
			);
			// Reached for every non-null intent, whatever its action.
			context.startService(inService);
		}
	}
}
