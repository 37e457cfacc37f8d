/*
 * Robolectric tests of the web-based checks that CarrierEntitlement.getCarrierEntitlement picks by
 * carrier ID and tether type. Each test sets SIM state, Gservices flags and the fake web service's
 * tables through the base class. It then compares check's integer code or getErrorText's string.
 * Static state such as CellularNetworks.offer and PhoneNumbers.bySource carries over from one
 * check to the next within a test.
 */
package com.google.android.tetheringentitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Network;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the checks that go over the subscription's network to a carrier's web service. */
@RunWith(RobolectricTestRunner.class)
public class WebEntitlementTest extends EntitlementTestBase {
    /**
     * The SIM is set before the call because getCarrierEntitlement reads it to choose the
     * subclass, so each call here asks for the entitlement again.
     */
    CarrierEntitlement entitlement(int carrierId, int tetherType) {
        sim(carrierId);
        return CarrierEntitlement.getCarrierEntitlement(app, SUB_ID, tetherType);
    }

    @Test
    public void attAnswersAndHosts() throws Exception {
        // With networks offered and both hosts allowed, carrier 1187 gets 5 for tether type 0 and
        // 2 for type 1, and carrier 2504 the reverse. After close, 1187's type-0 check falls to 1,
        // the code that maps to att_generic_network_error.
        CellularNetworks.offer = true;
        web().attAllowed.add("entitlement.mobile.att.net/mhs1");
        web().attAllowed.add("ases-pr.mobilecore.lla.com/teth");
        CarrierEntitlement att = entitlement(1187, 0);
        assertEquals(5, check(att, 0));
        assertEquals(2, check(att, 1));
        CarrierEntitlement lla = entitlement(2504, 0);
        assertEquals(2, check(lla, 0));
        assertEquals(5, check(lla, 1));
        web().close();
        assertEquals(1, check(att, 0));
    }

    @Test
    public void noNetworkWithinFiveSecondsIsNetworkFailure() throws Exception {
        // offer is not set to true here, so the check gives 1 even though the host is allowed.
        web().attAllowed.add("entitlement.mobile.att.net/mhs1");
        assertEquals(1, check(entitlement(1187, 0), 0));
        // Never bound; tear-down only releases.
        assertEquals(Arrays.asList((Network) null), CellularNetworks.bindings);
    }

    @Test
    public void attErrorTextsByCarrier() {
        // Code 2 texts vary with the carrier ID and the tether type, and type 1 picks the USB
        // wording. Code 4 falls back to generic_error.
        assertEquals(app.getString(R.string.att_service_upgrade_msg), entitlement(1187, 0).getErrorText(2));
        assertEquals(app.getString(R.string.att_service_upgrade_msg_for_usb_tethering), entitlement(1187, 1).getErrorText(2));
        assertEquals(app.getString(R.string.att_generic_network_error), entitlement(1187, 0).getErrorText(1));
        assertEquals(app.getString(R.string.generic_error), entitlement(1187, 0).getErrorText(4));
        assertEquals(app.getString(R.string.generic_mno_mvno_att_service_upgrade_msg), entitlement(2028, 0).getErrorText(2));
        assertEquals(app.getString(R.string.cricket_att_service_upgrade_msg), entitlement(1779, 0).getErrorText(2));
        assertEquals(app.getString(R.string.cricket_att_generic_network_error), entitlement(1779, 0).getErrorText(1));
        assertEquals(app.getString(R.string.firstnet_att_service_upgrade_msg), entitlement(2119, 0).getErrorText(2));
        // A SIM-specific ID of 10000 on carrier 1187 switches both wordings to the tracfone texts.
        sim(1187).setSimSpecificCarrierId(10000);
        assertEquals(app.getString(R.string.tracfone_service_upgrade_msg),
                CarrierEntitlement.getCarrierEntitlement(app, SUB_ID, 0).getErrorText(2));
        assertEquals(app.getString(R.string.tracfone_service_upgrade_msg_for_usb_tethering),
                CarrierEntitlement.getCarrierEntitlement(app, SUB_ID, 1).getErrorText(2));
    }

    @Test
    public void gservicesFlagChoosesVerizonCheck() {
        // Each getCarrierEntitlement call reads the flag again: "true" gives VzwEntitlementLegacy,
        // and "false" returns to VzwEntitlement.
        assertTrue(entitlement(CarrierEntitlementActivityTest.VERIZON, 0) instanceof VzwEntitlement);
        gservices("ce.tn.use_verizon_legacy_solution", "true");
        assertTrue(entitlement(CarrierEntitlementActivityTest.VERIZON, 0) instanceof VzwEntitlementLegacy);
        gservices("ce.tn.use_verizon_legacy_solution", "false");
        assertTrue(entitlement(CarrierEntitlementActivityTest.VERIZON, 0) instanceof VzwEntitlement);
    }

    @Test
    public void verizonLegacyStatusesAndNumbers() throws Exception {
        CellularNetworks.offer = true;
        gservices("ce.tn.use_verizon_legacy_solution", "true");
        web().verizonFeatures.put("5550100199", Set.of("MHF"));
        web().verizonFeatures.put("5550100200", Set.of());
        CarrierEntitlement legacy = entitlement(CarrierEntitlementActivityTest.VERIZON, 0);
        // 15550100199 is matched as 5550100199, so its leading 1 is dropped and the result is 5.
        // 555-010-0200 loses its dashes and matches the number with no features, which gives 2.
        PhoneNumbers.bySource.put(SubscriptionManager.PHONE_NUMBER_SOURCE_UICC, "15550100199");
        assertEquals(5, check(legacy, 0));
        PhoneNumbers.bySource.put(SubscriptionManager.PHONE_NUMBER_SOURCE_UICC, "555-010-0200");
        assertEquals(2, check(legacy, 0));
        // Any other length is sent as an empty number, which the service answers without a Status.
        PhoneNumbers.bySource.put(SubscriptionManager.PHONE_NUMBER_SOURCE_UICC, "25550100199");
        assertEquals(4, check(legacy, 0));
        assertEquals(app.getString(R.string.vzw_service_upgrade_msg), legacy.getErrorText(2));
    }

    @Test
    public void softBankSteps() throws Exception {
        CellularNetworks.offer = true;
        // In order, the four numbered results give 5, 1, 3 and 4, and the non-numeric "busy" also
        // gives 4.
        web().softBankSubscribers.put("09011112222", "0");
        web().softBankSubscribers.put("09055556666", "5000");
        web().softBankSubscribers.put("09077778888", "1002");
        web().softBankSubscribers.put("09099990000", "9999");
        web().softBankSubscribers.put("09012121212", "busy");
        softBank("440209200000001", ServiceState.STATE_IN_SERVICE);
        CarrierEntitlement softBank = CarrierEntitlement.getCarrierEntitlement(app, SUB_ID, 0);
        assertEquals(5, check(softBank, 0));
        softBank("440201234567890", ServiceState.STATE_IN_SERVICE);
        assertEquals(4, check(softBank, 0));
        // An unknown UICC number gives 2. Adding a known IMS number then gives 5, so the IMS
        // number wins when both are set.
        PhoneNumbers.bySource.put(SubscriptionManager.PHONE_NUMBER_SOURCE_UICC, "09033334444");
        assertEquals(2, check(softBank, 0));
        PhoneNumbers.bySource.put(SubscriptionManager.PHONE_NUMBER_SOURCE_IMS, "09011112222");
        assertEquals(5, check(softBank, 0));
        for (String[] numberAndResult : new String[][] {{"09055556666", "1"}, {"09077778888", "3"}, {"09099990000", "4"}, {"09012121212", "4"}}) {
            PhoneNumbers.bySource.put(SubscriptionManager.PHONE_NUMBER_SOURCE_IMS, numberAndResult[0]);
            assertEquals(Integer.parseInt(numberAndResult[1]), check(softBank, 0));
        }
        // Out of service, the check gives 1 although the last IMS number maps to "busy".
        softBank("440201234567890", ServiceState.STATE_OUT_OF_SERVICE);
        assertEquals(1, check(softBank, 0));
        assertEquals(app.getString(R.string.softbank_service_upgrade_msg), softBank.getErrorText(2));
    }
}
