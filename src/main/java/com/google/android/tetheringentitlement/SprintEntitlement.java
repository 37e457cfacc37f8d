/*
 * Decides tethering entitlement locally by counting the APN entries for the SIM's operator whose
 * name contains pam; no request is sent, and the base class is given a no-op network connection. A
 * positive count gives result 5 and any other count result 3, with the count as the reason. Every
 * error code shows the same message.
 */
package com.google.android.tetheringentitlement;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import com.google.android.carriercommon.TelephonyUtils;
import com.google.common.flogger.GoogleLogger;

/**
 * This class determines if tethering is allowed for a Sprint subscriber by checking the APN
 */
public final class SprintEntitlement extends CarrierEntitlement {

  /**
   * Subscription whose SIM operator is looked up on each check.
   */
  private final int subId;

  protected SprintEntitlement(final Context context, final int subId) {
    super(context, new CarrierEntitlement$NoOpNetworkConnection(context, subId));
    this.subId = subId;
    logger.atConfig().log("Sprint entitlement check");
  }

  @Override
  public final CarrierEntitlement$Result carrierEntitlementCheck(final int tetherType) {
    int pamApnCounts = getPamApnCounts();
    // The count doubles as the reason: it is -1 when there is no operator or no query result, and
    // 0 when no entry matches, and both give result 3.
    int result = pamApnCounts > 0 ? 5 : 3;
    return new CarrierEntitlement$Result(result, pamApnCounts);
  }

  @Override
  public final int getCarrier() {
    return 2;
  }

  @Override
  public final String getErrorText(final int errorCode) {
    return context.getString(R.string.sprint_entitlement_error);
  }

  /**
   * @return the number of PAM apns which are able to be added to managed network by tethering.
   */
  private int getPamApnCounts() {
    // Stays -1 when there is no SIM operator or the query returns no cursor.
    int numberApn = -1;
    String operator = TelephonyUtils.createTelephonyManager(context, subId).getSimOperator();
    if (operator != null) {
      // %% escapes a literal %, so the selection reads numeric=? AND name LIKE '%pam%', matching
      // pam anywhere in the APN name for the bound operator numeric.
      String selectFormat = "%s=? AND %s LIKE '%%pam%%'";
      String selection = String.format(selectFormat,
          Telephony.Carriers.NUMERIC, Telephony.Carriers.NAME);
      // These columns are requested, but only the row count is read.
      String[] projection = new String[]{
          Telephony.Carriers.NAME,
          Telephony.Carriers.APN,
          Telephony.Carriers.TYPE
      };
      Cursor cursor = context.getContentResolver().
          query(Telephony.Carriers.CONTENT_URI, projection, selection, new String[]{operator}, null);
      if (cursor != null) {
        try {
          numberApn = cursor.getCount();
          logger.atConfig().log("Number of PAM apns: %d", numberApn);
        } finally {
          // Closed in finally, so the cursor is released even if getCount or logging throws.
          cursor.close();
        }
      }
    }
    return numberApn;
  }

  private static final GoogleLogger logger = GoogleLogger.forEnclosingClass();
}
