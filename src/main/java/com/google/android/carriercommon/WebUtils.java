/*
 * Static helpers for HTTP handling: one drains an input stream into a UTF-8 string, and the other
 * strips a namespace prefix from a name. The shared logger is also used by WebUtils$HttpPost.
 */
package com.google.android.carriercommon;

import com.google.common.flogger.GoogleLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class WebUtils {
    public static final GoogleLogger logger = GoogleLogger.forInjectedClassName("com/google/android/carriercommon/WebUtils");

    public static String inputStreamToString(InputStream is) {
        try {
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                while (true) {
                    int readBytes = is.read(buffer);
                    if (readBytes == -1) {
                        // Decoding once at the end keeps multi-byte characters intact even when
                        // they straddle 8192-byte chunk boundaries.
                        return outputStream.toString(StandardCharsets.UTF_8);
                    }
                    outputStream.write(buffer, 0, readBytes);
                }
            }
        } catch (IOException e) {
            // A read failure yields an empty string, which cannot be told apart from an empty
            // body; the stream is not closed here.
            return "";
        }
    }

    public static String removeNameSpace(String str) {
        int index = str.indexOf(":");
        // Cuts at the first colon only: "ns:Body" gives "Body", "a:b:c" gives "b:c", and a string
        // without a colon is returned unchanged.
        return index != -1 ? str.substring(index + 1) : str;
    }
}
