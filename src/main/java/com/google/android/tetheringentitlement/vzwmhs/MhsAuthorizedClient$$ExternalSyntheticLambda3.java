/*
 * Runs one of three deferred actions, chosen by the kind value set at construction. Kind 0 reports
 * a message with code 100 to the client's callback. Kind 1 reads a JSON reply into a
 * MobileHotspotAuthorizedResponse, then either reports an error or stores an entitlement result
 * and releases a waiting latch. Any other kind removes a key from a concurrent map held by a
 * writer object.
 */
package com.google.android.tetheringentitlement.vzwmhs;

import com.google.android.tetheringentitlement.CarrierEntitlement$Result;
import com.google.android.tetheringentitlement.VzwEntitlement;
import com.google.android.tetheringentitlement.VzwEntitlement$1;
import com.google.android.tetheringentitlement.vzwmhs.lib.MobileHotspotAuthorizedResponse;
import com.google.common.flogger.GoogleLogger$Api;
import com.google.common.flogger.LogSiteKey;
import com.google.protobuf.CodedOutputStreamWriter;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public final class MhsAuthorizedClient$$ExternalSyntheticLambda3 implements Runnable {
    /**
     * Picks the branch in run(); it must agree with the constructor used, or the casts in run()
     * throw ClassCastException.
     */
    private final int kind;
    public final Object target;
    public final Object argument;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((MhsAuthorizedClient) this.target).callback.onError(100, (String) this.argument);
                return;
            case 1:
                MhsAuthorizedClient mhsAuthorizedClient = (MhsAuthorizedClient) this.target;
                JSONObject root = (JSONObject) this.argument;
                MobileHotspotAuthorizedResponse parsedResponse = new MobileHotspotAuthorizedResponse();
                // The -99 default makes a reply with no result-code take the error path, since
                // only 0 counts as success.
                parsedResponse.resultCode = root.optInt("result-code", -99);
                parsedResponse.message = root.optString("message");
                parsedResponse.mobileHotspotAuthorized = root.optBoolean("mobile-hotspot-authorized", false);
                // The result code is checked before the flag, so {"result-code":0} with no flag
                // yields error 100 rather than defaulting to unauthorized.
                if (parsedResponse.resultCode != 0) {
                    mhsAuthorizedClient.callback.onError(parsedResponse.resultCode, parsedResponse.message);
                    return;
                } else if (!root.has("mobile-hotspot-authorized")) {
                    mhsAuthorizedClient.callback.onError(100, "Missing mobile hotspot status");
                    return;
                } else {
                    VzwEntitlement$1 callback = mhsAuthorizedClient.callback;
                    boolean mobileHotspotAuthorized = parsedResponse.mobileHotspotAuthorized;
                    ((GoogleLogger$Api) ((GoogleLogger$Api) VzwEntitlement.logger.atConfig())
                            .withInjectedLogSite("com/google/android/tetheringentitlement/VzwEntitlement$1",
                            "onSuccess", 28, "VzwEntitlement.java"))
                            .log("onSuccess : %b", Boolean.valueOf(mobileHotspotAuthorized));
                    // Authorized maps to Result(5, 0) and unauthorized to Result(2, 1); the result
                    // is stored before the latch count-down so a thread released by the latch
                    // reads the new value.
                    if (mobileHotspotAuthorized) {
                        callback.this$0.result.set(new CarrierEntitlement$Result(5, 0));
                    } else {
                        callback.this$0.result.set(new CarrierEntitlement$Result(2, 1));
                    }
                    ((CountDownLatch) callback.this$0.latch.get()).countDown();
                    return;
                }
            default:
                ((ConcurrentHashMap) ((CodedOutputStreamWriter) this.argument).CodedOutputStreamWriter$ar$output).remove(this.target);
                return;
        }
    }

    public MhsAuthorizedClient$$ExternalSyntheticLambda3(MhsAuthorizedClient client, String message, int kind) {
        this.kind = kind;
        this.target = client;
        this.argument = message;
    }

    public MhsAuthorizedClient$$ExternalSyntheticLambda3(MhsAuthorizedClient client, JSONObject root, int kind) {
        this.kind = kind;
        this.target = client;
        this.argument = root;
    }

    /**
     * The writer goes in argument and the key in target, matching the casts in the default branch.
     */
    public MhsAuthorizedClient$$ExternalSyntheticLambda3(CodedOutputStreamWriter writer, LogSiteKey key, int kind,
            byte[] unused, byte[] unused1) {
        this.kind = kind;
        this.argument = writer;
        this.target = key;
    }
}
