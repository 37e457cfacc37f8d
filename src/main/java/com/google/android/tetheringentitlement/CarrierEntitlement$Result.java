/*
 * Immutable pair of a check's result code and reason code; note that the constructor takes result
 * first, then reason.
 */
package com.google.android.tetheringentitlement;

public final class CarrierEntitlement$Result {
    public final int reason;
    public final int result;

    public CarrierEntitlement$Result(int result, int reason) {
        this.result = result;
        this.reason = reason;
    }
}
