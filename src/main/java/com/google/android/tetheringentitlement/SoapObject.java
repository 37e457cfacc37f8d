/*
 * Holds a flat map of string properties and converts it to and from a SOAP 1.1 envelope. A request
 * is built with the namespace and method constructor plus addProperty, then serialized by
 * toXmlString. A response is parsed by the XmlPullParser constructor into the same map and read
 * with getPropertySafelyAsString. Nesting is lost: each element that closes with text becomes one
 * entry under its name.
 */
package com.google.android.tetheringentitlement;

import android.text.TextUtils;
import android.util.Xml;

import com.google.android.carriercommon.WebUtils;
import com.google.common.flogger.GoogleLogger;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** SOAP 1.1 XmlObject for Entitlement */
public final class SoapObject {

    private final String namespace;
    private final String method;
    /**
     * LinkedHashMap keeps keys in the order they were first added, which is the order toXmlString
     * writes them. Adding an existing key replaces its value in place.
     */
    private final Map<String, String> arguments = new LinkedHashMap<>();

    private static final GoogleLogger logger = GoogleLogger.forInjectedClassName(
            "com/google/android/tetheringentitlement/SoapObject");

    public SoapObject(String namespace, String method) {
        this.namespace = namespace;
        this.method = method;
    }

    public SoapObject(XmlPullParser parser) {
        // Parsed objects get an empty namespace and method; only the property map is filled.
        this("", "");
        try {
            final ArrayDeque<String> openTags = new ArrayDeque<>();
            String text = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Start and end tag names both pass through WebUtils.removeNameSpace, so the
                    // two can be compared.
                    openTags.push(WebUtils.removeNameSpace(parser.getName()));
                } else if (eventType == XmlPullParser.TEXT) {
                    text = parser.getText();
                    // Whitespace between tags trims to an empty string, not null. For example, a
                    // Body element holding x with text 1, then a newline, yields x=1 and then Body
                    // with an empty value.
                    if (!TextUtils.isEmpty(text)) {
                        text = text.trim();
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    String name = WebUtils.removeNameSpace(parser.getName());
                    // An end tag that does not match the innermost open name is ignored, and the
                    // pending text is kept for a later match.
                    if (TextUtils.equals(openTags.peek(), name)) {
                        openTags.pop();
                        if (text != null) {
                            // A later element with the same name overwrites the earlier value.
                            // Clearing text stops it from being reused by the enclosing element.
                            addProperty(name, text);
                            text = null;
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Parsing stops at the first error and keeps any properties added before it.
            logger.atSevere().withCause(e).log("Failed to parse SOAP XML response");
        }
    }

    /**
     * Returns a fully qualified XML tag of form PREFIX:NAME.
     *
     * @param prefix Fully qualified prefix.
     * @param name Name of the tag or attribute to be used.
     */
    private static String tag(final String prefix, final String name) {
        return prefix + ":" + name;
    }

    /** Add a property to SOAP object. */
    public void addProperty(String key, String value) {
        arguments.put(key, value);
    }

    /** Returns the property value safely as string. */
    public String getPropertySafelyAsString(String key) {
        // A missing key or a null value gives an empty string rather than null.
        return Objects.toString(arguments.get(key), "");
    }

    /** Converts SoapObject to XML string. */
    public String toXmlString() {
        final StringWriter stringWriter = new StringWriter();
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(stringWriter);
            serializer.startDocument(StandardCharsets.UTF_8.name(), true);
            serializer.startTag(/* namespace= */ "", tag("soap", "Envelope"));
            serializer.attribute("", tag("xmlns", "soap"), "http://schemas.xmlsoap.org/soap/envelope/");
            serializer.attribute("", tag("xmlns", "xs"), "http://www.w3.org/2001/XMLSchema");
            serializer.attribute("", tag("xmlns", "xsi"), "http://www.w3.org/2001/XMLSchema-instance");
            serializer.startTag("", tag("soap", "Header"));
            serializer.endTag("", tag("soap", "Header"));
            serializer.startTag("", tag("soap", "Body"));
            // The method element declares the m prefix with the given namespace, and each argument
            // element uses that prefix.
            serializer.startTag("", tag("m", method));
            serializer.attribute("", tag("xmlns", "m"), namespace);
            for (var entry : arguments.entrySet()) {
                serializer.startTag("", tag("m", entry.getKey()));
                // For example, key a with value b becomes element m:a with attribute xsi:type set
                // to xs:string and text b.
                serializer.attribute("", tag("xsi", "type"), tag("xs", "string"));
                // Avoid XML schema injection attack by serializing it.
                serializer.text(entry.getValue());
                serializer.endTag("", tag("m", entry.getKey()));
            }
            serializer.endTag("", tag("m", method));
            serializer.endTag("", tag("soap", "Body"));
            serializer.endTag("", tag("soap", "Envelope"));
            serializer.endDocument();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            logger.atSevere().withCause(e).log("Failed to serialize SOAP XML request");
        }
        // After a serializer error, whatever was already written is returned, so the string may be
        // a partial document.
        return stringWriter.toString();
    }
}
