package com.pelvatix.loginenginesvc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the Verizon LoginEngine service. A request carries the JSON query, and the
 * service answers later through the callback.
 */
public interface ILoginEngineService extends IInterface {
    void request(String request, IResponseCallback$Stub callback) throws RemoteException;
}
