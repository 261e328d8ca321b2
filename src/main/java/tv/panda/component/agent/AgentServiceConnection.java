/*
 * Forwards both binding callbacks unchanged to the BaseAgent it was built with, so agents only
 * implement the two abstract hooks and never handle ServiceConnection directly.
 */
package tv.panda.component.agent;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class AgentServiceConnection implements ServiceConnection {
    final BaseAgent agent;

    AgentServiceConnection(BaseAgent agent){
        this.agent = agent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        agent.onAgentConnected(name, service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        agent.onAgentDisconnected(name);
    }
}
