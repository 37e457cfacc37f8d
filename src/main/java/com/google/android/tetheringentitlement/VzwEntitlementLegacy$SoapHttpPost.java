/*
 * Reads an HTTP response as a SOAP document: on success the body stream is fed to an XmlPullParser
 * and wrapped in a SoapObject. When reading fails with IOException the error stream is logged
 * instead, and any other failure is logged as an XML parsing failure. In both failure cases
 * getContent returns null.
 */
package com.google.android.tetheringentitlement;

import android.util.Xml;

import com.google.android.carriercommon.WebUtils;
import com.google.android.carriercommon.WebUtils$HttpPost;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParser;

public final class VzwEntitlementLegacy$SoapHttpPost extends WebUtils$HttpPost {
    @Override
    public final Object getContent(HttpURLConnection httpcon) throws Exception {
        try {
            // try-with-resources closes the body stream once the SoapObject has been built.
            try (InputStream is = new BufferedInputStream(httpcon.getInputStream())) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(is, null);
                return new SoapObject(parser);
            }
        } catch (IOException e) {
            VzwEntitlementLegacy.logger.atSevere().withCause(e)
                    .withInjectedLogSite("com/google/android/tetheringentitlement/VzwEntitlementLegacy$Soap",
                    "getContent", 176, "VzwEntitlementLegacy.java").log("HTTP response indicated error");
            // Reached only on IOException; the error stream is read just for logging.
            InputStream es = new BufferedInputStream(httpcon.getErrorStream());
            VzwEntitlementLegacy.logger.atSevere()
                    .withInjectedLogSite("com/google/android/tetheringentitlement/VzwEntitlementLegacy$Soap",
                    "getContent", 179, "VzwEntitlementLegacy.java").log("%s", WebUtils.inputStreamToString(es));
        } catch (Exception ex) {
            VzwEntitlementLegacy.logger.atSevere().withCause(ex)
                    .withInjectedLogSite("com/google/android/tetheringentitlement/VzwEntitlementLegacy$Soap",
                    "getContent", 182, "VzwEntitlementLegacy.java").log("SOAP response XML parsing failure");
        }
        return null;
    }
}
