/* Stand-in for Flogger's LogSiteMap (stubs/, see README): per-log-site values. */
package com.google.common.flogger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class LogSiteMap {
    public final ConcurrentMap<LogSiteKey, Object> concurrentMap = new ConcurrentHashMap<>();
}
