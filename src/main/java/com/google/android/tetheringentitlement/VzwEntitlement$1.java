/*
 * Receives errors from the MHS client for its owning VzwEntitlement. onError logs the code, hiding
 * the message on user builds, stores a result of status 4 with code 2 and counts down the owner's
 * latch to release the waiting check.
 */
package com.google.android.tetheringentitlement;

import android.os.Build;


import java.util.Objects;
import java.util.concurrent.CountDownLatch;

/** Receives results of the MHS authorized client for a {@link VzwEntitlement} check. */
public final class VzwEntitlement$1 {
    public final VzwEntitlement this$0;
    public VzwEntitlement$1(VzwEntitlement entitlement) {
        Objects.requireNonNull(entitlement);
        this.this$0 = entitlement;
    }
    public final void onError(int error, String message) {
        boolean isUserBuild = "user".equals(Build.TYPE);
        VzwEntitlement.logger.atConfig().withInjectedLogSite("com/google/android/tetheringentitlement/VzwEntitlement$1", "onError", 41, "VzwEntitlement.java").log("Entitlement error code : %d; %s", error, isUserBuild ? "" : message);
        CarrierEntitlement$Result result = new CarrierEntitlement$Result(4, 2);
        // The result is stored before the countdown so the thread blocked in await reads it once
        // released.
        this.this$0.result.set(result);
        ((CountDownLatch) this.this$0.latch.get()).countDown();
    }
}
