/*
 * Implements the receiving side of WKSetting over Binder, in the same way as PSSettingStub.
 * asInterface returns the same-process object or wraps the binder in a WKSettingProxy. onTransact
 * checks the interface token, calls the matching method and writes the reply, with the exception
 * header first and any result after it.
 */
package tv.panda.component;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class WKSettingStub extends Binder implements WKSetting {
	public WKSettingStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * A null binder gives null. Otherwise the local implementation is preferred when one is
	 * registered under DESCRIPTOR.
	 */
	public static WKSetting asInterface(IBinder obj) {
		if (obj == null)
			return null;
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && (iin instanceof WKSetting)) {
			return (WKSetting) iin;
		}
		return new WKSettingProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		String descriptor = DESCRIPTOR;
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString(descriptor);
			return true;
		}
		case TRANSACTION_setConnectionEventHandlerClass: {
			// Rejects the call with an exception if the caller's token is not DESCRIPTOR.
			data.enforceInterface(descriptor);
			String clazz = data.readString();
			this.setConnectionEventHandlerClass(clazz);
			reply.writeNoException();
			return true;
		}

		case TRANSACTION_getConnectionEventHandlerClass: {
			data.enforceInterface(descriptor);
			String res = this.getConnectionEventHandlerClass();
			reply.writeNoException();
			reply.writeString(res);
			return true;
		}

		case TRANSACTION_setCommonMessageHandlerClass: {
			data.enforceInterface(descriptor);
			String clazz = data.readString();
			this.setCommonMessageHandlerClass(clazz);
			reply.writeNoException();
			return true;
		}

		case TRANSACTION_getCommonMessageHandlerClass: {
			data.enforceInterface(descriptor);
			String res = this.getCommonMessageHandlerClass();
			reply.writeNoException();
			reply.writeString(res);
			return true;
		}

		// The flag is written as an int, 1 for true and 0 for false.
		case TRANSACTION_isEnabled: {
			data.enforceInterface(descriptor);
			boolean isEnabled = this.isEnabled();
			reply.writeNoException();
			reply.writeInt(isEnabled ? 1 : 0);
			return true;
		}

		// Unknown codes are left to Binder.onTransact.
		default: {
			return super.onTransact(code, data, reply, flags);
		}
		}
	}

	/**
	 * Must match the token the caller writes. It differs from the PS descriptor, so each stub's
	 * enforceInterface rejects calls meant for the other interface.
	 */
	private static final String DESCRIPTOR = "tv.panda.component.IWKSetting";
	/**
	 * Codes run from offset 0 to 4 above FIRST_CALL_TRANSACTION and must equal those used by the
	 * calling side. A new method needs the next free offset.
	 */
	static final int TRANSACTION_setConnectionEventHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_getConnectionEventHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_setCommonMessageHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_getCommonMessageHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 3);
	static final int TRANSACTION_isEnabled = (IBinder.FIRST_CALL_TRANSACTION + 4);
}
