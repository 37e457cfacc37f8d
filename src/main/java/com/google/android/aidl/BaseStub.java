/*
 * Base for the local callback object handed to the login engine service. It registers itself under
 * the callback interface descriptor and routes incoming binder calls to dispatchTransaction
 * after checking the interface token.
 */
package com.google.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseStub extends Binder implements IInterface {
    protected BaseStub() {
        attachInterface(this, "com.pelvatix.loginenginesvc.IResponseCallback");
    }

    public final IBinder asBinder() {
        return this;
    }

    /**
     * The base version handles nothing and throws a NullPointerException, so every dispatched code
     * depends on an override.
     */
    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply) throws RemoteException {
        throw null;
    }

    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are handled by Binder itself first.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            // If Binder does not handle a high code, the call still falls through to
            // dispatchTransaction, with no token check.
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Throws SecurityException when the caller's token does not match this descriptor, so
            // mismatched calls never reach dispatch.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransaction(code, data, reply);
    }
}
