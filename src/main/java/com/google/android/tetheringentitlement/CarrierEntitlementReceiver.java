/*
 * Turns an incoming broadcast into a JobScheduler job for CarrierEntitlementService, so the check
 * runs in that service rather than in the receiver. Extras of simple types are copied into the
 * job's PersistableBundle, and the tether choice and subscription index are added. The job is
 * scheduled as expedited, with a non-expedited fallback.
 */
package com.google.android.tetheringentitlement;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.telephony.SubscriptionManager;

public class CarrierEntitlementReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
        ComponentName componentName = new ComponentName(context, CarrierEntitlementService.class);
        PersistableBundle persistableBundle = new PersistableBundle();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Only Integer, Long, Double, Boolean and String values are copied; any other
                // extra type is left out of the job.
                if (value instanceof Integer) {
                    persistableBundle.putInt(key, ((Integer) value).intValue());
                } else if (value instanceof Long) {
                    persistableBundle.putLong(key, ((Long) value).longValue());
                } else if (value instanceof Double) {
                    persistableBundle.putDouble(key, ((Double) value).doubleValue());
                } else if (value instanceof Boolean) {
                    persistableBundle.putBoolean(key, ((Boolean) value).booleanValue());
                } else if (value instanceof String) {
                    persistableBundle.putString(key, (String) value);
                }
            }
        }
        // Unlike the activity, a tether choice of -1 is not rejected here; it is passed into the
        // job as it is.
        int tetherChoice = CarrierEntitlement.getTetherChoice(intent);
        // Without the subscription extra, the default data subscription is used, as in the
        // activity.
        int subId = intent.getIntExtra("android.telephony.extra.SUBSCRIPTION_INDEX", SubscriptionManager.getDefaultDataSubscriptionId());
        // Written after the copy loop, so these two keys replace any same-named extras from the
        // broadcast.
        persistableBundle.putInt("TETHER_TYPE", tetherChoice);
        persistableBundle.putInt("android.telephony.extra.SUBSCRIPTION_INDEX", subId);
        // Job id 100 is fixed, so each broadcast replaces a pending job with that id.
        JobInfo.Builder builder = new JobInfo.Builder(100, componentName).setExtras(persistableBundle).setExpedited(true).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // If the expedited job is refused, it is scheduled again as a regular job.
        if (jobScheduler.schedule(builder.build()) == JobScheduler.RESULT_FAILURE) {
            builder.setExpedited(false);
            jobScheduler.schedule(builder.build());
        }
    }
}
