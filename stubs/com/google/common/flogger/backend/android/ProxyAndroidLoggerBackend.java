/*
 * Stand-in for Flogger's ProxyAndroidLoggerBackend (stubs/, see README): each logger's backend,
 * made by the factory the application installs; until then its lines are dropped.
 */
package com.google.common.flogger.backend.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class ProxyAndroidLoggerBackend {
    /** Holds the SimpleAndroidLoggerBackend$Factory in use, or null before configuration. */
    public static final AtomicReference backendFactory = new AtomicReference();
    private static final List<ProxyAndroidLoggerBackend> proxies = new CopyOnWriteArrayList<>();
    private final String loggerName;
    private volatile SimpleAndroidLoggerBackend backend;

    public ProxyAndroidLoggerBackend(String loggerName) {
        this.loggerName = loggerName;
        proxies.add(this);
        attach();
    }

    private void attach() {
        SimpleAndroidLoggerBackend$Factory factory = (SimpleAndroidLoggerBackend$Factory) backendFactory.get();
        backend = factory == null ? null : factory.create(loggerName);
    }

    /** Gives every logger made so far a backend from the installed factory. */
    public static void attachBackends() {
        for (ProxyAndroidLoggerBackend proxy : proxies) {
            proxy.attach();
        }
    }

    public void log(int priority, String message, Throwable cause) {
        SimpleAndroidLoggerBackend current = backend;
        if (current != null) {
            current.log(priority, message, cause);
        }
    }
}
