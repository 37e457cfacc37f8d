/*
 * Holds three shared enum verifier instances of one class, which the message's field table pairs
 * with the carrier, start-manner and check-result fields. The class adds no methods beyond its
 * constructor.
 */
package com.google.android.tetheringentitlement;

import com.google.protobuf.Internal$EnumVerifier;

final class TetheringEntitlementProtos$TetheringEntitlement$CheckResult$CheckResultVerifier implements Internal$EnumVerifier {
    static final Internal$EnumVerifier carrierInstance = new TetheringEntitlementProtos$TetheringEntitlement$CheckResult$CheckResultVerifier();
    static final Internal$EnumVerifier INSTANCE = new TetheringEntitlementProtos$TetheringEntitlement$CheckResult$CheckResultVerifier();
    static final Internal$EnumVerifier startMannerInstance = new TetheringEntitlementProtos$TetheringEntitlement$CheckResult$CheckResultVerifier();

    public TetheringEntitlementProtos$TetheringEntitlement$CheckResult$CheckResultVerifier() {
    }
}
