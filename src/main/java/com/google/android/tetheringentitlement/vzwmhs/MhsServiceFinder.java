/*
 * Holds the shared flogger logger used when the service package is not found.
 */
package com.google.android.tetheringentitlement.vzwmhs;

import com.google.common.flogger.GoogleLogger;

public final class MhsServiceFinder {
    public static final GoogleLogger logger = GoogleLogger.forInjectedClassName("com/google/android/tetheringentitlement/vzwmhs/MhsServiceFinder");
}
