/* Stand-in for protobuf-lite's MessageLiteOrBuilder (stubs/, see README). */
package com.google.protobuf;

public interface MessageLiteOrBuilder {
}
