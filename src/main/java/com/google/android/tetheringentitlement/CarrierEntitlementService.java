/*
 * Job service that runs the entitlement work queued by CarrierEntitlementReceiver on its own
 * handler thread. onCreate starts the thread before any job arrives, and onStartJob posts an
 * MhsAuthorizedClientTask to it. sendResult broadcasts a result code with its extras.
 */
package com.google.android.tetheringentitlement;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.tetheringentitlement.vzwmhs.MhsAuthorizedClientTask;
import com.google.common.flogger.GoogleLogger;

public class CarrierEntitlementService extends JobService {
    public static final GoogleLogger logger = GoogleLogger.forInjectedClassName(
            "com/google/android/tetheringentitlement/CarrierEntitlementService");
    private Handler handler;
    private HandlerThread handlerThread;

    @Override // android.app.job.JobService, android.app.Service
    public final void onCreate() {
        super.onCreate();
        HandlerThread handlerThread = new HandlerThread("CarrierEntitlementService");
        this.handlerThread = handlerThread;
        handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
    }

    @Override // android.app.job.JobService, android.app.Service
    public final void onDestroy() {
        super.onDestroy();
        this.handlerThread.quitSafely();
    }

    @Override // android.app.job.JobService
    public final boolean onStartJob(JobParameters jobParameters) {
        this.handler.post(new MhsAuthorizedClientTask(this, jobParameters, 1));
        // Returning true keeps the job active after this method returns, since the work runs later
        // on the handler thread.
        return true;
    }

    @Override // android.app.job.JobService
    public final boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks JobScheduler to reschedule a job that was stopped before it
        // finished.
        return true;
    }

    public final void sendResult(int result, Bundle bundle) {
        Intent intent = new Intent("com.google.android.carrierentitlement.SILENT_ENTITLEMENT_CHECK_RESULT");
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtras(bundle);
        // Put after the copied extras, so it replaces any EntitlementResult key from the bundle.
        intent.putExtra("EntitlementResult", result);
        // Only receivers holding TETHER_PRIVILEGED get this broadcast.
        sendBroadcast(intent, "android.permission.TETHER_PRIVILEGED");
        try {
            // Blocks the calling thread for two seconds; an interrupt ends the wait early and the
            // interrupt flag is set again.
            Thread.sleep(2000L);
        } catch (InterruptedException unused) {
            Thread.currentThread().interrupt();
        }
    }
}
