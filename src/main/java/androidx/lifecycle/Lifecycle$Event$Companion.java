package androidx.lifecycle;

import android.os.Build;

import java.util.Map;

/**
 * Merged helpers: map equality, the TetheringEntitlement enum converters and the PII log switch.
 * A converter's forNumber gives number + 1 for a known number and 0 for an unknown one; getNumber
 * takes that back.
 */
public final class Lifecycle$Event$Companion {
    public static boolean equalsImpl(Map map, Object object) {
        return map == object || (object instanceof Map && map.entrySet().equals(((Map) object).entrySet()));
    }

    /** Carrier: 0 unknown, 1 AT&T, 2 Sprint, 3 Verizon, 4 SoftBank. */
    public static int forNumber$ar$edu(int number) {
        return number >= 0 && number <= 4 ? number + 1 : 0;
    }

    public static int getNumber$ar$edu(int value) {
        return value - 1;
    }

    /** Start manner: 0 unknown, 1 activity, 2 service. */
    public static int getNumber$ar$edu$e4b9ba13_0(int value) {
        return value - 1;
    }

    /** Check result: 0 unknown, 1 to 5 as CarrierEntitlement$Result.result. */
    public static int forNumber$ar$edu$65820ca1_0(int number) {
        return number >= 0 && number <= 5 ? number + 1 : 0;
    }

    public static int getNumber$ar$edu$c7357105_0(int value) {
        return value - 1;
    }

    /** Requests and replies that carry phone numbers are logged only on non-user builds. */
    public static boolean isPiiDataDebugable() {
        return !"user".equals(Build.TYPE);
    }
}
