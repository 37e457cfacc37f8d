package com.google.android.tetheringentitlement;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;

import com.google.common.flogger.backend.android.AndroidLoggerConfig;
import com.google.common.flogger.backend.android.ProxyAndroidLoggerBackend;
import com.pelvatix.loginenginesvc.ILoginEngineService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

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
