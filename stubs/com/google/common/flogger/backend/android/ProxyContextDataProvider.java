/* Stand-in for Flogger's ProxyContextDataProvider (stubs/, see README): the installed provider. */
package com.google.common.flogger.backend.android;

import java.util.concurrent.atomic.AtomicReference;

public final class ProxyContextDataProvider {
    public static final ProxyContextDataProvider INSTANCE = new ProxyContextDataProvider();
    public final AtomicReference<Object> delegate = new AtomicReference<>();

    private ProxyContextDataProvider() {
    }
}
