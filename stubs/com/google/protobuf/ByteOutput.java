/* Stand-in for protobuf-lite's ByteOutput (stubs/, see README): writes into a fixed array. */
package com.google.protobuf;

import java.io.IOException;

public final class ByteOutput {
    private final byte[] buffer;
    private final int limit;
    private int position;

    public ByteOutput(byte[] buffer, int length) {
        this.buffer = buffer;
        this.limit = length;
    }

    /** Base-128, low groups first, the high bit set on every byte but the last. */
    void writeVarint(long value) throws IOException {
        do {
            if (position == limit) {
                throw new IOException("Out of space: position " + position + ", limit " + limit);
            }
            byte low = (byte) (value & 0x7F);
            value >>>= 7;
            buffer[position++] = value == 0 ? low : (byte) (low | 0x80);
        } while (value != 0);
    }

    public int spaceLeft() {
        return limit - position;
    }
}
