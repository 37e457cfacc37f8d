/*
 * Finds an enabled login service in a fixed package, binds to it and sends it one JSON
 * hotspot-authorization request, reporting the outcome through the entitlement callback.
 * sendRequest arms a 20 s overall timeout, and performBind arms a 5 s bind timeout that
 * onServiceConnected cancels before calling performServiceRequest. handleServiceResponse takes the
 * reply string, and a MhsAuthorizedClientTask posted to the main-looper handler parses it. Every
 * failure path, timeout and cancel goes through cleanup(), which removes both timeouts, unbinds if
 * bound and clears inProgress. The synchronized methods share the inProgress, bound and service
 * state.
 */
package com.google.android.tetheringentitlement.vzwmhs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.aidl.BaseProxy;
import com.google.android.tetheringentitlement.CarrierEntitlement$Result;
import com.google.android.tetheringentitlement.VzwEntitlement;
import com.google.android.tetheringentitlement.VzwEntitlement$1;
import com.pelvatix.loginenginesvc.ILoginEngineService;
import com.pelvatix.loginenginesvc.IResponseCallback$Stub;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/** Perform AIDL binding and authorized query to Verizon LoginEngine server. */
public final class MhsAuthorizedClient {
    protected final Context context;
    /**
     * When null, the request omits the "subscription-id" key.
     */
    public Integer targetSubscriptionId;
    public final VzwEntitlement$1 callback;
    public final Handler handler;
    /**
     * Set in onServiceConnected and cleared by cleanup when it unbinds.
     */
    public ILoginEngineService service = null;
    /**
     * Makes a second sendRequest call a silent no-op while one request is pending; only cleanup
     * clears it.
     */
    private boolean inProgress = false;
    /**
     * Set in performBind so that cleanup unbinds once and later calls skip unbindService.
     */
    private boolean bound = false;

    public final synchronized void sendRequest() {
        // A call made while a request is pending posts no error and arms no new timeout.
        boolean alreadyInProgress = this.inProgress;
        if (!alreadyInProgress) {
            ComponentName componentName = null;
            Context context = this.context;
            // Look up the enabled LoginEngine service in the Verizon services package.
            try {
                // Without GET_SERVICES packageInfo.services is null and no service would ever be
                // found.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.pelvatix.mips.services", PackageManager.GET_SERVICES);
                if (!(packageInfo == null || packageInfo.services == null)) {
                    ServiceInfo[] serviceInfoArr = packageInfo.services;
                    // The loop stops at the first service with the expected name; if that service
                    // is disabled, componentName stays null and the not-found error is posted.
                    for (ServiceInfo serviceInfo : serviceInfoArr) {
                        if ("com.pelvatix.loginenginesvc.LoginEngineService".equals(serviceInfo.name)) {
                            if (serviceInfo.enabled) {
                                componentName = new ComponentName("com.pelvatix.mips.services", "com.pelvatix.loginenginesvc.LoginEngineService");
                                break;
                            } else {
                                break;
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Thrown when the package is not installed; it is only logged, and the call falls
                // through to the not-found error below.
                MhsServiceFinder.logger.atConfig().withInjectedLogSite("com/google/android/tetheringentitlement/vzwmhs/MhsServiceFinder", "isAvailable", 42, "MhsServiceFinder.java")
                        .log("NameNotFoundException : %s", e.getMessage());
            }
            if (componentName == null) {
                postError("Service is not found.");
                return;
            }
            // Set only after a component is found, so a not-found error leaves the client ready
            // for another sendRequest.
            this.inProgress = true;
            // This 20000 ms timeout spans binding and the service reply; only cleanup removes it.
            this.handler.postDelayed(this.timeoutRunnable, 20000);
            performBind(componentName);
        }
    }

    public MhsAuthorizedClient(Context context, VzwEntitlement$1 callback) {
        this.context = context;
        this.targetSubscriptionId = null;
        this.callback = callback;
        // Timeouts and posted result tasks all run on the main thread.
        this.handler = new Handler(context.getMainLooper());
    }

    private synchronized void performBind(ComponentName componentName) {
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.setAction(ILoginEngineService.class.getName());
        // The boolean result is ignored, so a bind that never connects ends through the 5 s bind
        // timeout. Whatever it returns, cleanup() unbinds.
        this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
        // Set whatever bindService returns, so cleanup always calls unbindService after this
        // point.
        this.bound = true;
        this.handler.postDelayed(this.bindTimeoutRunnable, 5000);
    }

    public final synchronized void handleServiceResponse(String result) {
        // Runs first so neither timeout can fire after a reply has arrived.
        cleanup();
        try {
            JSONObject obj = new JSONObject(result);
            // A reply without "result-code" becomes an IllegalArgumentException and is reported
            // through postError; the other fields are parsed later by the kind-0 task.
            if (obj.has("result-code")) {
                this.handler.post(new MhsAuthorizedClientTask(this, obj, 0));
            } else {
                throw new IllegalArgumentException("Missing response parameter: 'result-code'");
            }
        } catch (IllegalArgumentException e) {
            postError("Error processing response: " + e.getMessage());
        } catch (JSONException e2) {
            postError("Error processing response: " + e2.getMessage());
        }
    }

    /**
     * All three ServiceConnection failure callbacks end here.
     */
    public final void handleBindError(String errorMessage) {
        cleanup();
        postError(errorMessage);
    }

    /**
     * Writes the result and releases the latch directly instead of calling callback.onError, so a
     * timeout reports a different result from the error paths.
     */
    public final void handleTimeout() {
        VzwEntitlement entitlement = this.callback.this$0;
        entitlement.result.set(new CarrierEntitlement$Result(1, 3));
        ((CountDownLatch) entitlement.latch.get()).countDown();
    }

    /**
     * Kind 2 makes the task call callback.onError with code 100 and this message on the main
     * looper.
     */
    private void postError(String msg) {
        this.handler.post(new MhsAuthorizedClientTask(this, msg, 2));
    }

    /**
     * A repeated call only removes callbacks again and clears inProgress, since the bound check
     * skips a second unbind.
     */
    public final synchronized void cleanup() {
        this.handler.removeCallbacks(this.bindTimeoutRunnable);
        this.handler.removeCallbacks(this.timeoutRunnable);
        if (this.bound) {
            this.context.unbindService(this.connection);
            this.service = null;
            this.bound = false;
        }
        inProgress = false;
    }

    /**
     * Fires after 5 s if onServiceConnected never ran, and reports the same result as the overall
     * timeout.
     */
    public final Runnable bindTimeoutRunnable = () -> {
        cleanup();
        handleTimeout();
    };

    /**
     * With subscription 3 the request is {"version":1,"calling-package":<own
     * package>,"operation":"MobileHotspotAuthorized","subscription-id":3}, printed with two-space
     * indentation.
     */
    public final synchronized void performServiceRequest() {
        try {
            String request;
            try {
                JSONObject obj = new JSONObject();
                obj.put("version", 1);
                obj.put("calling-package", this.context.getPackageName());
                obj.put("operation", "MobileHotspotAuthorized");
                Integer subscriptionId = this.targetSubscriptionId;
                if (subscriptionId != null) {
                    obj.put("subscription-id", subscriptionId.intValue());
                }
                request = obj.toString(2);
            } catch (JSONException e) {
                // Rethrown as a RuntimeException so that the catch below reports it through
                // postError.
                throw new IllegalArgumentException("Error serializing request to JSON.", e);
            }
            // If iBinder was null, service is null here; the resulting NullPointerException is
            // caught as a RuntimeException and reported.
            this.service.request(request, this.svcCallback);
        } catch (RemoteException e) {
            postError("Remote exception performing query: " + e.getMessage());
        } catch (RuntimeException e2) {
            postError("Runtime exception performing query: " + e2.getMessage());
        }
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onNullBinding(ComponentName componentName) {
            MhsAuthorizedClient.this.handleBindError("null binding");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            MhsAuthorizedClient.this.handleBindError("service disconnected");
        }

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ILoginEngineService loginEngineService;
            // Only the bind timeout is removed; the 20 s timeout keeps running until a reply or
            // cleanup.
            handler.removeCallbacks(bindTimeoutRunnable);
            if (iBinder == null) {
                loginEngineService = null;
            } else {
                // queryLocalInterface returns the service object directly when it lives in this
                // process; otherwise BaseProxy wraps the binder for cross-process calls.
                IInterface localInterface = iBinder.queryLocalInterface("com.pelvatix.loginenginesvc.ILoginEngineService");
                if (localInterface instanceof ILoginEngineService) {
                    loginEngineService = (ILoginEngineService) localInterface;
                } else {
                    loginEngineService = new BaseProxy(iBinder);
                }
            }
            MhsAuthorizedClient.this.service = loginEngineService;
            performServiceRequest();
        }

        @Override
        public void onBindingDied(ComponentName componentName) {
            MhsAuthorizedClient.this.handleBindError("binding died");
        }
    };

    private final IResponseCallback$Stub svcCallback = new IResponseCallback$Stub(this);

    /**
     * Stops timeouts and unbinds, but no callback is told the request ended.
     */
    public final synchronized void cancelRequest() {
        cleanup();
    }

    private final Runnable timeoutRunnable;
    {
        // Instance initializers run before the constructor body, so the runnable exists before
        // sendRequest can post it.
        this.timeoutRunnable = () -> {
            cleanup();
            handleTimeout();
        };
    }
}
