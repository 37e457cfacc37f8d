/* Stand-in for Guava's ByteStreams (stubs/, see README): reading the field loads the class. */
package com.google.common.io;

public final class ByteStreams {
    public static final int ByteStreams$ar$NoOp;

    static {
        ByteStreams$ar$NoOp = 0;
    }

    private ByteStreams() {
    }
}
