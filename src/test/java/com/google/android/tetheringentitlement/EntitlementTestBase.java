package com.google.android.tetheringentitlement;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.android.providers.telephony.TelephonyProvider;
import com.google.common.flogger.backend.android.AndroidLoggerConfig;
import com.google.common.flogger.backend.android.ProxyAndroidLoggerBackend;
import com.pelvatix.loginenginesvc.ILoginEngineService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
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

    /** A Sprint SIM of operator 310120, with the given APN names in the APN provider. */
    void sprint(String... apnNames) {
        sim(1788).setSimOperator("310120");
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        for (String name : apnNames) {
            ContentValues apn = new ContentValues();
            apn.put(Telephony.Carriers.NAME, name);
            apn.put(Telephony.Carriers.NUMERIC, "310120");
            app.getContentResolver().insert(Telephony.Carriers.CONTENT_URI, apn);
        }
    }

    /** The check log records broadcast so far, each as field number to varint value. */
    List<Map<Integer, Long>> checkLogs() {
        List<Map<Integer, Long>> logs = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName()
                    .equals("com.google.android.apps.carrier.log.LogDataReceiver")) {
                assertTrue("TETHERING_ENTITLEMENT".equals(
                        intent.getStringExtra("com.google.android.apps.carrier.log.extra.LOG_SOURCE")));
                logs.add(decodeVarintFields(intent.getByteArrayExtra("com.google.android.apps.carrier.log.extra.LOG_BYTES")));
            }
        }
        return logs;
    }

    /** Reads protobuf wire format whose fields are all varints. */
    static Map<Integer, Long> decodeVarintFields(byte[] bytes) {
        Map<Integer, Long> fields = new LinkedHashMap<>();
        int[] position = {0};
        while (position[0] < bytes.length) {
            long tag = readVarint(bytes, position);
            assertTrue("wire type " + (tag & 7), (tag & 7) == 0);
            fields.put((int) (tag >>> 3), readVarint(bytes, position));
        }
        return fields;
    }

    static long readVarint(byte[] bytes, int[] position) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = bytes[position[0]++];
            value |= (long) (b & 0x7F) << shift;
            if (b >= 0) {
                return value;
            }
        }
    }

    /** Installs the LoginEngine package with its service, bound to the given binder. */
    void installLoginEngine(boolean enabled, IBinder binder) {
        String packageName = "com.pelvatix.mips.services";
        ServiceInfo service = new ServiceInfo();
        service.name = "com.pelvatix.loginenginesvc.LoginEngineService";
        service.packageName = packageName;
        service.enabled = enabled;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        service.applicationInfo = info.applicationInfo;
        info.services = new ServiceInfo[] {service};
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(packageName, service.name);
        Intent bind = new Intent(ILoginEngineService.class.getName()).setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, binder);
        // As on a device, unbinding does not report a disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** Turns the main looper until done holds, for at most ten seconds. */
    static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs one check off the main thread, as the activity and the service do. */
    static int check(CarrierEntitlement entitlement, int tetherType) throws Exception {
        FutureTask<Integer> task = new FutureTask<>(() -> entitlement.doEntitlementCheck(tetherType));
        new Thread(task).start();
        idleUntil(task::isDone);
        return task.get();
    }

    /** The Application configures logging once per process; Robolectric keeps static state. */
    @After
    public void resetLoggingConfiguration() {
        AndroidLoggerConfig.configStarted.set(false);
        ProxyAndroidLoggerBackend.backendFactory.set(null);
        ProxyAndroidLoggerBackend.attachBackends();
    }
}
