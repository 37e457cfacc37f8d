package com.google.android.tetheringentitlement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;

import com.google.common.flogger.backend.android.AndroidLoggerConfig;
import com.google.common.flogger.backend.android.ProxyAndroidLoggerBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Shared set-up: a SIM per subscription, a result receiver, and logging state reset per test. */
public abstract class EntitlementTestBase {
    static final int SUB_ID = 3;

    final Application app = RuntimeEnvironment.getApplication();
    final List<Integer> callbackCodes = new ArrayList<>();
    final ResultReceiver receiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, android.os.Bundle resultData) {
            callbackCodes.add(resultCode);
        }
    };

    /** The SIM of SUB_ID, with the given carrier id. */
    ShadowTelephonyManager sim(int carrierId) {
        TelephonyManager telephonyManager = app.getSystemService(TelephonyManager.class);
        ShadowTelephonyManager shadow = shadowOf(telephonyManager);
        shadow.setTelephonyManagerForSubscriptionId(SUB_ID, telephonyManager);
        shadow.setSimCarrierId(carrierId);
        return shadow;
    }

    /** The Application configures logging once per process; Robolectric keeps static state. */
    @After
    public void resetLoggingConfiguration() {
        AndroidLoggerConfig.configStarted.set(false);
        ProxyAndroidLoggerBackend.backendFactory.set(null);
        ProxyAndroidLoggerBackend.attachBackends();
    }
}
