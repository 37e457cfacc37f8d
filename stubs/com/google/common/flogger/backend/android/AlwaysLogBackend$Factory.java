/*
 * Stand-in for Flogger's AlwaysLogBackend.Factory (stubs/, see README): logs every line at or
 * above the level, whatever Log.isLoggable says.
 */
package com.google.common.flogger.backend.android;

import java.util.Collections;

public final class AlwaysLogBackend$Factory extends SimpleAndroidLoggerBackend$Factory {
    public AlwaysLogBackend$Factory(String prefix, int minimumLevel) {
        super(prefix, minimumLevel, minimumLevel, Collections.emptySet(), null);
    }

    @Override
    boolean isLoggable(String tag, int priority) {
        return true;
    }
}
