/*
 * Decides whether a subscription may tether by asking the carrier's entitlement server, after
 * local checks on the IMSI, the phone number and the service state. carrierEntitlementCheck runs
 * those checks in order. callEntitlementCheckApi then builds the request XML through
 * SoftBankHttpObject.toXmlString and posts it with the nested SoftBankHttpPost, whose getContent
 * turns the reply stream into a SoftBankHttpObject map. The status code read from that map becomes
 * a CarrierEntitlement$Result, and getErrorText turns a result code into user-facing text.
 * Exceptions while posting are logged and turned into a null response, which the check reports as
 * result 1 with reason 0.
 */
package com.google.android.tetheringentitlement;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.ServiceState;
import android.util.Xml;

import com.google.android.carriercommon.CarrierCommonHelpers;
import com.google.android.carriercommon.HttpPostRequest;
import com.google.android.carriercommon.HttpPostRequest$Builder;
import com.google.android.carriercommon.NetworkConnection;
import com.google.android.carriercommon.TelephonyUtils;
import com.google.android.carriercommon.WebUtils;
import com.google.android.carriercommon.WebUtils$HttpPost;
import com.google.common.flogger.GoogleLogger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class checks the tethering entitlement of SoftBank subscribers.
 */
public final class SoftBankEntitlement extends CarrierEntitlement {

  /**
   * Source of the context and subscription id used by the check, and of the subscription's phone
   * numbers.
   */
  private final TelephonyUtils telephonyUtil;

  /**
   * One poster instance, reused for every request; its getContent parses the reply body.
   */
  private final SoftBankHttpPost softbankHttpPoster;

  protected SoftBankEntitlement(final Context context, final int subId) {
    // A real NetworkConnection for this subscription is handed to the base class, whereas
    // SprintEntitlement passes a no-op one.
    super(context, new NetworkConnection(context, subId));
    telephonyUtil = new TelephonyUtils(context, subId);
    softbankHttpPoster = new SoftBankHttpPost();
    logger.atConfig().log("SoftBank provisioning check");
  }

  /**
   * Steps run from cheapest to costliest: IMSI, prefix shortcut, phone number, service state, and
   * only then the HTTP request. tetherType is not read here.
   */
  @Override
  public final CarrierEntitlement$Result carrierEntitlementCheck(final int tetherType) {
    final Context context = telephonyUtil.context;
    final int subId = telephonyUtil.subId;
    // getSubscriberId can return null; that case ends the check with result 4, reason 11, the same
    // pair used below for a missing phone number.
    final String imsi = TelephonyUtils.createTelephonyManager(context, subId).getSubscriberId();
    if (imsi == null) {
      logger.atSevere().log("TelephonyUtil returned null IMSI");
      return new CarrierEntitlement$Result(4, 11);
    }
    // IMSIs with this prefix skip the number, service-state and server checks entirely and get
    // result 5, reason 0.
    if (imsi.startsWith("4402092")) {
      return new CarrierEntitlement$Result(5, 0);
    }
    // Prefer the IMS phone number and fall back to the one stored on the UICC.
    String msisdn;
    final String imsNumber = telephonyUtil.getPhoneNumber(3);
    if (imsNumber != null && !imsNumber.isEmpty()) {
      TelephonyUtils.logger.atFine().log("IMS phone number: %s", imsNumber);
      // formatNumber groups the digits by the rules for region JP and returns null when it cannot
      // format the number; that null is not retried with the UICC number and ends at the msisdn
      // check below.
      msisdn = PhoneNumberUtils.formatNumber(imsNumber, "JP");
    } else {
      final String uiccNumber = telephonyUtil.getPhoneNumber(1);
      if (uiccNumber != null && !uiccNumber.isEmpty()) {
        TelephonyUtils.logger.atFine().log("UICC phone number: %s", uiccNumber);
        msisdn = PhoneNumberUtils.formatNumber(uiccNumber, "JP");
      } else {
        msisdn = null;
      }
    }
    if (msisdn == null) {
      logger.atSevere().log("TelephonyUtil returned null Msisdn");
      return new CarrierEntitlement$Result(4, 11);
    }
    // Only STATE_OUT_OF_SERVICE is rejected here, with result 1, reason 12; other states such as
    // emergency-only go on to the request.
    if (TelephonyUtils.createTelephonyManager(context, subId).getServiceState().getState()
        == ServiceState.STATE_OUT_OF_SERVICE) {
      logger.atSevere().log("Service state is out of service");
      return new CarrierEntitlement$Result(1, 12);
    }
    logger.atConfig().log("SoftBank entitlement request start");
    // Null when posting threw or the reply could not be read, and reported as result 1, reason 0.
    final SoftBankHttpObject response = callEntitlementCheckApi(msisdn);
    if (response == null) {
      return new CarrierEntitlement$Result(1, 0);
    }
    if (CarrierCommonHelpers.isPiiDataDebugable()) {
      logger.atConfig().log("Response XML content : \n%s", SoftBankHttpObject.toXmlString(msisdn));
    }
    // A missing or non-numeric status code is a reply that cannot be read: result 4, reason
    // Integer.MAX_VALUE, as for the Verizon reply.
    final int statusCode;
    try {
      // For a reply holding <statuscode>1002</statuscode> this yields 1002, and the switch below
      // returns result 3, reason 1002.
      statusCode = Integer.parseInt(response.getPropertySafelyAsString("statuscode"));
    } catch (NumberFormatException e) {
      return new CarrierEntitlement$Result(4, Integer.MAX_VALUE);
    }
    // Only logged; an absent description logs as an empty string.
    final String message = response.getPropertySafelyAsString("description");
    logger.atInfo().log("SoftBank entitlement response: status %d, message %s", statusCode, message);

    CarrierEntitlement$Result resultToReturn;
    // The raw status code becomes the reason in every branch; a code outside the listed ones, e.g.
    // 2000, gives result 4, reason 2000.
    switch (statusCode) {
      case 0:
        resultToReturn = new CarrierEntitlement$Result(5, statusCode);
        break;
      case 5000:
        resultToReturn = new CarrierEntitlement$Result(1, statusCode);
        break;
      case 1000:
        resultToReturn = new CarrierEntitlement$Result(2, statusCode);
        break;
      case 1001:
      case 1002:
      case 1003:
      case 1004:
        resultToReturn = new CarrierEntitlement$Result(3, statusCode);
        break;
      default:
        resultToReturn = new CarrierEntitlement$Result(4, statusCode);
    }
    return resultToReturn;
  }

  /**
   * Builds the request XML for the formatted number, posts it and returns the parsed reply. Any
   * exception from building, posting or the cast is logged and turned into null, so the caller
   * only has to handle a null result.
   */
  private SoftBankHttpObject callEntitlementCheckApi(final String msisdn) {
    final String request = SoftBankHttpObject.toXmlString(msisdn);
    if (CarrierCommonHelpers.isPiiDataDebugable()) {
      logger.atConfig().log("Request XML content for %s : \n%s", msisdn, request);
    }
    try {
      HttpPostRequest$Builder builder = new HttpPostRequest$Builder();
      builder.postUrl = "https://entitlement.l.softbank.ne.jp/SUB/SubscriberAuthenticationRequest";
      builder.addRequestProperty("Method", "POST");
      builder.addRequestProperty("Host", "entitlement.l.softbank.ne.jp");
      builder.setRequest(request);
      HttpPostRequest postRequest = builder.build();
      // doHttpPost's result is cast to SoftBankHttpObject; a value of another type would raise
      // ClassCastException and land in the catch below.
      return (SoftBankHttpObject) softbankHttpPoster.doHttpPost(postRequest);
    } catch (Exception e) {
      logger.atSevere().withCause(e).log("ServiceCall Exception");
      return null;
    }
  }

  @Override
  public final int getCarrier() {
    // Carrier identifier reported to callers; the APN-based check returns 2.
    return 4;
  }

  /**
   * Returns error string specific to Softbank.
   * @param errorString the entitlement result code
   * @return appropriate error string.
   */
  @Override
  public final String getErrorText(final int errorString) {
    // Result 1 maps to the shared network-error text and result 2 to the upgrade message; every
    // other code, including 3 and 4 from the status mapping, falls through to the generic text.
    switch (errorString) {
      case 1:
        return getNetworkErrorText();
      case 2:
        return context.getString(R.string.softbank_service_upgrade_msg);
    }
    return getGenericErrorText();
  }

  /** Class used to make HTTP Post request to SoftBank. */
  static final class SoftBankHttpPost extends WebUtils$HttpPost {

    public SoftBankHttpPost() {}

    @Override
    public final Object getContent(final HttpURLConnection connection) throws Exception {
      // Delegates to parseContent, so the reply body reaches the caller as a SoftBankHttpObject or
      // null.
      return parseContent(connection);
    }

    private static SoftBankHttpObject parseContent(final HttpURLConnection connection) {
      // getInputStream throws IOException for HTTP error statuses, which sends control to the
      // branch that logs the error stream instead. Try-with-resources closes the stream on every
      // path.
      try (InputStream inputStream = new BufferedInputStream(connection.getInputStream())) {
        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, null);
        // createForResponse catches its own parse errors, so the XmlPullParserException branch
        // below can only be reached from setInput.
        return SoftBankHttpObject.createForResponse(parser);
      } catch (IOException e) {
        logger.atSevere().withCause(e).log(
            "HTTP response indicated error");
        final InputStream error = new BufferedInputStream(connection.getErrorStream());
        logger.atSevere().log("%s", WebUtils.inputStreamToString(error));
      } catch (XmlPullParserException e) {
        logger.atSevere().withCause(e).log("SoftBank response XML parsing failure");
      }
      // Both failure branches fall through to here, so the caller sees null.
      return null;
    }
  }

  /**
   * Shared by the outer class and the static nested poster.
   */
  public static final GoogleLogger logger = GoogleLogger.forEnclosingClass();
}
