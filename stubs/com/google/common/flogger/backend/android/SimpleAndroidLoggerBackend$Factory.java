/*
 * Stand-in for Flogger's SimpleAndroidLoggerBackend.Factory (stubs/, see README): logs at or above
 * minimumLevel (an android.util.Log priority) where Log.isLoggable allows it.
 */
package com.google.common.flogger.backend.android;

import android.util.Log;

import java.util.Set;

/**
 * Settings for each logger's backend; create builds one per logger name, and that backend asks
 * isLoggable, which subclasses override, before writing.
 */
public class SimpleAndroidLoggerBackend$Factory {
    public final String prefix;
    final int minimumLevel;
    public final int includeFormatArgumentsLevel;
    public final Set keysToIgnore;
    public final Object metadataHandler;

    public SimpleAndroidLoggerBackend$Factory(String prefix, int minimumLevel, int includeFormatArgumentsLevel,
            Set keysToIgnore, Object metadataHandler) {
        this.prefix = prefix;
        this.minimumLevel = minimumLevel;
        this.includeFormatArgumentsLevel = includeFormatArgumentsLevel;
        this.keysToIgnore = keysToIgnore;
        this.metadataHandler = metadataHandler;
    }

    SimpleAndroidLoggerBackend create(String loggerName) {
        return new SimpleAndroidLoggerBackend(this, loggerName);
    }

    boolean isLoggable(String tag, int priority) {
        return Log.isLoggable(tag, priority);
    }
}
