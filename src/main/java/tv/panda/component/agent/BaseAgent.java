/*
 * Base for clients that bind to PSService. bindPsService first starts the service with a pre-bind
 * action and then binds with the subclass-chosen bindAction. Binding results come back through
 * AgentServiceConnection into the two abstract hooks.
 */
package tv.panda.component.agent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import tv.panda.component.PSService;
import tv.panda.util.Logger;

public abstract class BaseAgent {
    protected Context context;

    protected String bindAction = "";
    protected String serviceAction = "";
    protected String serviceName = "";
    protected String preBindAction = "";

    protected BaseAgent(Context context){
        try {
            // context is assigned only after Logger.init returns normally; if init throws, context
            // stays null.
            Logger.init(context);
            this.context = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initializers run before the constructor body, so this connection exists before context
     * is set; it only stores the reference, so that is harmless.
     */
    protected ServiceConnection serviceConnection = new AgentServiceConnection(this);

    public abstract void onAgentDisconnected(ComponentName name);
    public abstract void onAgentConnected(ComponentName name, IBinder service);

    protected void bindPsService(){
        Intent preBindIntent = new Intent(context, PSService.class);
        preBindIntent.setAction("com.panda.WUR.action.PREBIND_Service");
        Logger.log("PandaSocket", "BaseAgent.startService | startService pre bind");
        // Starting before binding makes it a started service as well as a bound one, so Android
        // keeps it running after every client unbinds until it is stopped.
        context.startService(preBindIntent);

        Logger.log("PandaSocket", "BaseAgent.startService | "+"bindService - 1");
        Intent intent = new Intent(context, PSService.class);
        // bindAction is "" unless a subclass assigns it before calling this method.
        intent.setAction(bindAction);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        Logger.log("PandaSocket", "BaseAgent.startService | "+"bindService - 2");
    }

}
