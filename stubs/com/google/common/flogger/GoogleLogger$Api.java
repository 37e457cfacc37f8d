/* Stand-in for Flogger's GoogleLogger.Api (stubs/, see README): one log statement. */
package com.google.common.flogger;

public final class GoogleLogger$Api {
    private final GoogleLogger logger;
    private final int priority;
    private Throwable cause;

    GoogleLogger$Api(GoogleLogger logger, int priority) {
        this.logger = logger;
        this.priority = priority;
    }

    public GoogleLogger$Api withCause(Throwable cause) {
        this.cause = cause;
        return this;
    }

    /** The site is known from the logger's class; the line itself carries no more than that. */
    public GoogleLogger$Api withInjectedLogSite(String className, String methodName, int line, String file) {
        return this;
    }

    /** printf-style, as String.format; a message without arguments is logged as it is. */
    public void log(String message, Object... args) {
        logger.backend.log(priority, args.length == 0 ? message : String.format(message, args), cause);
    }
}
