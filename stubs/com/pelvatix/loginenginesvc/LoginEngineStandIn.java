/*
 * Stand-in for Verizon's LoginEngine service binder (stubs/, see README). It speaks the parcel
 * protocol of BaseProxy and BaseStub: transaction 1 carries the interface token, the JSON request
 * and the callback binder; the answer goes back on the callback as transaction 1 with the JSON
 * reply. MobileHotspotAuthorized is answered for the subscriptions it authorizes.
 */
package com.pelvatix.loginenginesvc;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEngineStandIn extends Binder {
    private static final String DESCRIPTOR = "com.pelvatix.loginenginesvc.ILoginEngineService";
    private static final String CALLBACK_DESCRIPTOR = "com.pelvatix.loginenginesvc.IResponseCallback";
    private final Set<Integer> authorizedSubscriptions;

    public LoginEngineStandIn(Set<Integer> authorizedSubscriptions) {
        this.authorizedSubscriptions = authorizedSubscriptions;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        String request = data.readString();
        IBinder callback = data.readStrongBinder();
        String answer;
        try {
            answer = answer(new JSONObject(request)).toString();
        } catch (JSONException e) {
            answer = "{\"result-code\":2,\"message\":\"Bad request: " + e.getMessage() + "\"}";
        }
        reply.writeNoException();
        if (callback != null) {
            Parcel callbackData = Parcel.obtain();
            Parcel callbackReply = Parcel.obtain();
            try {
                callbackData.writeInterfaceToken(CALLBACK_DESCRIPTOR);
                callbackData.writeString(answer);
                callback.transact(1, callbackData, callbackReply, 0);
                callbackReply.readException();
            } finally {
                callbackData.recycle();
                callbackReply.recycle();
            }
        }
        return true;
    }

    /** The reply to one request. */
    protected JSONObject answer(JSONObject request) throws JSONException {
        String operation = request.optString("operation");
        if (!"MobileHotspotAuthorized".equals(operation)) {
            return new JSONObject().put("result-code", 1).put("message", "Unknown operation: " + operation);
        }
        boolean authorized = request.has("subscription-id")
                && authorizedSubscriptions.contains(request.getInt("subscription-id"));
        return new JSONObject().put("result-code", 0).put("mobile-hotspot-authorized", authorized);
    }
}
