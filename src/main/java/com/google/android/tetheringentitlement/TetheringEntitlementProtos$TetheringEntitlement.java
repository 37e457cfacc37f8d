/*
 * Defines a protobuf-lite message with a presence bit mask, four int fields and one long field,
 * built on GeneratedMessageLite. The static block creates the immutable default instance and
 * registers it in defaultInstanceMap. dynamicMethod answers the runtime's numbered requests with
 * the initialized flag, the field table, new instances, builders or the default instance.
 */
package com.google.android.tetheringentitlement;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.GeneratedMessageLite$Builder;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.RawMessageInfo;

public final class TetheringEntitlementProtos$TetheringEntitlement extends GeneratedMessageLite implements MessageLiteOrBuilder {
    public static final TetheringEntitlementProtos$TetheringEntitlement DEFAULT_INSTANCE;
    public int bitField0_;
    public int carrier_;
    public int checkResult_;
    public int reason_;
    public int startManner_;
    public long timeDuration_;

    static {
        TetheringEntitlementProtos$TetheringEntitlement defaultInstance = new TetheringEntitlementProtos$TetheringEntitlement(0);
        DEFAULT_INSTANCE = defaultInstance;
        defaultInstance.markImmutable();
        GeneratedMessageLite.defaultInstanceMap.put(TetheringEntitlementProtos$TetheringEntitlement.class, defaultInstance);
    }

    private TetheringEntitlementProtos$TetheringEntitlement() {
    }

    public TetheringEntitlementProtos$TetheringEntitlement(int i) {
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Shifts the request code down by one, so code 1 yields the initialized byte, 3 the field
        // table, 4 a new message, 5 a builder and 6 the default instance; any other code throws.
        int i2 = i - 1;
        if (i == 0) {
            throw null;
        } else if (i2 == 0) {
            return (byte) 1;
        } else {
            if (i2 == 2) {
                // Field names follow bitField0_ in declaration order, and each enum field is
                // followed by its verifier; reason_ and timeDuration_ have none.
                return new RawMessageInfo(DEFAULT_INSTANCE, new Object[]{"bitField0_", "carrier_", TetheringEntitlementProtos$TetheringEntitlement$CheckResult$CheckResultVerifier.carrierInstance, "startManner_", TetheringEntitlementProtos$TetheringEntitlement$CheckResult$CheckResultVerifier.startMannerInstance, "checkResult_", TetheringEntitlementProtos$TetheringEntitlement$CheckResult$CheckResultVerifier.INSTANCE, "reason_", "timeDuration_"});
            } else if (i2 == 3) {
                return new TetheringEntitlementProtos$TetheringEntitlement(0);
            } else {
                if (i2 == 4) {
                    return new GeneratedMessageLite$Builder<>(DEFAULT_INSTANCE);
                }
                if (i2 != 5) {
                    throw null;
                }
                return DEFAULT_INSTANCE;
            }
        }
    }
}
