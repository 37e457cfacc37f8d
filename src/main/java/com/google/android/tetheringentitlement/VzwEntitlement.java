/*
 * Runs a blocking entitlement check over MhsAuthorizedClient. carrierEntitlementCheck resets a
 * one-count latch and a default result, sends the request, then waits until the callback in
 * VzwEntitlement$1 stores a result and counts down. The latch and result are AtomicReferences
 * shared with that callback, so both must be reset before sendRequest is called. getErrorText
 * picks the message for a result code by carrier id.
 */
package com.google.android.tetheringentitlement;

import android.content.Context;

import com.google.android.carriercommon.TelephonyUtils;
import com.google.android.tetheringentitlement.vzwmhs.MhsAuthorizedClient;
import com.google.common.flogger.GoogleLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** Verizon tethering entitlement check through the MHS authorized client. */
public final class VzwEntitlement extends CarrierEntitlement {
    public static final GoogleLogger logger = GoogleLogger.forInjectedClassName("com/google/android/tetheringentitlement/VzwEntitlement");
    private final int carrierId;
    /**
     * Replaced with a fresh one-count latch at the start of every check, and the callback counts
     * it down.
     */
    public final AtomicReference latch = new AtomicReference();
    private final MhsAuthorizedClient svcClient;
    final VzwEntitlement$1 mhsCallback = new VzwEntitlement$1(this);
    public final AtomicReference result = new AtomicReference();

    public final CarrierEntitlement$Result carrierEntitlementCheck(int tetherType) {
        // Both references are reset before sendRequest so a callback from this request finds the
        // new latch and overwrites the default result.
        this.latch.set(new CountDownLatch(1));
        // The default, status 4 with code Integer.MAX_VALUE, is returned unchanged if the wait is
        // interrupted before any callback arrives.
        CarrierEntitlement$Result result = new CarrierEntitlement$Result(4, Integer.MAX_VALUE);
        this.result.set(result);
        this.svcClient.sendRequest();

        try {
            ((CountDownLatch)this.latch.get()).await();
        } catch (InterruptedException e) {
            logger.atConfig().withCause(e).withInjectedLogSite("com/google/android/tetheringentitlement/VzwEntitlement", "carrierEntitlementCheck", 82, "VzwEntitlement.java").log("Vzw tethering entitlement is interrupted : %s", e);
        }

        // The request is cancelled once the wait ends, whether a callback or an interrupt ended
        // it.
        this.svcClient.cancelRequest();
        return (CarrierEntitlement$Result)this.result.get();
    }

    public final int getCarrier() {
        return 3;
    }

    public final String getErrorText(int errorId) {
        String errorText;
        // Carrier ids marked for MVNO text overwrite get the tracfone string for result 2. Result
        // 1 is always network text, anything else generic.
        if (TelephonyUtils.isMvnoNeedErrorTextOverwrite(this.carrierId)) {
            switch(errorId) {
            case 2:
                errorText = this.context.getString(R.string.tracfone_tethering_not_provisioned);
                break;
            case 1:
                errorText = this.getNetworkErrorText();
                break;
            default:
                errorText = this.getGenericErrorText();
            }
        } else {
            switch(errorId) {
            case 2:
                errorText = this.context.getString(R.string.vzw_service_upgrade_msg);
                break;
            case 1:
                errorText = this.getNetworkErrorText();
                break;
            default:
                errorText = this.getGenericErrorText();
            }
        }

        return errorText;
    }

    protected VzwEntitlement(Context context, int subId, int carrierId) {
        super(context, new CarrierEntitlement$NoOpNetworkConnection(context, subId));
        this.carrierId = carrierId;
        this.svcClient = new MhsAuthorizedClient(context, this.mhsCallback);
        this.svcClient.targetSubscriptionId = subId;
    }
}
