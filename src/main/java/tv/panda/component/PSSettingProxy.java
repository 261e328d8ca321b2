/*
 * Sends each setting call to another process as one binder transaction: the descriptor token, then
 * the argument if any, with the transaction code taken from PSSettingStub. The string setters and
 * getters share call; setEnabled builds its own parcels because its argument is an int.
 */
package tv.panda.component;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Caller side of PSSettingStub in another process: each call is one transaction with the stub's
 * code and argument order.
 */
public class PSSettingProxy implements PSSetting {
	/**
	 * Written first in every request; it must match the descriptor the stub side expects.
	 */
	private static final String DESCRIPTOR = "tv.panda.component.IPSSetting";
	private final IBinder remote;

	public PSSettingProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	/**
	 * Returns the reply still open, so each caller must read it and then recycle it; on failure
	 * the reply is recycled here before rethrowing, and the request parcel is recycled in every
	 * case.
	 */
	private Parcel call(int code, String arg, boolean hasArg) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (hasArg) {
				data.writeString(arg);
			}
			// Flags 0 makes a two-way call that blocks until the stub has replied.
			remote.transact(code, data, reply, 0);
			// Rethrows here an exception the stub wrote into the reply, before any result is read.
			reply.readException();
			return reply;
		} catch (RemoteException | RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
	}

	private void set(int code, String clazz) throws RemoteException {
		// A setter's reply holds no value, so it is recycled at once.
		call(code, clazz, true).recycle();
	}

	/**
	 * Reads the single string the stub put after the exception header; the finally block recycles
	 * the reply even if reading throws.
	 */
	private String get(int code) throws RemoteException {
		Parcel reply = call(code, null, false);
		try {
			return reply.readString();
		} finally {
			reply.recycle();
		}
	}

	@Override
	public void setConnectionEventHandlerClass(String clazz) throws RemoteException {
		set(PSSettingStub.TRANSACTION_setConnectionEventHandlerClass, clazz);
	}

	@Override
	public String getConnectionEventHandlerClass() throws RemoteException {
		return get(PSSettingStub.TRANSACTION_getConnectionEventHandlerClass);
	}

	@Override
	public void setSendResultHandlerClass(String clazz) throws RemoteException {
		set(PSSettingStub.TRANSACTION_setSendResultHandlerClass, clazz);
	}

	@Override
	public String getSendResultHandlerClass() throws RemoteException {
		return get(PSSettingStub.TRANSACTION_getSendResultHandlerClass);
	}

	/**
	 * Encodes the flag as 1 or 0, which is how isEnabled decodes it too; both parcels are recycled
	 * even when transact or readException throws.
	 */
	@Override
	public void setEnabled(boolean enable) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(enable ? 1 : 0);
			remote.transact(PSSettingStub.TRANSACTION_setEnabled, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean isEnabled() throws RemoteException {
		Parcel reply = call(PSSettingStub.TRANSACTION_isEnabled, null, false);
		try {
			// Any nonzero int counts as enabled.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
		}
	}

	@Override
	public void setStatisticEventHandlerClass(String clazz) throws RemoteException {
		set(PSSettingStub.TRANSACTION_setStatisticEventHandlerClass, clazz);
	}

	@Override
	public String getStatisticEventHandlerClass() throws RemoteException {
		return get(PSSettingStub.TRANSACTION_getStatisticEventHandlerClass);
	}

	/**
	 * Getters and setters appear in differing orders in this file; only the transaction codes, not
	 * the order, tie each call to the stub.
	 */
	@Override
	public String getPushMessageHandlerClass() throws RemoteException {
		return get(PSSettingStub.TRANSACTION_getPushMessageHandlerClass);
	}

	@Override
	public void setPushMessageHandlerClass(String clazz) throws RemoteException {
		set(PSSettingStub.TRANSACTION_setPushMessageHandlerClass, clazz);
	}

	@Override
	public String getNotificationClickHandlerClass() throws RemoteException {
		return get(PSSettingStub.TRANSACTION_getNotificationClickHandlerClass);
	}

	@Override
	public void setNotificationClickHandlerClass(String clazz) throws RemoteException {
		set(PSSettingStub.TRANSACTION_setNotificationClickHandlerClass, clazz);
	}

	@Override
	public String getCommonMessageHandlerClass() throws RemoteException {
		return get(PSSettingStub.TRANSACTION_getCommonMessageHandlerClass);
	}

	@Override
	public void setCommonMessageHandlerClass(String clazz) throws RemoteException {
		set(PSSettingStub.TRANSACTION_setCommonMessageHandlerClass, clazz);
	}

	@Override
	public String getChatMessageHandlerClass() throws RemoteException {
		return get(PSSettingStub.TRANSACTION_getChatMessageHandlerClass);
	}

	@Override
	public void setChatMessageHandlerClass(String clazz) throws RemoteException {
		set(PSSettingStub.TRANSACTION_setChatMessageHandlerClass, clazz);
	}

	@Override
	public void setLianMaiHandlerClass(String clazz) throws RemoteException {
		set(PSSettingStub.TRANSACTION_setLianMaiHandlerClass, clazz);
	}

	@Override
	public String getLianMaiHandlerClass() throws RemoteException {
		return get(PSSettingStub.TRANSACTION_getLianMaiHandlerClass);
	}
}
