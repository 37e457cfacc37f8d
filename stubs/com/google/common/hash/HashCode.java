/* Stand-in for Guava's HashCode (stubs/, see README): the bytes of one hash. */
package com.google.common.hash;

public final class HashCode {
    private final byte[] bytes;

    HashCode(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] asBytes() {
        return bytes.clone();
    }
}
