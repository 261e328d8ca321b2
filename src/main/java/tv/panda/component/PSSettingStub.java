/*
 * Implements the receiving side of PSSetting over Binder. A concrete subclass supplies the setting
 * methods, and onTransact unpacks each incoming Parcel, calls the matching method and writes the
 * reply. asInterface is the entry point for callers: in the same process it returns the
 * implementation directly with no marshalling, and otherwise it wraps the binder in a
 * PSSettingProxy. The two sides agree only through DESCRIPTOR and the TRANSACTION_ codes, so these
 * must be identical on both ends.
 */
package tv.panda.component;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PSSettingStub extends Binder implements PSSetting {
	/**
	 * attachInterface registers this object under DESCRIPTOR, which lets queryLocalInterface in
	 * asInterface find it when the caller and the service share a process.
	 */
	public PSSettingStub() {
		this.attachInterface(this, DESCRIPTOR);
	}
	
	/**
	 * A null binder gives null. The instanceof check keeps a local object registered under this
	 * descriptor from being returned unless it really implements PSSetting.
	 */
	public static PSSetting asInterface(IBinder obj) {
		if(obj == null)
			return null;
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if(iin != null && (iin instanceof PSSetting)) {
			return (PSSetting)iin;
		}
		return new PSSettingProxy(obj);
	}
	
	@Override
	public IBinder asBinder() {
		// The stub is itself the Binder, so it returns itself.
		return this;
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		String descriptor = DESCRIPTOR;
        switch (code)
        {
            // Descriptor queries are answered without enforceInterface because they carry no token
            // to check.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(descriptor);
                return true;
            }
            
            case TRANSACTION_setConnectionEventHandlerClass: {
            	data.enforceInterface(descriptor);
            	String clazz = data.readString();
            	this.setConnectionEventHandlerClass(clazz);
            	// writeNoException goes first so the caller can read the exception header before
            	// anything else. Setters write nothing after it.
            	reply.writeNoException();
            	return true;
            }
            
            case TRANSACTION_getConnectionEventHandlerClass: {
            	data.enforceInterface(descriptor);
            	String res = this.getConnectionEventHandlerClass();
                reply.writeNoException();
            	// Order matters here: the caller reads the exception header first and then the
            	// string, which may be null.
            	reply.writeString(res);
            	return true;
            }
            
            case TRANSACTION_setSendResultHandlerClass: {
            	data.enforceInterface(descriptor);
            	String clazz = data.readString();
            	this.setSendResultHandlerClass(clazz);
            	reply.writeNoException();
            	return true;
            }
            
            case TRANSACTION_getSendResultHandlerClass: {
            	data.enforceInterface(descriptor);
            	String res = this.getSendResultHandlerClass();
                reply.writeNoException();
            	reply.writeString(res);
            	return true;
            }
            
            case TRANSACTION_setEnabled: {
            	data.enforceInterface(descriptor);
            	// Booleans travel as ints, so any nonzero value reads as true.
            	boolean enable = data.readInt() != 0 ? true : false;
            	this.setEnabled(enable);
            	reply.writeNoException();
            	return true;
            }
            
            case TRANSACTION_isEnabled: {
            	data.enforceInterface(descriptor);
            	boolean isEnabled = this.isEnabled();
            	reply.writeNoException();
            	// Written as 1 or 0, matching how setEnabled reads its argument.
            	reply.writeInt(isEnabled ? 1 : 0);
            	return true;
            }
            
            case TRANSACTION_setStatisticEventHandlerClass: {
            	data.enforceInterface(descriptor);
            	String clazz = data.readString();
            	this.setStatisticEventHandlerClass(clazz);
            	reply.writeNoException();
            	return true;
            }
            
            case TRANSACTION_getStatisticEventHandlerClass: {
            	data.enforceInterface(descriptor);
            	String res = this.getStatisticEventHandlerClass();
                reply.writeNoException();
            	reply.writeString(res);
            	return true;
            }
            
            case TRANSACTION_getPushMessageHandlerClass: {
            	data.enforceInterface(descriptor);
            	String notifyHandler = this.getPushMessageHandlerClass();
            	reply.writeNoException();
            	reply.writeString(notifyHandler);
            	return true;
            }
            
            case TRANSACTION_setPushMessageHandlerClass: {
            	data.enforceInterface(descriptor);
            	String clazz = data.readString();
            	this.setPushMessageHandlerClass(clazz);
            	reply.writeNoException();
            	return true;
            }
            
            case TRANSACTION_getNotificationClickHandlerClass: {
            	data.enforceInterface(descriptor);
            	String notifyHandler = this.getNotificationClickHandlerClass();
            	reply.writeNoException();
            	reply.writeString(notifyHandler);
            	return true;
            }
            
            case TRANSACTION_setNotificationClickHandlerClass: {
            	data.enforceInterface(descriptor);
            	String clazz = data.readString();
            	this.setNotificationClickHandlerClass(clazz);
            	reply.writeNoException();
            	return true;
            }
            
            case TRANSACTION_getCommonMessageHandlerClass: {
            	data.enforceInterface(descriptor);
            	String msgHandler = this.getCommonMessageHandlerClass();
            	reply.writeNoException();
            	reply.writeString(msgHandler);
            	return true;
            }
            
            case TRANSACTION_setCommonMessageHandlerClass: {
            	data.enforceInterface(descriptor);
            	String clazz = data.readString();
            	this.setCommonMessageHandlerClass(clazz);
            	reply.writeNoException();
            	return true;
            }
            
            case TRANSACTION_getChatMessageHandlerClass: {
            	data.enforceInterface(descriptor);
            	String chatHandler = this.getChatMessageHandlerClass();
            	reply.writeNoException();
            	reply.writeString(chatHandler);
            	return true;
            }
            
            case TRANSACTION_setChatMessageHandlerClass: {
            	data.enforceInterface(descriptor);
            	String clazz = data.readString();
            	this.setChatMessageHandlerClass(clazz);
            	reply.writeNoException();
            	return true;
            }
            
            case TRANSACTION_getLianMaiHandlerClass: {
            	data.enforceInterface(descriptor);
            	String res = this.getLianMaiHandlerClass();
            	reply.writeNoException();
            	reply.writeString(res);
            	return true;
            }
            
            case TRANSACTION_setLianMaiHandlerClass: {
            	data.enforceInterface(descriptor);
            	String handler = data.readString();
            	this.setLianMaiHandlerClass(handler);
            	reply.writeNoException();
            	return true;
            }
            
            default: {
            	// Unknown codes go to Binder.onTransact, which handles the system transactions and
            	// returns false for anything else.
            	return super.onTransact(code, data, reply, flags);
            }
        }
	}
	
	/**
	 * Must equal the token the calling side writes. A mismatch makes enforceInterface reject every
	 * call.
	 */
	private static final String DESCRIPTOR = "tv.panda.component.IPSSetting";
	/**
	 * Codes are offsets from FIRST_CALL_TRANSACTION. The statistic getter uses offset 17, while
	 * the other methods take offsets 0 to 16 in declaration order. Each value must equal the one
	 * the calling side uses, and a new method needs an offset that is not yet taken.
	 */
	static final int TRANSACTION_setConnectionEventHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_getConnectionEventHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_setSendResultHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_getSendResultHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 3);
	static final int TRANSACTION_setEnabled = (IBinder.FIRST_CALL_TRANSACTION + 4);
	static final int TRANSACTION_isEnabled = (IBinder.FIRST_CALL_TRANSACTION + 5);
	static final int TRANSACTION_setStatisticEventHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 6);
	static final int TRANSACTION_getStatisticEventHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 17);
	static final int TRANSACTION_getPushMessageHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 7);
	static final int TRANSACTION_setPushMessageHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 8);
	static final int TRANSACTION_getNotificationClickHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 9);
	static final int TRANSACTION_setNotificationClickHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 10);
	static final int TRANSACTION_getCommonMessageHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 11);
	static final int TRANSACTION_setCommonMessageHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 12);
	static final int TRANSACTION_getChatMessageHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 13);
	static final int TRANSACTION_setChatMessageHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 14);
	static final int TRANSACTION_getLianMaiHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 15);
	static final int TRANSACTION_setLianMaiHandlerClass = (IBinder.FIRST_CALL_TRANSACTION + 16);
}
