package com.google.android.carriercommon;

import android.os.Build;

import java.util.Map;

/**
 * Shared helpers: map equality, the TetheringEntitlement enum converters and the PII log switch.
 * A converter's for...Number gives number + 1 for a known number and 0 for an unknown one; its
 * get...Number takes that back.
 */
public final class CarrierCommonHelpers {
    public static boolean equalsImpl(Map map, Object object) {
        return map == object || (object instanceof Map && map.entrySet().equals(((Map) object).entrySet()));
    }

    /** Carrier: 0 unknown, 1 AT&T, 2 Sprint, 3 Verizon, 4 SoftBank. */
    public static int forCarrierNumber(int number) {
        return number >= 0 && number <= 4 ? number + 1 : 0;
    }

    public static int getCarrierNumber(int value) {
        return value - 1;
    }

    /** Start manner: 0 unknown, 1 activity, 2 service. */
    public static int getStartMannerNumber(int value) {
        return value - 1;
    }

    /** Check result: 0 unknown, 1 to 5 as CarrierEntitlement$Result.result. */
    public static int forCheckResultNumber(int number) {
        return number >= 0 && number <= 5 ? number + 1 : 0;
    }

    public static int getCheckResultNumber(int value) {
        return value - 1;
    }

    /** Requests and replies that carry phone numbers are logged only on non-user builds. */
    public static boolean isPiiDataDebugable() {
        return !"user".equals(Build.TYPE);
    }
}
