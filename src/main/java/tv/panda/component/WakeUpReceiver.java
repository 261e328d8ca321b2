/*
 * Turns each broadcast it receives into a start request for PSService that carries the same
 * action, so that onStartCommand picks the branch. A broadcast with no action starts the service
 * with an action-less intent, which onStartCommand ignores once the service is created.
 */
package tv.panda.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.panda.util.Logger;

public class WakeUpReceiver extends BroadcastReceiver {
    public WakeUpReceiver() {
        super();
    }

    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            Intent serviceIntent = new Intent(context, PSService.class);
            if(action != null) {
                serviceIntent.setAction(action);
            }

            String prefix = "WakeUpReceiver.onReceive | action > ";
            StringBuilder message = new StringBuilder();
            message.append(prefix);
            String actionText = action == null ? "null" : action;
            message.append(actionText);
            Logger.log("PandaSocket", message.toString());
            context.startService(serviceIntent);
        }
    }
}
