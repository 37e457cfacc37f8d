/*
 * Base for the entitlement tests: builds the SIM, APN, Gservices, package and web service state
 * that a check reads, runs checks, and decodes what they report. Two shadows answer for the
 * system: CellularNetworks offers CELLULAR and records process bindings, and PhoneNumbers answers
 * phone numbers for SUB_ID. idleUntil turns the main looper on the test thread while check runs
 * doEntitlementCheck on a thread of its own, so work posted to the looper reaches the check.
 * checkLogs finds log broadcasts and decodes their bytes with decodeVarintFields and readVarint.
 * resetSharedState undoes static state after each test.
 */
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
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.Telephony;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.providers.telephony.TelephonyProvider;
import com.google.android.gsf.Gservices;
import com.google.android.gsf.GservicesConstants;
import com.google.android.gsf.GservicesQueryCachingDelegate;
import com.google.android.gsf.gservices.GservicesProvider;
import com.google.common.flogger.backend.android.AndroidLoggerConfig;
import com.google.common.flogger.backend.android.ProxyAndroidLoggerBackend;
import com.pelvatix.loginenginesvc.ILoginEngineService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.CarrierWebServices;

/** Shared set-up: a SIM per subscription, a result receiver, and logging state reset per test. */
@Config(shadows = {EntitlementTestBase.CellularNetworks.class, EntitlementTestBase.PhoneNumbers.class})
public abstract class EntitlementTestBase {
    // Subscription every test checks; sim registers the SIM for it and PhoneNumbers answers only
    // for it.
    static final int SUB_ID = 3;
    // Network with net id 7, offered by CellularNetworks when offer is set.
    static final Network CELLULAR = ShadowNetwork.newInstance(7);

    /** The system's part in network requests: offers CELLULAR when set, and records bindings. */
    @Implements(ConnectivityManager.class)
    public static class CellularNetworks extends ShadowConnectivityManager {
        /**
         * Written by the test thread and read by the thread that requests the network, hence
         * volatile; resetSharedState clears it.
         */
        static volatile boolean offer;
        /**
         * Appended from the check thread and read by the test, hence CopyOnWriteArrayList; a null
         * entry records an unbinding.
         */
        static final List<Network> bindings = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
            // The parent keeps the request and callback as usual, then onAvailable is called at
            // once on the requesting thread; with offer false no network arrives.
            super.requestNetwork(request, callback);
            if (offer) {
                callback.onAvailable(CELLULAR);
            }
        }

        @Implementation
        @Override
        protected boolean bindProcessToNetwork(Network network) {
            // Recorded before delegating, so the order of bind and unbind calls is kept.
            bindings.add(network);
            return super.bindProcessToNetwork(network);
        }
    }

    /** Phone numbers by source (SubscriptionManager.PHONE_NUMBER_SOURCE_*), for SUB_ID. */
    @Implements(SubscriptionManager.class)
    public static class PhoneNumbers extends ShadowSubscriptionManager {
        /**
         * Keyed by number source; concurrent because the check thread reads it while tests fill
         * it.
         */
        static final Map<Integer, String> bySource = new ConcurrentHashMap<>();

        @Implementation
        @Override
        protected String getPhoneNumber(int subId, int source) {
            // Any other subscription has no number.
            return subId == SUB_ID ? bySource.get(source) : null;
        }
    }

    private CarrierWebServices web;

    /** The carriers' web services stand-in, started on first use. */
    CarrierWebServices web() throws Exception {
        // Started only when a test asks for it and closed in resetSharedState; the keystore path
        // comes from a system property.
        if (web == null) {
            web = new CarrierWebServices(System.getProperty("standin.keystore"), "standin");
        }
        return web;
    }

    final Application app = RuntimeEnvironment.getApplication();
    // Codes from the receiver in arrival order; assertPassed and assertCancelled expect exactly
    // one.
    final List<Integer> callbackCodes = new ArrayList<>();
    // With a null handler, send calls onReceiveResult directly on the sending thread, so a code is
    // in callbackCodes as soon as it is sent.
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
        // Registers this TelephonyManager for SUB_ID, so a manager made for that subscription sees
        // the carrier id and whatever the test sets on the returned shadow.
        shadow.setTelephonyManagerForSubscriptionId(SUB_ID, telephonyManager);
        shadow.setSimCarrierId(carrierId);
        return shadow;
    }

    /** A SoftBank SIM with the given IMSI and service state. */
    ShadowTelephonyManager softBank(String imsi, int state) {
        // Carrier id for softBank; the IMSI and service state go on the same shadow.
        ShadowTelephonyManager sim = sim(1894);
        sim.setSubscriberId(imsi);
        ServiceState serviceState = new ServiceState();
        serviceState.setState(state);
        sim.setServiceState(serviceState);
        return sim;
    }

    /** A Sprint SIM of operator 310120, with the given APN names in the APN provider. */
    void sprint(String... apnNames) {
        // The SIM operator and each APN row share 310120, so the rows match the SIM's operator.
        sim(1788).setSimOperator("310120");
        // Registers TelephonyProvider under the telephony authority so the APN rows below can be
        // inserted and queried.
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
            // Only explicit broadcasts to LogDataReceiver count as log records, and each must name
            // TETHERING_ENTITLEMENT as its source.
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
        // LinkedHashMap keeps fields in wire order, which CheckLogTest asserts; a repeated field
        // number keeps only its last value.
        Map<Integer, Long> fields = new LinkedHashMap<>();
        int[] position = {0};
        while (position[0] < bytes.length) {
            // A tag is the field number shifted left by three with the wire type in the low three
            // bits, and only type 0, a varint, is accepted; bytes 08 05 give tag 8, so field 1
            // with value 5.
            long tag = readVarint(bytes, position);
            assertTrue("wire type " + (tag & 7), (tag & 7) == 0);
            fields.put((int) (tag >>> 3), readVarint(bytes, position));
        }
        return fields;
    }

    static long readVarint(byte[] bytes, int[] position) {
        // Seven bits per byte, lowest group first; a byte with its top bit clear, so not negative
        // as a signed byte, ends the number. For example, 96 01 gives 0x16 | 1 << 7 = 150. Bytes
        // ending mid-number throw ArrayIndexOutOfBoundsException.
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
        // A package with one service whose enabled flag is the argument, so a test can install it
        // disabled.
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
        // Binding with an intent that has the ILoginEngineService action and this component yields
        // the given binder.
        Intent bind = new Intent(ILoginEngineService.class.getName()).setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, binder);
        // As on a device, unbinding does not report a disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** Turns the main looper until done holds, for at most ten seconds. */
    static void idleUntil(BooleanSupplier done) {
        // The condition is checked before each turn, so one that already holds returns at once;
        // the deadline is wall-clock time, not looper time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs the work due on the main looper now, then sleeps 5 ms so other threads can move
            // on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Interruption fails the test rather than being ignored.
                throw new AssertionError(e);
            }
        }
    }

    /** Runs one check off the main thread, as the activity and the service do. */
    static int check(CarrierEntitlement entitlement, int tetherType) throws Exception {
        // The check runs on its own thread while this thread turns the main looper, so work the
        // check posts there can run; get rethrows a failure of the check wrapped in
        // ExecutionException.
        FutureTask<Integer> task = new FutureTask<>(() -> entitlement.doEntitlementCheck(tetherType));
        new Thread(task).start();
        idleUntil(task::isDone);
        return task.get();
    }

    /** Sets one value in the Gservices provider. */
    void gservices(String key, String value) {
        // The provider is registered on the first value a test sets; later calls add rows to it.
        if (gservicesProvider == null) {
            gservicesProvider = Robolectric.setupContentProvider(GservicesProvider.class, "com.google.android.gsf.gservices");
        }
        ContentValues row = new ContentValues();
        // One row per call, in the key and value columns.
        row.put("key", key);
        row.put("value", value);
        app.getContentResolver().insert(GservicesConstants.CONTENT_URI, row);
    }

    private GservicesProvider gservicesProvider;

    /**
     * A process starts afresh on a device, while Robolectric keeps static state between tests: the
     * logging configuration, the Gservices cache and the system stand-ins are reset here.
     */
    @After
    public void resetSharedState() {
        // Closes the web service only if a test started it.
        if (web != null) {
            web.close();
        }
        CellularNetworks.offer = false;
        CellularNetworks.bindings.clear();
        PhoneNumbers.bySource.clear();
        // A fresh delegate drops values cached by the previous test.
        Gservices.sDelegate = new GservicesQueryCachingDelegate();
        // Marks logging configuration as not started and drops the backend factory, then attaches
        // backends again, so the next test does not see this test's logging set-up.
        AndroidLoggerConfig.configStarted.set(false);
        ProxyAndroidLoggerBackend.backendFactory.set(null);
        ProxyAndroidLoggerBackend.attachBackends();
    }
}
