/*
 * Callback for socket connection up and down events, invoked by PSGeneralReceiver.
 */
package tv.panda.component.agent;

public interface ConnectionCallback {
	public void onConnected();
	public void onConnectionLost(Throwable cause);
}
