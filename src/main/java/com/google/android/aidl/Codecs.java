/*
 * NO_OP is read, as in BaseProxy, only for the side effect of running this class's static
 * initializer, which also fetches the class loader.
 */
package com.google.android.aidl;

public final class Codecs {
    // Assigned in the static block so that reading it triggers class initialization.
    public static final int NO_OP;

    static {
        NO_OP = 0;
        Codecs.class.getClassLoader();
    }

    private Codecs() {
    }
}
