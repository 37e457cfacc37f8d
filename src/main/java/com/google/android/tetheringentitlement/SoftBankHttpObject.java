/*
 * Builds the XML request body that carries an HMAC-SHA256 digest of a phone number, and reads an
 * XML reply into a flat map from element name to text. toXmlString and hash produce the request.
 * createForResponse walks a pull parser and wraps the collected map in a new instance, which
 * callers query with getPropertySafelyAsString. Nesting is not kept: only leaf text is stored,
 * keyed by element name alone.
 */
package com.google.android.tetheringentitlement;

import android.text.TextUtils;
import android.util.Xml;

import com.google.common.flogger.GoogleLogger;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Class that holds SoftBank request and response data.
 */
final class SoftBankHttpObject  {
  private static final GoogleLogger logger = GoogleLogger.forEnclosingClass();

  /**
   * Element name to trimmed text, filled only through the constructor.
   */
  private final Map arguments;

  public SoftBankHttpObject(final Map arguments) {
    this.arguments = arguments;
  }

  /**
   * Tracks open elements on a stack and remembers the latest text event. At each end tag it checks
   * the name against the top of the stack, stores the remembered text under that name if it is
   * non-empty, then clears it. For <r><statuscode>0</statuscode></r> the map becomes
   * {statuscode=0}; r is not stored because its text was cleared at </statuscode>. A repeated name
   * overwrites the earlier value. On a mismatched end tag or read error parsing stops, and the
   * entries gathered so far are still returned.
   */
  static SoftBankHttpObject createForResponse(final XmlPullParser parser) {
    final Map resp = new LinkedHashMap();
    String tagValue = null;
    try {
      int eventType = parser.getEventType();
      Deque currentTag = new ArrayDeque();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        if (eventType == XmlPullParser.START_TAG) {
          currentTag.push(parser.getName());
        } else if (eventType == XmlPullParser.TEXT) {
          // Whitespace between elements trims to an empty string, which the end-tag check below
          // skips.
          tagValue = parser.getText().trim();
        } else if (eventType == XmlPullParser.END_TAG) {
          String tagName = parser.getName();
          if (!TextUtils.equals((CharSequence) currentTag.peek(), tagName)) {
            throw new XmlPullParserException("Malformed Response: END_TAG != START_TAG");
          } else {
            currentTag.pop();
          }
          if (tagValue != null && !tagValue.isEmpty()) {
            resp.put(tagName, tagValue);
          }
          tagValue = null;
        }
        eventType = parser.next();
      }
    } catch (XmlPullParserException | IOException e) {
      logger.atSevere().withCause(e).log("Failed to parse SoftBank Http XML response");
    }
    return new SoftBankHttpObject(resp);
  }

  /**
   * Missing keys read as an empty string, never null, so callers such as the status-code parse
   * must treat empty as absent.
   */
  final String getPropertySafelyAsString(final String str) {
    final String result = (String) arguments.get(str);
    if (result == null) {
      return "";
    }
    return result;
  }

  /**
   * Converts the given msisdn to XML string.
   * The XML is as below:
   * &lt;request&gt;
   *   &lt;operation&gt;subscriberauthenticationrequest&lt;/operation&gt;
   *   &lt;subscriberauthenticationrequest&gt;
   *     &lt;serviceid&gt;Tethering&lt;/serviceid&gt;
   *     &lt;hash&gt;....&lt;/hash&gt;
   *   &lt;/subscriberauthenticationrequest&gt;
   * &lt;/request&gt;
   * @param msisdn Mobile Station International Subscriber Directory Number
   */
  static final String toXmlString(final String msisdn) {
    // If serialization throws, the text written so far is still returned, so the result can be a
    // partial document.
    StringWriter stringWriter = new StringWriter();
    try {
      XmlSerializer serializer = Xml.newSerializer();
      serializer.setOutput(stringWriter);
      serializer.startDocument(StandardCharsets.UTF_8.name(), null);
      serializer.startTag("", "request");

      serializer.startTag("", "operation");
      serializer.text("subscriberauthenticationrequest");
      serializer.endTag("", "operation");

      serializer.startTag("", "subscriberauthenticationrequest");
      serializer.startTag("", "serviceid");
      serializer.text("Tethering");
      serializer.endTag("", "serviceid");

      serializer.startTag("", "hash");
      // Formatting separators are dropped before hashing, e.g. 090-1234-5678 becomes 09012345678,
      // so the digest depends on the digits only.
      String msisdnDigitOnly = msisdn.replaceAll("[^0-9]", "");
      // The 32-byte HMAC-SHA256 result base64-encodes to 44 characters, including one padding
      // character.
      String hashed =
          BaseEncoding.base64().encode(
              hash(msisdnDigitOnly, "HMAC_KEY_PLACEHOLDER"));
      serializer.text(hashed);
      serializer.endTag("", "hash");
      serializer.endTag("", "subscriberauthenticationrequest");
      serializer.endTag("", "request");
      serializer.endDocument();

    } catch (IOException | IllegalArgumentException | IllegalStateException e) {
      logger.atSevere().withCause(e).log("Failed to serialize SoftBank XML request");
    }
    return stringWriter.toString();
  }

  /**
   * Hashes with HMAC SHA256 algorithm.
   * @param msisdn Mobile Station International Subscriber Directory Number
   * @param key HMAC key
   * @return Hashed byte array based on HMAC-SHA256 algorithm.
   */
  private static byte[] hash(String msisdn, String key) {
    // Both key and message are turned into bytes with the platform default charset; the method
    // returns the raw 32-byte digest.
    Key hashKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
    return Hashing.hmacSha256(hashKey).hashBytes(msisdn.getBytes()).asBytes();
  }
}
