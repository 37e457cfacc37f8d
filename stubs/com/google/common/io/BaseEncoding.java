/* Stand-in for Guava's BaseEncoding (stubs/, see README): padded base64 through java.util.Base64. */
package com.google.common.io;

import java.util.Base64;

public final class BaseEncoding {
    private static final BaseEncoding BASE64 = new BaseEncoding();

    private BaseEncoding() {
    }

    public static BaseEncoding base64() {
        return BASE64;
    }

    public String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
