/*
 * Runs a SOAP entitlement check: carrierEntitlementCheck builds a hasFeature request from the
 * line's phone number and the last six characters of the SIM serial, posts it through
 * VzwEntitlementLegacy$SoapHttpPost and maps the returned Status to a result. A missing response
 * gives status 1, Status 1 gives 5, Status -3 gives 2 and any other Status gives 4. Any exception
 * in building or parsing gives status 4 with code Integer.MAX_VALUE. getErrorText turns those
 * codes into user text.
 */
package com.google.android.tetheringentitlement;

import android.content.Context;

import com.google.android.carriercommon.CarrierCommonHelpers;
import com.google.android.carriercommon.HttpPostRequest$Builder;
import com.google.android.carriercommon.NetworkConnection;
import com.google.android.carriercommon.TelephonyUtils;
import com.google.common.flogger.GoogleLogger;

public final class VzwEntitlementLegacy extends CarrierEntitlement {
  public static final GoogleLogger logger =
      GoogleLogger.forInjectedClassName("com/google/android/tetheringentitlement/VzwEntitlementLegacy");
  private final int carrierId;
  private final TelephonyUtils telephonyUtil;

  private final VzwEntitlementLegacy$SoapHttpPost soapHttpPoster;

  /**
   * Returns the same carrier code that VzwEntitlement returns.
   */
  public final int getCarrier() {
    return 3;
  }

  @Override
  public final CarrierEntitlement$Result carrierEntitlementCheck(int tetherType) {
    try {
      SoapObject req =
          new SoapObject(
              "https://quickaccess.verizonwireless.com/ws/device/service", "hasFeature");
      String phoneNumber = telephonyUtil.getPhoneNumber(1);
      // Strips every non-digit, so a null number becomes an empty string and "+1 555-123-4567"
      // becomes "15551234567".
      String mdn = phoneNumber == null ? "" : phoneNumber.replaceAll("\\D", "");
      // The MDN has 10 digits; an 11-digit number may carry the leading country code 1.
      if (mdn.length() != 10) {
        // For example 15551234567 becomes 5551234567, while a 9- or 12-digit value, or 11 digits
        // not starting with 1, is logged and sent as an empty string.
        if (mdn.length() == 11 && mdn.charAt(0) == '1') {
          mdn = mdn.substring(1);
        } else {
          TelephonyUtils.logger.atSevere()
              .withInjectedLogSite(
                  "com/google/android/carriercommon/TelephonyUtils",
                  "getMdn",
                  199,
                  "TelephonyUtils.java")
              .log("Abnormal SubscriptionManager.getPhoneNumber return: %s", phoneNumber);
          mdn = "";
        }
      }
      // The property is added even when empty, so every request carries mobileNumber.
      req.addProperty("mobileNumber", mdn);

      String simSerialNumber =
          TelephonyUtils.createTelephonyManager(telephonyUtil.context, telephonyUtil.subId)
              .getSimSerialNumber();
      // A serial shorter than six characters, or none at all, leaves only the fixed prefix in
      // partialICCID.
      String iccidLast6Digit =
          simSerialNumber != null && simSerialNumber.length() >= 6
              ? simSerialNumber.substring(simSerialNumber.length() - 6)
              : "";
      req.addProperty("partialICCID", "6wN6Oh" + iccidLast6Digit);
      req.addProperty("featureCode", "MHF");

      logger.atConfig()
          .withInjectedLogSite(
              "com/google/android/tetheringentitlement/VzwEntitlementLegacy",
              "carrierEntitlementCheck",
              93,
              "VzwEntitlementLegacy.java")
          .log("Verizon entitlement request start");
      // Serialized once so the logged text and the posted body are the same string.
      String requestStr = req.toXmlString();
      SoapObject resp = null;
      try {
        // The request XML holds the phone number and partial serial, so it is logged only when
        // isPiiDataDebugable allows.
        if (CarrierCommonHelpers.isPiiDataDebugable()) {
          logger.atConfig()
              .withInjectedLogSite(
                  "com/google/android/tetheringentitlement/VzwEntitlementLegacy",
                  "callEntitlementCheckApi",
                  152,
                  "VzwEntitlementLegacy.java")
              .log("Request XML content : \n%s", requestStr);
        }
        HttpPostRequest$Builder postRequestBuilder = new HttpPostRequest$Builder();
        postRequestBuilder.postUrl =
            "https://quickaccess.verizonwireless.com/ws/device/service?WSDL";
        postRequestBuilder.addRequestProperty("content-type", "application/soap+xml");
        postRequestBuilder.setRequest(requestStr);
        // Any failure in building or sending the post is caught below and becomes a null response
        // rather than reaching the outer catch.
        Object soapResponse = soapHttpPoster.doHttpPost(postRequestBuilder.build());
        resp = (SoapObject) soapResponse;
      } catch (Exception e) {
        logger.atSevere().withCause(e)
            .withInjectedLogSite(
                "com/google/android/tetheringentitlement/VzwEntitlementLegacy",
                "callEntitlementCheckApi",
                162,
                "VzwEntitlementLegacy.java")
            .log("ServiceCall Exception");
        resp = null;
      }

      // Result 1 maps to the network error text in getErrorText.
      if (resp == null) {
        return new CarrierEntitlement$Result(1, 0);
      }

      if (CarrierCommonHelpers.isPiiDataDebugable()) {
        logger.atConfig()
            .withInjectedLogSite(
                "com/google/android/tetheringentitlement/VzwEntitlementLegacy",
                "carrierEntitlementCheck",
                101,
                "VzwEntitlementLegacy.java")
            .log("Response XML content : \n%s", resp.toXmlString());
      }

      // A non-numeric Status makes parseInt throw NumberFormatException, which the outer catch
      // turns into status 4 with code Integer.MAX_VALUE.
      int responseCode = Integer.parseInt(resp.getPropertySafelyAsString("Status"));
      String responseMsg = resp.getPropertySafelyAsString("Message");
      logger.atInfo()
          .withInjectedLogSite(
              "com/google/android/tetheringentitlement/VzwEntitlementLegacy",
              "carrierEntitlementCheck",
              107,
              "VzwEntitlementLegacy.java")
          .log("VZW entitlement response: status %d, message %s", responseCode, responseMsg);
      int entitlementStatus;
      // Status 1 becomes entitlement status 5 and -3 becomes 2, every other status becomes 4, and
      // the raw Status is kept as the result code.
      if (responseCode == 1) {
        entitlementStatus = 5;
      } else if (responseCode == -3) {
        responseCode = -3;
        entitlementStatus = 2;
      } else {
        entitlementStatus = 4;
      }

      return new CarrierEntitlement$Result(entitlementStatus, responseCode);
    } catch (Exception e) {
      logger.atSevere().withCause(e)
          .withInjectedLogSite(
              "com/google/android/tetheringentitlement/VzwEntitlementLegacy",
              "carrierEntitlementCheck",
              118,
              "VzwEntitlementLegacy.java")
          .log("VZW entitlement response parsing failure");
    }

    // Reached only through the outer catch, since every path in the try returns.
    return new CarrierEntitlement$Result(4, Integer.MAX_VALUE);
  }

  /**
   * Result 1 gives network text and result 2 the upgrade text, tracfone for MVNO-overwrite
   * carriers. All else is generic.
   */
  public final String getErrorText(int checkResult) {
    String result;
    if (TelephonyUtils.isMvnoNeedErrorTextOverwrite(carrierId)) {
      switch (checkResult) {
        case 1:
          result = getNetworkErrorText();
          break;
        case 2:
          result = context.getString(R.string.tracfone_service_upgrade_msg);
          break;
        default:
          result = getGenericErrorText();
          break;
      }
    } else {
      switch (checkResult) {
        case 1:
          result = getNetworkErrorText();
          break;
        case 2:
          result = context.getString(R.string.vzw_service_upgrade_msg);
          break;
        default:
          result = getGenericErrorText();
          break;
      }
    }
    return result;
  }

  protected VzwEntitlementLegacy(Context context, int subId, int carrierId) {
    // Each instance gets its own TelephonyUtils and SOAP poster bound to subId, while carrierId is
    // used only to choose error text.
    super(context, new NetworkConnection(context, subId));
    this.telephonyUtil = new TelephonyUtils(context, subId);
    this.soapHttpPoster = new VzwEntitlementLegacy$SoapHttpPost();
    this.carrierId = carrierId;
    logger.atConfig()
        .withInjectedLogSite(
            "com/google/android/tetheringentitlement/VzwEntitlementLegacy",
            "<init>",
            77,
            "VzwEntitlementLegacy.java")
        .log("Verizon provisioning check");
  }
}
