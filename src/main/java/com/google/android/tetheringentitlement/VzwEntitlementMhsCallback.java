/*
 * Reports an entitlement error back to a waiting VzwEntitlement by logging the code, storing a
 * fixed result in its shared result holder, then counting down its latch.
 */
package com.google.android.tetheringentitlement;

import android.os.Build;

import java.util.concurrent.CountDownLatch;

public final class VzwEntitlementMhsCallback {

    public VzwEntitlementMhsCallback(VzwEntitlement vzw) {
        this.entitlement = vzw;
    }

    public void onError(int error, String msg) {
        final boolean isUserVariant = "user".equals(Build.TYPE);
        // The error message is hidden on user builds.
        VzwEntitlement.logger.atConfig().log("Entitlement error code : %d; %s", error,
                isUserVariant ? "" : msg);
        entitlement.result.set(new CarrierEntitlement$Result(4, 2));
        ((CountDownLatch) entitlement.latch.get()).countDown();
    }

    private final VzwEntitlement entitlement;
}
