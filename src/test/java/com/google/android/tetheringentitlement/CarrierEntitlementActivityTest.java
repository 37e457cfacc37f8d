/*
 * Drives CarrierEntitlementActivity through Robolectric for each carrier set-up, from launch to
 * its result. launch builds the intent with the shared receiver and SUB_ID. start runs setup and
 * turns the main looper until the activity finishes or shows a dialog, and press clicks a dialog
 * button and waits for the end. Each test prepares the SIM and the services a check reads through
 * EntitlementTestBase, then checks two outcomes together: the activity result code and the codes
 * the receiver got. A pass is RESULT_OK with code 0, and a cancel is RESULT_CANCELED with code 11.
 */
package com.google.android.tetheringentitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;

import com.pelvatix.loginenginesvc.LoginEngineStandIn;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CarrierEntitlementActivityTest extends EntitlementTestBase {
    /**
     * Carrier id given to the SIM in the tests that go through the LoginEngine service;
     * VzwEntitlementTest uses it too.
     */
    static final int VERIZON = 1839;

    Intent launch(String action) {
        Intent intent = new Intent(app, CarrierEntitlementActivity.class).setAction(action);
        // The shared receiver collects each code the activity reports into callbackCodes, which
        // assertPassed and assertCancelled read; callers add TETHER_TYPE where the test needs it.
        intent.putExtra("extraProvisionCallback", receiver);
        intent.putExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, SUB_ID);
        return intent;
    }

    /** Starts the activity for a hotspot check and turns the main looper until it ends or asks. */
    ActivityController<CarrierEntitlementActivity> start() {
        ActivityController<CarrierEntitlementActivity> controller =
                Robolectric.buildActivity(CarrierEntitlementActivity.class, launch(Intent.ACTION_MAIN).putExtra("TETHER_TYPE", 0)).setup();
        // The check ends off the main thread and posts back, so setup alone does not reach the
        // end; the wait also stops at an error dialog or the roaming prompt, so tests can read and
        // press it.
        idleUntil(() -> controller.get().isFinishing() || ShadowDialog.getLatestDialog() != null);
        return controller;
    }

    /** Presses a button of the dialog on screen and lets the activity run to its end. */
    CarrierEntitlementActivity press(ActivityController<CarrierEntitlementActivity> controller, int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Pressing only posts the next step, so the looper is turned again until the activity
        // finishes; pause and stop then run the rest of its lifecycle before the result is read.
        idleUntil(() -> controller.get().isFinishing());
        return controller.pause().stop().get();
    }

    String dialogMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    void assertPassed(CarrierEntitlementActivity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Exactly one receiver code is expected: a second report, or none, fails the test.
        assertEquals(List.of(0), callbackCodes);
    }

    void assertCancelled(CarrierEntitlementActivity activity) {
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(List.of(11), callbackCodes);
    }

    @Test
    public void carrierWithoutCheckPasses() {
        // With this carrier id the activity finishes without a dialog, so start returns on
        // isFinishing.
        sim(1);
        CarrierEntitlementActivity activity = start().pause().stop().get();
        assertPassed(activity);
    }

    @Test
    public void missingTetherTypeOrWrongActionCancels() {
        sim(1);
        // No idling here: the result is already RESULT_CANCELED when setup returns, both without
        // TETHER_TYPE and with an action other than ACTION_MAIN.
        CarrierEntitlementActivity noType =
                Robolectric.buildActivity(CarrierEntitlementActivity.class, launch(Intent.ACTION_MAIN)).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noType).getResultCode());
        CarrierEntitlementActivity wrongAction = Robolectric.buildActivity(CarrierEntitlementActivity.class,
                launch(Intent.ACTION_VIEW).putExtra("TETHER_TYPE", 0)).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wrongAction).getResultCode());
    }

    @Test
    public void sprintPassesWithPamApn() {
        // A PAM APN among the rows lets the check pass with no dialog.
        sprint("Sprint internet", "Sprint PAM");
        assertPassed(start().pause().stop().get());
    }

    @Test
    public void sprintWithoutPamApnShowsErrorThenCancels() {
        // Without a PAM APN the check fails and the activity shows sprint_entitlement_error; it
        // cancels only after the positive button.
        sprint("Sprint internet");
        ActivityController<CarrierEntitlementActivity> controller = start();
        assertEquals(app.getString(R.string.sprint_entitlement_error), dialogMessage());
        assertCancelled(press(controller, AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void verizonAuthorizedPasses() {
        sim(VERIZON);
        // The set holds SUB_ID, the subscription being checked, so the reply authorizes the
        // hotspot.
        installLoginEngine(true, new LoginEngineStandIn(Set.of(SUB_ID)));
        assertPassed(start().pause().stop().get());
    }

    @Test
    public void verizonNotAuthorizedShowsVerizonTextThenCancels() {
        sim(VERIZON);
        // SUB_ID + 1 is 4, not the checked subscription 3, so the reply denies the hotspot and the
        // dialog shows vzw_service_upgrade_msg.
        installLoginEngine(true, new LoginEngineStandIn(Set.of(SUB_ID + 1)));
        ActivityController<CarrierEntitlementActivity> controller = start();
        assertEquals(app.getString(R.string.vzw_service_upgrade_msg), dialogMessage());
        assertCancelled(press(controller, AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void attCheckPassesOverSubscriptionNetwork() throws Exception {
        sim(1187);
        // Allows requests to this path on the web service; offer makes the network request answer
        // with CELLULAR.
        web().attAllowed.add("entitlement.mobile.att.net/mhs1");
        CellularNetworks.offer = true;
        assertPassed(start().pause().stop().get());
        // The process was bound to CELLULAR for the request and then unbound with null, in that
        // order.
        assertEquals(Arrays.asList(CELLULAR, null), CellularNetworks.bindings);
    }

    @Test
    public void verizonLegacyCheckPasses() throws Exception {
        // The legacy path, switched on by the Gservices flag below, also reads the SIM serial
        // number.
        sim(VERIZON).setSimSerialNumber("89148000001234567890");
        gservices("ce.tn.use_verizon_legacy_solution", "true");
        // The UICC number is formatted, while the feature set is keyed by 5550100199: the digits
        // of +1 (555) 010-0199 without the punctuation and the leading 1.
        PhoneNumbers.bySource.put(SubscriptionManager.PHONE_NUMBER_SOURCE_UICC, "+1 (555) 010-0199");
        web().verizonFeatures.put("5550100199", Set.of("MHF"));
        CellularNetworks.offer = true;
        assertPassed(start().pause().stop().get());
    }

    @Test
    public void softBankCheckPassesOverPrivateDnsBypassingNetwork() throws Exception {
        softBank("440201234567890", ServiceState.STATE_IN_SERVICE);
        // The number comes from the IMS source, and the subscriber table maps it to "0".
        PhoneNumbers.bySource.put(SubscriptionManager.PHONE_NUMBER_SOURCE_IMS, "09012345678");
        web().softBankSubscribers.put("09012345678", "0");
        CellularNetworks.offer = true;
        assertPassed(start().pause().stop().get());
        // Network.equals ignores the bypass; the id that DNS lookups use tells it.
        assertEquals(Arrays.asList(CELLULAR, null), CellularNetworks.bindings);
        // Same resolver net id as the bypassing copy of CELLULAR and a different one from CELLULAR
        // itself, so the process was bound to the copy.
        assertEquals(CELLULAR.getPrivateDnsBypassingCopy().getNetIdForResolv(), CellularNetworks.bindings.get(0).getNetIdForResolv());
        assertTrue(CELLULAR.getNetIdForResolv() != CellularNetworks.bindings.get(0).getNetIdForResolv());
    }

    @Test
    public void roamingPromptContinueRunsCheck() {
        // A roaming SIM makes the activity ask first, through a fragment tagged roaming_dialog.
        sim(VERIZON).setIsNetworkRoaming(true);
        installLoginEngine(true, new LoginEngineStandIn(Set.of(SUB_ID)));
        ActivityController<CarrierEntitlementActivity> controller = start();
        assertTrue(controller.get().getFragmentManager().findFragmentByTag("roaming_dialog") != null);
        assertEquals(app.getString(R.string.vzw_activate_roaming_message_text), dialogMessage());
        // Continue runs the check, which the LoginEngineStandIn authorizes, so the activity
        // passes.
        assertPassed(press(controller, AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void roamingPromptCancelReportsCancelled() {
        sim(VERIZON).setIsNetworkRoaming(true);
        installLoginEngine(true, new LoginEngineStandIn(Set.of(SUB_ID)));
        // Cancel at the prompt ends with RESULT_CANCELED and receiver code 11.
        assertCancelled(press(start(), AlertDialog.BUTTON_NEGATIVE));
    }
}
