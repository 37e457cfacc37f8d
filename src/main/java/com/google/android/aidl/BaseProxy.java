/*
 * Client-side proxy for a remote login engine service. It wraps the service's IBinder and turns
 * each request call into one blocking binder transaction carrying a URL and an optional callback
 * binder. The method returns nothing itself; it only throws if the service reports an exception.
 */
package com.google.android.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pelvatix.loginenginesvc.ILoginEngineService;
import com.pelvatix.loginenginesvc.IResponseCallback$Stub;

public final class BaseProxy implements IInterface, ILoginEngineService {
    public final IBinder mRemote;
    public final String mDescriptor;

    public BaseProxy(IBinder remote) {
        this.mRemote = remote;
        this.mDescriptor = "com.pelvatix.loginenginesvc.ILoginEngineService";
    }

    public final IBinder asBinder() {
        return this.mRemote;
    }

    public final void request(String url, IResponseCallback$Stub callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        // The receiving side checks this token before it reads anything, and the url-then-binder
        // order must match the order of its reads.
        data.writeInterfaceToken(this.mDescriptor);
        data.writeString(url);
        // Touching the field makes sure Codecs is initialized.
        int noOp = Codecs.NO_OP;
        if (callback == null) {
            data.writeStrongBinder(null);
        } else {
            data.writeStrongBinder(callback);
        }
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make a blocking call. readException rethrows any exception the
            // service wrote into the reply, and the finally block recycles both parcels even when
            // transact throws.
            this.mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
