package tv.panda.component;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import tv.panda.component.agent.CommonMessageHandler;
import tv.panda.component.wk.WKConfig;

/**
 * The app's way into the Wukong channel for a feature: register names the component that gets the
 * channel's business messages, start brings the channel's agent up, and setUser signs the channel
 * in for the user (its rid and session token).
 */
public class ComponentManager {
    private static ComponentManager instance;
    private final Context context;

    private ComponentManager(Context context) {
        this.context = context;
    }

    public static synchronized ComponentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ComponentManager(context.getApplicationContext());
        }
        return instance;
    }

    public void register(Class<? extends CommonMessageHandler> component) {
        WKConfig.getInstance(context).setCommonMsgHandlerClass(component.getName());
    }

    public void start() {
        WKAgent.getInstance(context);
    }

    public void setUser(String rid, String token) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.panda.WKR.action.ON_USER_LOGIN")
                .putExtra("rid", rid).putExtra("cookie", token));
    }
}
