/*
 * Tests the LoginEngine check of CarrierEntitlement against the answers of a bound service,
 * through the result code and the error lines it logs. A missing or disabled service and faulty
 * replies give 4, and a bind or answer that times out gives 1. errors keeps only the lines
 * starting with Entitlement error code under the Tethering_VzwEntitlement tag. checkWithClock
 * moves the main looper clock so the check's timeouts come due, and errorTextsByCarrier checks the
 * texts shown for result codes.
 */
package com.google.android.tetheringentitlement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.os.Parcel;

import com.pelvatix.loginenginesvc.LoginEngineStandIn;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VzwEntitlementTest extends EntitlementTestBase {
    /** A LoginEngine whose reply to every request is the given one. */
    static LoginEngineStandIn replying(String reply) {
        // Authorizes no subscription, but the reply ignores the request and is always the given
        // JSON.
        return new LoginEngineStandIn(Set.of()) {
            @Override
            protected JSONObject answer(JSONObject request) throws JSONException {
                return new JSONObject(reply);
            }
        };
    }

    CarrierEntitlement verizon() {
        // SIM with the VERIZON carrier id, checked for tether type 0.
        sim(CarrierEntitlementActivityTest.VERIZON);
        return CarrierEntitlement.getCarrierEntitlement(app, SUB_ID, 0);
    }

    List<String> errors() {
        return ShadowLog.getLogsForTag("Tethering_VzwEntitlement").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("Entitlement error code")).collect(Collectors.toList());
    }

    @Test
    public void missingOrDisabledServiceFails() throws Exception {
        CarrierEntitlement entitlement = verizon();
        // No LoginEngine package is installed yet; a disabled service then fails the same way,
        // with error 100 logged each time.
        assertEquals(4, check(entitlement, 0));
        installLoginEngine(false, new LoginEngineStandIn(Set.of(SUB_ID)));
        assertEquals(4, check(entitlement, 0));
        assertEquals(List.of("Entitlement error code : 100; Service is not found.",
                "Entitlement error code : 100; Service is not found."), errors());
    }

    @Test
    public void faultyRepliesFail() throws Exception {
        CarrierEntitlement entitlement = verizon();
        // Three replies, each failing differently: no result-code, result-code 7 with a message,
        // and result 0 without the hotspot flag; each is logged with its own code.
        installLoginEngine(true, replying("{\"mobile-hotspot-authorized\":true}"));
        assertEquals(4, check(entitlement, 0));
        installLoginEngine(true, replying("{\"result-code\":7,\"message\":\"Account locked\"}"));
        assertEquals(4, check(entitlement, 0));
        installLoginEngine(true, replying("{\"result-code\":0}"));
        assertEquals(4, check(entitlement, 0));
        assertEquals(List.of(
                "Entitlement error code : 100; Error processing response: Missing response parameter: 'result-code'",
                "Entitlement error code : 7; Account locked",
                "Entitlement error code : 100; Missing mobile hotspot status"), errors());
    }

    @Test
    public void bindOrAnswerTimeOutIsNetworkFailure() throws Exception {
        CarrierEntitlement entitlement = verizon();
        installLoginEngine(true, new LoginEngineStandIn(Set.of(SUB_ID)));
        // The component cannot be bound, so the check ends as a network failure and no connection
        // is left bound.
        shadowOf(app).declareComponentUnbindable(
                new ComponentName("com.pelvatix.mips.services", "com.pelvatix.loginenginesvc.LoginEngineService"));
        assertEquals(1, checkWithClock(entitlement));
        assertEquals(List.of(), shadowOf(app).getBoundServiceConnections());
        // This binder answers every call with no exception and never calls back, so the check
        // waits out its timeout and returns 1 without an error line.
        installLoginEngine(true, new LoginEngineStandIn(Set.of(SUB_ID)) {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                return true;
            }
        });
        assertEquals(1, checkWithClock(entitlement));
        assertEquals(List.of(), errors());
    }

    /** As check, but with the main looper's clock running a second per turn. */
    static int checkWithClock(CarrierEntitlement entitlement) throws Exception {
        FutureTask<Integer> task = new FutureTask<>(() -> entitlement.doEntitlementCheck(0));
        new Thread(task).start();
        // Each turn sleeps 20 ms so the check thread can reach its wait, then moves the looper
        // clock one second so delayed timeouts come due; thirty turns cover thirty seconds.
        for (int second = 0; second < 30 && !task.isDone(); second++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return task.get();
    }

    @Test
    public void errorTextsByCarrier() {
        CarrierEntitlement verizon = verizon();
        // Codes 2, 1 and 4 give the upgrade, network and generic texts.
        assertEquals(app.getString(R.string.vzw_service_upgrade_msg), verizon.getErrorText(2));
        assertEquals(app.getString(R.string.generic_network_error), verizon.getErrorText(1));
        assertEquals(app.getString(R.string.generic_error), verizon.getErrorText(4));
        // With this specific carrier id only the text for code 2 changes, to
        // tracfone_tethering_not_provisioned; code 1 keeps the network text.
        sim(CarrierEntitlementActivityTest.VERIZON).setSimSpecificCarrierId(10008);
        CarrierEntitlement tracfone = CarrierEntitlement.getCarrierEntitlement(app, SUB_ID, 0);
        assertEquals(app.getString(R.string.tracfone_tethering_not_provisioned), tracfone.getErrorText(2));
        assertEquals(app.getString(R.string.generic_network_error), tracfone.getErrorText(1));
    }
}
