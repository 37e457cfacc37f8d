/*
 * Checks the check log records that CarrierEntitlement broadcasts, decoded by checkLogs: one from
 * a check the activity runs, and one per check when a single CarrierEntitlement object checks
 * twice.
 */
package com.google.android.tetheringentitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SubscriptionManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckLogTest extends EntitlementTestBase {
    @Test
    public void activityCheckIsLoggedInWireFormat() {
        sprint("Sprint PAM", "Sprint PAM 2");
        // No receiver extra here; the test waits only for the activity to finish and then reads
        // the log.
        CarrierEntitlementActivity activity = Robolectric.buildActivity(CarrierEntitlementActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("TETHER_TYPE", 0)
                        .putExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, SUB_ID)).setup().get();
        idleUntil(activity::isFinishing);
        List<Map<Integer, Long>> logs = checkLogs();
        assertEquals(1, logs.size());
        // Carrier 2 (Sprint), start manner 1 (activity), result 5, reason 2 (PAM APNs), then the duration.
        assertEquals(List.of(1, 2, 3, 4, 5), List.copyOf(logs.get(0).keySet()));
        assertEquals(List.of(2L, 1L, 5L, 2L), List.of(logs.get(0).get(1), logs.get(0).get(2), logs.get(0).get(3), logs.get(0).get(4)));
        // Field 5 is the duration, which varies between runs, so only its sign is checked.
        assertTrue(logs.get(0).get(5) >= 0);
    }

    @Test
    public void eachCheckOfOneObjectLogsItsOwnResult() throws Exception {
        sprint("Sprint PAM");
        // One object, two checks: the second must not reuse the first one's result or fields.
        CarrierEntitlement entitlement = CarrierEntitlement.getCarrierEntitlement(app, SUB_ID, 0);
        assertEquals(5, check(entitlement, 0));
        // Deleting every APN row makes the second check fail with result 3.
        app.getContentResolver().delete(Telephony.Carriers.CONTENT_URI, null, null);
        assertEquals(3, check(entitlement, 0));
        List<Map<Integer, Long>> logs = checkLogs();
        // Records arrive in check order, each with its own result and field 4.
        assertEquals(List.of(5L, 1L), List.of(logs.get(0).get(3), logs.get(0).get(4)));
        assertEquals(List.of(3L, 0L), List.of(logs.get(1).get(3), logs.get(1).get(4)));
        // Neither start manner: the check ran from the application context.
        assertEquals(null, logs.get(1).get(2));
    }
}
