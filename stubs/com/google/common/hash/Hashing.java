/* Stand-in for Guava's Hashing (stubs/, see README): HMAC-SHA256 through javax.crypto. */
package com.google.common.hash;

import java.security.Key;

public final class Hashing {
    private Hashing() {
    }

    public static HashFunction hmacSha256(Key key) {
        return new HashFunction("HmacSHA256", key);
    }
}
