/*
 * Sends the Wukong setting calls to another process as binder transactions, with the same request
 * shape as PSSettingProxy: the descriptor token, an optional string, then a blocking transact
 * whose reply is checked for a remote exception. Only the connection and common handler classes
 * and the enabled flag cross this interface.
 */
package tv.panda.component;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Caller side of WKSettingStub in another process.
 */
public class WKSettingProxy implements WKSetting {
	private static final String DESCRIPTOR = "tv.panda.component.IWKSetting";
	private final IBinder remote;

	public WKSettingProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	/**
	 * The reply comes back open and the caller recycles it; a failed call recycles it here and
	 * rethrows.
	 */
	private Parcel call(int code, String arg, boolean hasArg) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (hasArg) {
				data.writeString(arg);
			}
			remote.transact(code, data, reply, 0);
			reply.readException();
			return reply;
		} catch (RemoteException | RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
	}

	@Override
	public void setConnectionEventHandlerClass(String clazz) throws RemoteException {
		// WkBinder passes the name to WKConfig, which ignores an empty one, so this cannot clear a
		// setting.
		call(WKSettingStub.TRANSACTION_setConnectionEventHandlerClass, clazz, true).recycle();
	}

	@Override
	public String getConnectionEventHandlerClass() throws RemoteException {
		Parcel reply = call(WKSettingStub.TRANSACTION_getConnectionEventHandlerClass, null, false);
		String clazz = reply.readString();
		reply.recycle();
		return clazz;
	}

	@Override
	public void setCommonMessageHandlerClass(String clazz) throws RemoteException {
		call(WKSettingStub.TRANSACTION_setCommonMessageHandlerClass, clazz, true).recycle();
	}

	@Override
	public String getCommonMessageHandlerClass() throws RemoteException {
		Parcel reply = call(WKSettingStub.TRANSACTION_getCommonMessageHandlerClass, null, false);
		String clazz = reply.readString();
		reply.recycle();
		return clazz;
	}

	@Override
	public boolean isEnabled() throws RemoteException {
		Parcel reply = call(WKSettingStub.TRANSACTION_isEnabled, null, false);
		// Any nonzero int reads as enabled.
		boolean enabled = reply.readInt() != 0;
		reply.recycle();
		return enabled;
	}
}
