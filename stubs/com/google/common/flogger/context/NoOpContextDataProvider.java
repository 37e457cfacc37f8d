/* Stand-in for Flogger's NoOpContextDataProvider (stubs/, see README): supplies no context data. */
package com.google.common.flogger.context;

public final class NoOpContextDataProvider {
    public static final NoOpContextDataProvider NO_OP_INSTANCE = new NoOpContextDataProvider();

    private NoOpContextDataProvider() {
    }
}
