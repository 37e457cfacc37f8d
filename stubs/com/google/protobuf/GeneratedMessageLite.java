/*
 * Stand-in for protobuf-lite's GeneratedMessageLite (stubs/, see README). It serializes the fields
 * that the message's RawMessageInfo names, in protobuf wire format: each field whose presence bit
 * is set goes out as its tag (field number, wire type 0, varint) and its value as a varint, ints
 * sign-extended to 64 bits.
 */
package com.google.protobuf;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class GeneratedMessageLite {
    public static final Map<Class<?>, GeneratedMessageLite> defaultInstanceMap = new ConcurrentHashMap<>();
    private static final int MUTABLE_FLAG_MASK = 0x80000000;
    /** Top bit: still mutable. Low 31 bits: the memoized size, Integer.MAX_VALUE while unknown. */
    public int memoizedSerializedSize = -1;

    /**
     * Codes: 1 is initialized, 3 the RawMessageInfo, 4 a new message, 5 a builder, 6 the default
     * instance.
     */
    public abstract Object dynamicMethod(int method);

    public final boolean isMutable() {
        return (memoizedSerializedSize & MUTABLE_FLAG_MASK) != 0;
    }

    public final void markImmutable() {
        memoizedSerializedSize &= ~MUTABLE_FLAG_MASK;
    }

    /** With a null schema, the message's own is used. */
    public final int computeSerializedSize(RawMessageInfo schema) {
        int size = 0;
        for (long[] field : presentFields(schema == null ? schema() : schema)) {
            size += varintSize(field[0] << 3) + varintSize(field[1]);
        }
        return size;
    }

    public final void writeTo(ByteOutput output) throws IOException {
        for (long[] field : presentFields(schema())) {
            output.writeVarint(field[0] << 3);
            output.writeVarint(field[1]);
        }
    }

    private RawMessageInfo schema() {
        return (RawMessageInfo) dynamicMethod(3);
    }

    /** Each field whose presence bit is set, as {field number, value}, in field-number order. */
    private List<long[]> presentFields(RawMessageInfo schema) {
        try {
            List<Field> fields = schema.fields();
            int presence = fields.get(0).getInt(this);
            List<long[]> present = new ArrayList<>();
            for (int number = 1; number < fields.size(); number++) {
                if ((presence & (1 << (number - 1))) != 0) {
                    present.add(new long[] {number, ((Number) fields.get(number).get(this)).longValue()});
                }
            }
            return present;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int varintSize(long value) {
        int size = 1;
        while ((value >>>= 7) != 0) {
            size++;
        }
        return size;
    }

    /** Copies every field of the schema, presence bits included, into a new mutable message. */
    final GeneratedMessageLite mutableCopy() {
        GeneratedMessageLite copy = (GeneratedMessageLite) dynamicMethod(4);
        try {
            for (Field field : schema().fields()) {
                field.set(copy, field.get(this));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }
}
