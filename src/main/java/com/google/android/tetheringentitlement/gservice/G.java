/*
 * Declares a single Gservices-backed boolean setting whose default is false.
 */
package com.google.android.tetheringentitlement.gservice;

import com.google.android.gsf.GservicesValue;

public final class G {
  public static final GservicesValue useVerizonLegacySolution =
      new GservicesValue(false);
}
