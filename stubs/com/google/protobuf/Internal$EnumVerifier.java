/* Stand-in for protobuf-lite's Internal.EnumVerifier (stubs/, see README): marks an enum field. */
package com.google.protobuf;

public interface Internal$EnumVerifier {
}
