/* Stand-in for Guava's HashFunction (stubs/, see README): a keyed MAC from javax.crypto. */
package com.google.common.hash;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Mac;

public final class HashFunction {
    private final String algorithm;
    private final Key key;

    HashFunction(String algorithm, Key key) {
        this.algorithm = algorithm;
        this.key = key;
    }

    public HashCode hashBytes(byte[] input) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            // An unusable key fails here at hashing, not when the function is made as in Guava.
            mac.init(key);
            return new HashCode(mac.doFinal(input));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
