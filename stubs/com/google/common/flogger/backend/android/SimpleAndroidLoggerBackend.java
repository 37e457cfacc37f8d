/*
 * Stand-in for Flogger's SimpleAndroidLoggerBackend (stubs/, see README): writes a logger's lines
 * to android.util.Log under the factory's prefix and the class's simple name.
 */
package com.google.common.flogger.backend.android;

import android.util.Log;

import java.util.Collections;

public final class SimpleAndroidLoggerBackend {
    public static final SimpleAndroidLoggerBackend$Factory SINGLETON_DEFAULT_FACTORY =
            new SimpleAndroidLoggerBackend$Factory("", Log.INFO, Log.VERBOSE, Collections.emptySet(), null);
    private final SimpleAndroidLoggerBackend$Factory factory;
    private final String tag;

    SimpleAndroidLoggerBackend(SimpleAndroidLoggerBackend$Factory factory, String loggerName) {
        this.factory = factory;
        this.tag = factory.prefix + loggerName.substring(loggerName.lastIndexOf('.') + 1);
    }

    void log(int priority, String message, Throwable cause) {
        if (priority >= factory.minimumLevel && factory.isLoggable(tag, priority)) {
            Log.println(priority, tag, cause == null ? message : message + '\n' + Log.getStackTraceString(cause));
        }
    }
}
