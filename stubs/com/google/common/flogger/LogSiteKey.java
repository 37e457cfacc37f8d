/* Stand-in for Flogger's LogSiteKey (stubs/, see README): identifies one log statement. */
package com.google.common.flogger;

public interface LogSiteKey {
}
