package com.google.android.tetheringentitlement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SubscriptionManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CarrierEntitlementActivityTest extends EntitlementTestBase {
    Intent launch(String action) {
        Intent intent = new Intent(app, CarrierEntitlementActivity.class).setAction(action);
        intent.putExtra("extraProvisionCallback", receiver);
        intent.putExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, SUB_ID);
        return intent;
    }

    /** Runs the activity to its end: created, resumed, then stopped. */
    ActivityController<CarrierEntitlementActivity> run(Intent intent) {
        return Robolectric.buildActivity(CarrierEntitlementActivity.class, intent).setup().pause().stop();
    }

    @Test
    public void carrierWithoutCheckPasses() {
        sim(1);
        CarrierEntitlementActivity activity = run(launch(Intent.ACTION_MAIN).putExtra("TETHER_TYPE", 0)).get();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(List.of(0), callbackCodes);
    }

    @Test
    public void missingTetherTypeOrWrongActionCancels() {
        sim(1);
        CarrierEntitlementActivity noType = run(launch(Intent.ACTION_MAIN)).get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noType).getResultCode());
        CarrierEntitlementActivity wrongAction = run(launch(Intent.ACTION_VIEW).putExtra("TETHER_TYPE", 0)).get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wrongAction).getResultCode());
        assertEquals(List.of(), callbackCodes);
    }
}
