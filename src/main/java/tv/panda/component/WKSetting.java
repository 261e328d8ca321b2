/*
 * Declares the Binder interface a WK service exposes to WKAgent: a get and a set method for each
 * of two handler class names, plus an enabled flag. Every call can throw RemoteException.
 */
package tv.panda.component;

import android.os.IInterface;
import android.os.RemoteException;

public interface WKSetting extends IInterface {
	public void setConnectionEventHandlerClass(String clazz)
			throws RemoteException;

	public String getConnectionEventHandlerClass() throws RemoteException;

	public void setCommonMessageHandlerClass(String clazz)
			throws RemoteException;

	public String getCommonMessageHandlerClass() throws RemoteException;

	public boolean isEnabled() throws RemoteException;
}
