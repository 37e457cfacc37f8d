/*
 * Runs the silent entitlement check end to end: a broadcast schedules job 100, the test runs that
 * job in a CarrierEntitlementService it builds, and then reads the single result broadcast.
 * silentCheck asserts the job's target and extras and the result's tether type and subscription,
 * so each test only checks EntitlementResult and the check log records.
 */
package com.google.android.tetheringentitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.PersistableBundle;
import android.telephony.SubscriptionManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarrierEntitlementServiceTest extends EntitlementTestBase {
    /**
     * Action of the broadcast that carries the result of a silent check.
     */
    static final String RESULT = "com.google.android.carrierentitlement.SILENT_ENTITLEMENT_CHECK_RESULT";

    /** Broadcasts the silent check request, runs the job it schedules, and returns the result broadcast. */
    Intent silentCheck() {
        // Sent to this package only, with the tether type, the subscription and the caller that
        // the job must carry on.
        app.sendBroadcast(new Intent("com.google.android.carrierentitlement.SILENT_ENTITLEMENT_CHECK")
                .setPackage(app.getPackageName())
                .putExtra("TETHER_TYPE", 0)
                .putExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, SUB_ID)
                .putExtra("caller", "settings"));
        // Scheduling happens once the broadcast is delivered on the main looper, so the looper is
        // turned until job 100 is pending.
        idleUntil(() -> app.getSystemService(JobScheduler.class).getPendingJob(100) != null);
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(100);
        assertEquals(CarrierEntitlementService.class.getName(), job.getService().getClassName());
        PersistableBundle extras = job.getExtras();
        assertEquals("settings", extras.getString("caller"));
        assertEquals(SUB_ID, extras.getInt(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX));

        // The test runs the job itself, starting a service it builds with the scheduled job's id
        // and extras.
        CarrierEntitlementService service = Robolectric.buildService(CarrierEntitlementService.class).create().get();
        JobParameters parameters = new JobParameters(null, "", job.getId(), extras, null, null, 0,
                false, false, false, null, null, null);
        // true means the work goes on after onStartJob returns; the job ends only when the service
        // calls jobFinished, which the wait below watches for.
        assertTrue(service.onStartJob(parameters));
        idleUntil(() -> shadowOf(service).getIsJobFinished());
        List<Intent> results = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> RESULT.equals(intent.getAction())).toList();
        // Exactly one result broadcast per check.
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).getIntExtra("TETHER_TYPE", -1));
        assertEquals(SUB_ID, results.get(0).getIntExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, -1));
        return results.get(0);
    }

    @Test
    public void passingCheckReportsMinusOneAndLogsServiceStart() {
        sprint("Sprint PAM");
        // A pass is reported as -1; the default 99 makes a missing extra fail.
        assertEquals(-1, silentCheck().getIntExtra("EntitlementResult", 99));
        Map<Integer, Long> log = checkLogs().get(0);
        // Carrier 2, start manner 2 for a service, result 5, and field 4 at 1 with one PAM APN;
        // field 5, the duration, varies and is left out.
        assertEquals(Map.of(1, 2L, 2, 2L, 3, 5L, 4, 1L), Map.of(1, log.get(1), 2, log.get(2), 3, log.get(3), 4, log.get(4)));
    }

    @Test
    public void failingCheckReportsZero() {
        sprint("Sprint internet");
        assertEquals(0, silentCheck().getIntExtra("EntitlementResult", 99));
    }

    @Test
    public void carrierWithoutCheckReportsMinusOneWithoutLog() {
        sim(1);
        assertEquals(-1, silentCheck().getIntExtra("EntitlementResult", 99));
        // A carrier without a check broadcasts no log record.
        assertEquals(List.of(), checkLogs());
    }
}
