/* Stand-in for Flogger's AndroidLoggerConfig (stubs/, see README): set once the backend is chosen. */
package com.google.common.flogger.backend.android;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AndroidLoggerConfig {
    public static final AtomicBoolean configStarted = new AtomicBoolean(false);

    private AndroidLoggerConfig() {
    }
}
