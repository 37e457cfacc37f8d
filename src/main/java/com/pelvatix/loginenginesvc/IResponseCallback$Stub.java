/*
 * Receives a string response over Binder and passes it to the MhsAuthorizedClient.
 * dispatchTransaction reads the string from the first call transaction, checks that the parcel was
 * fully read, forwards the string, then writes an empty success reply. Any other transaction code
 * returns false, so the code is left to the base class.
 */
package com.pelvatix.loginenginesvc;

import android.os.BadParcelableException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.aidl.BaseStub;
import com.google.android.aidl.Codecs;
import com.google.android.tetheringentitlement.vzwmhs.MhsAuthorizedClient;

public final class IResponseCallback$Stub extends BaseStub implements IInterface {
    /**
     * Set only by the one-argument constructor.
     */
    MhsAuthorizedClient mhsAuthorizedClient;

    public IResponseCallback$Stub(MhsAuthorizedClient mhs) {
        super();
        this.mhsAuthorizedClient = mhs;
    }

    @Override  // com.google.android.aidl.BaseStub
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply) throws RemoteException {
        switch(code) {
            case IBinder.FIRST_CALL_TRANSACTION: {
                String response = data.readString();
                int noOp = Codecs.NO_OP;
                // Reject parcels that still carry unread data
                int dataAvail = data.dataAvail();
                // The string is the only argument, so leftover bytes mean the parcel has an
                // unexpected layout; throwing here means the client is never called.
                if (dataAvail > 0) {
                    throw new BadParcelableException("Parcel data not fully consumed, unread size: " + dataAvail);
                }
                this.mhsAuthorizedClient.handleServiceResponse(response);
                reply.writeNoException();
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public IResponseCallback$Stub() {}
}
