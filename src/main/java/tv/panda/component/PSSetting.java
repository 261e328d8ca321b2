/*
 * Declares the Binder interface through which a PS service supplies the fully qualified names of
 * the handler classes that PSAgent creates by reflection, plus an enabled flag. Every method can
 * throw RemoteException because a call may cross into another process. PSSettingStub implements
 * the receiving side and dispatches each method by a fixed transaction code.
 */
package tv.panda.component;

import android.os.IInterface;
import android.os.RemoteException;

public interface PSSetting extends IInterface {
	public void setConnectionEventHandlerClass(String clazz) throws RemoteException;
	public String getConnectionEventHandlerClass() throws RemoteException;
	public void setSendResultHandlerClass(String clazz) throws RemoteException;
	public String getSendResultHandlerClass() throws RemoteException;
	public void setEnabled(boolean enable) throws RemoteException;
	public boolean isEnabled() throws RemoteException;
	public void setStatisticEventHandlerClass(String clazz) throws RemoteException;
	public String getStatisticEventHandlerClass() throws RemoteException;
	/**
	 * PSAgent treats a null or empty name as absent and falls back to PSPrefs.
	 */
	public String getPushMessageHandlerClass() throws RemoteException;
	public void setPushMessageHandlerClass(String clazz) throws RemoteException;
	public String getNotificationClickHandlerClass() throws RemoteException;
	public void setNotificationClickHandlerClass(String clazz) throws RemoteException;
	public String getCommonMessageHandlerClass() throws RemoteException;
	public void setCommonMessageHandlerClass(String clazz) throws RemoteException;
	public String getChatMessageHandlerClass() throws RemoteException;
	public void setChatMessageHandlerClass(String clazz) throws RemoteException;
	public void setLianMaiHandlerClass(java.lang.String clazz) throws RemoteException;
	public java.lang.String getLianMaiHandlerClass() throws RemoteException;
}
