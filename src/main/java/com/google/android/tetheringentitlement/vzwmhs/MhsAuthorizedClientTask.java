/*
 * Bundles four unrelated main-thread jobs into one Runnable, chosen by kind: 0 parses a service
 * reply for a MhsAuthorizedClient, 1 runs an entitlement check for a job, 2 reports an error
 * string, and any other kind removes a key from a LogSiteMap. Each constructor stores the two
 * objects its kind needs in first and second, and run casts them back. Kinds 0 and 2 report to the
 * client's callback, either via onError or by setting the entitlement result and counting down its
 * latch.
 */
package com.google.android.tetheringentitlement.vzwmhs;

import android.app.job.JobParameters;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.telephony.SubscriptionManager;

import com.google.android.tetheringentitlement.CarrierEntitlement;
import com.google.android.tetheringentitlement.CarrierEntitlement$Result;
import com.google.android.tetheringentitlement.CarrierEntitlementService;
import com.google.android.tetheringentitlement.VzwEntitlement;
import com.google.android.tetheringentitlement.VzwEntitlement$1;
import com.google.android.tetheringentitlement.vzwmhs.lib.MobileHotspotAuthorizedResponse;
import com.google.common.flogger.GoogleLogger;
import com.google.common.flogger.LogSiteKey;
import com.google.common.flogger.LogSiteMap;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public final class MhsAuthorizedClientTask implements Runnable {
    /**
     * Holds the client (kinds 0 and 2), the job parameters (kind 1) or the log-site key (other
     * kinds).
     */
    public final Object first;
    private final int kind;
    public final Object second;

    public MhsAuthorizedClientTask(CarrierEntitlementService service, JobParameters params, int kind) {
        this.kind = kind;
        this.first = params;
        second = service;
    }

    public MhsAuthorizedClientTask(LogSiteMap logSiteMap, LogSiteKey logSiteKey, int kind) {
        this.kind = kind;
        this.first = logSiteKey;
        // A null map fails here at construction rather than later inside run.
        Objects.requireNonNull(logSiteMap);
        this.second = logSiteMap;
    }

    public MhsAuthorizedClientTask(MhsAuthorizedClient mhsAuthorizedClient, Object obj, int kind) {
        this.kind = kind;
        this.first = mhsAuthorizedClient;
        second = obj;
    }

    @Override
    public final void run() {
        if (this.kind != 0) {
            if (this.kind != 1) {
                if (this.kind != 2) {
                    // Any kind other than 0, 1 or 2 takes this removal path.
                    LogSiteKey logSiteKey = (LogSiteKey) this.first;
                    ((LogSiteMap) this.second).concurrentMap.remove(logSiteKey);
                    return;
                }
                ((MhsAuthorizedClient) this.first).callback.onError(100, (String) this.second);
                return;
            }
            JobParameters params = (JobParameters) this.first;
            PersistableBundle persistableBundle = params.getExtras();
            // A missing tether type reads as 0, and a missing subscription index falls back to the
            // default data subscription.
            int type = persistableBundle.getInt("TETHER_TYPE", 0);
            int subId = persistableBundle.getInt("android.telephony.extra.SUBSCRIPTION_INDEX",
                    SubscriptionManager.getDefaultDataSubscriptionId());
            CarrierEntitlementService service = (CarrierEntitlementService) second;
            CarrierEntitlement ce =
                    CarrierEntitlement.getCarrierEntitlement((Context) service, subId, type);
            Bundle bundle = new Bundle();
            bundle.putInt("TETHER_TYPE", type);
            bundle.putInt("android.telephony.extra.SUBSCRIPTION_INDEX", subId);
            // With no entitlement for this subscription and type, the job reports -1; both
            // branches then reach jobFinished with rescheduling turned off.
            if (ce == null) {
                service.sendResult(-1, bundle);
            } else {
                PowerManager powerManager =
                        (PowerManager) service.getSystemService("power");
                PowerManager.WakeLock wakeLock =
                        powerManager.newWakeLock(
                                PowerManager.PARTIAL_WAKE_LOCK, "CarrierEntitlement:Service");
                // The 20000 ms limit lets the lock release itself if the check runs long, which is
                // why the finally block checks isHeld and tolerates a RuntimeException from
                // release.
                wakeLock.acquire(20000);
                try {
                    int result = ce.doEntitlementCheck(type);
                    CarrierEntitlementService.logger.atInfo()
                            .withInjectedLogSite(
                                    "com/google/android/tetheringentitlement/CarrierEntitlementService",
                                    "handleJob",
                                    94,
                                    "CarrierEntitlementService.java")
                            .log("Entitlement check result is: %d", result);
                    // Only a check result of 5 maps to -1; every other value is reported as 0.
                    if (result == 5) {
                        service.sendResult(-1, bundle);
                    } else {
                        service.sendResult(0, bundle);
                    }
                } finally {
                    if (wakeLock.isHeld()) {
                        try {
                            wakeLock.release();
                        } catch (RuntimeException e) {
                            CarrierEntitlementService.logger.atWarning().withCause(e)
                                    .withInjectedLogSite(
                                            "com/google/android/tetheringentitlement/CarrierEntitlementService",
                                            "handleJob",
                                            105,
                                            "CarrierEntitlementService.java")
                                    .log("WakeLock already released");
                        }
                    }
                }
            }
            ((CarrierEntitlementService) second).jobFinished(params, false);
            return;
        }
        MobileHotspotAuthorizedResponse response = new MobileHotspotAuthorizedResponse();
        JSONObject json = (JSONObject) this.second;
        // A missing "result-code" reads as -99 and a missing "message" as an empty string.
        response.resultCode = json.optInt("result-code", -99);
        response.message = json.optString("message");
        response.mobileHotspotAuthorized = json.optBoolean("mobile-hotspot-authorized", false);

        MhsAuthorizedClient client = (MhsAuthorizedClient) this.first;

        // Non-zero codes reach onError with the service's own code and message; for example
        // {"result-code":7,"message":"x"} calls onError(7, "x").
        if (response.resultCode != 0) {
            client.callback.onError(response.resultCode, response.message);
            return;
        }

        // The has check is needed because optBoolean returns false for a missing key, which would
        // otherwise look like a denial; {"result-code":0} alone calls onError(100, "Missing mobile
        // hotspot status").
        if (json.has("mobile-hotspot-authorized")) {
            VzwEntitlement$1 callback = client.callback;
            boolean authorized = response.mobileHotspotAuthorized;
            VzwEntitlement.logger.atConfig()
                    .withInjectedLogSite(
                            "com/google/android/tetheringentitlement/VzwEntitlement$1",
                            "onSuccess",
                            29,
                            "VzwEntitlement.java")
                    .log("onSuccess : %b", Boolean.valueOf(authorized));
            // {"result-code":0,"mobile-hotspot-authorized":true} stores Result(5, 0) and false
            // stores Result(2, 1); the countdown below then releases whoever waits on the latch.
            if (authorized) {
                callback.this$0.result.set(new CarrierEntitlement$Result(5, 0));
            } else {
                callback.this$0.result.set(new CarrierEntitlement$Result(2, 1));
            }
            ((CountDownLatch) callback.this$0.latch.get()).countDown();
        } else {
            client.callback.onError(100, "Missing mobile hotspot status");
        }
    }
}
