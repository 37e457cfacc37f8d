/*
 * Reads an HTTP connection's response body as XML and builds a SoftBankHttpObject from it, with
 * getContent handing the connection to the static parseContent. When reading fails it logs the
 * server's error body, and when parsing fails it logs the cause; both paths return null.
 */
package com.google.android.tetheringentitlement;

import android.util.Xml;

import com.google.android.carriercommon.WebUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Parses the response of the SoftBank HTTP post request. */
final class SoftBankEntitlement$SoftBankHttpPost extends WebUtils.HttpPost {
  public SoftBankEntitlement$SoftBankHttpPost() {}

  public static SoftBankHttpObject parseContent(HttpURLConnection connection) throws Exception {
    try {
      try (InputStream stream = new BufferedInputStream(connection.getInputStream())) {
        XmlPullParser pullParser = Xml.newPullParser();
        // A null encoding lets the pull parser work out the encoding from the XML itself.
        pullParser.setInput(stream, null);
        return SoftBankHttpObject.createForResponse(pullParser);
      }
    } catch (IOException e) {
      SoftBankEntitlement.logger.atSevere().withCause(e).log("HTTP response indicated error");
      // After getInputStream throws, the response body is read through the error stream instead.
      BufferedInputStream stream = new BufferedInputStream(connection.getErrorStream());
      SoftBankEntitlement.logger.atSevere().log("%s", WebUtils.inputStreamToString(stream));
    } catch (XmlPullParserException e) {
      SoftBankEntitlement.logger.atSevere().withCause(e).log("SoftBank response XML parsing failure");
    }
    // Reached only after one of the two caught failures.
    return null;
  }

  @Override
  public final Object getContent(HttpURLConnection connection) throws Exception {
    return parseContent(connection);
  }
}
