/*
 * Per-subscription telephony helpers. An instance wraps a context, a subscription id and a
 * SubscriptionManager for phone-number lookup. Static methods build a TelephonyManager scoped to a
 * subscription, choose a carrier id, and test a carrier id against a fixed set.
 */
package com.google.android.carriercommon;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.google.common.flogger.GoogleLogger;

public final class TelephonyUtils {
    public final Context context;
    private final SubscriptionManager subscriptionManager;
    public final int subId;
    public static final GoogleLogger logger = GoogleLogger.forInjectedClassName("com/google/android/carriercommon/TelephonyUtils");

    public final String getPhoneNumber(int source) {
        // source is passed straight through and selects which phone-number source
        // SubscriptionManager consults for this subscription.
        return this.subscriptionManager.getPhoneNumber(this.subId, source);
    }

    public static int getCarrierId(Context context, int subId) {
        // -1 is the default when the property is unset. Only positive values count, and only on
        // builds whose type is not user, so user builds always read the SIM.
        int fakeCarrierId = SystemProperties.getInt("dbg.tethering.fake_carrier_id", -1);
        if (fakeCarrierId > 0 && !"user".equals(Build.TYPE)) {
            logger.atConfig().withInjectedLogSite("com/google/android/carriercommon/TelephonyUtils", "getCarrierId", 215, "TelephonyUtils.java")
                    .log("Fake Carrier ID : %d", fakeCarrierId);
            return fakeCarrierId;
        } else {
            TelephonyManager telephonyManager = createTelephonyManager(context, subId);
            int specId = telephonyManager.getSimSpecificCarrierId();
            // The SIM-specific id is kept only for the listed values. For example, 10008 is
            // returned as is, while any other value makes the method return getSimCarrierId
            // instead.
            switch (specId) {
                case 1910:
                case 10000:
                case 10008:
                case 10012:
                case 10022:
                    return specId;
                default:
                    return telephonyManager.getSimCarrierId();
            }
        }
    }

    public static boolean isMvnoNeedErrorTextOverwrite(int carrierId) {
        boolean result;
        // True only for these five ids; every other id, including -1, yields false.
        switch (carrierId) {
            case 1779:
            case 10000:
            case 10008:
            case 2119:
            case 2120:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    public TelephonyUtils(Context context, int subId) {
        this.context = context;
        this.subId = subId;
        this.subscriptionManager = (SubscriptionManager) context.getSystemService(SubscriptionManager.class);
    }

    public static TelephonyManager createTelephonyManager(Context context, int subId) {
        // Uses the default TelephonyManager only as a factory; the returned instance answers for
        // subId rather than for the default subscription.
        return ((TelephonyManager) context.getSystemService("phone")).createForSubscriptionId(subId);
    }
}
