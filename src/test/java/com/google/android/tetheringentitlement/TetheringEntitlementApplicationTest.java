/*
 * Checks what starting the application sets up: GservicesValue reads through the application's
 * content resolver, and Flogger output reaches the Android log at its level under Tethering_ plus
 * the short class name.
 */
package com.google.android.tetheringentitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.Log;

import com.google.android.gsf.GservicesValue;
import com.google.common.flogger.GoogleLogger;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TetheringEntitlementApplicationTest extends EntitlementTestBase {
    @Test
    public void startHandsOnResolverAndLogsUnderTetheringTag() {
        assertSame(app.getContentResolver(), GservicesValue.sContentResolver);
        // The class name Probe gives the tag Tethering_Probe; the message is formatted to probe 7
        // and logged at INFO.
        GoogleLogger.forInjectedClassName("com/google/android/tetheringentitlement/Probe").atInfo().log("probe %d", 7);
        List<String> lines = ShadowLog.getLogsForTag("Tethering_Probe").stream()
                .map(item -> item.type + ":" + item.msg).collect(Collectors.toList());
        assertEquals(List.of(Log.INFO + ":probe 7"), lines);
    }
}
