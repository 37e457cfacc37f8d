/*
 * Checked exception for a failed Gservices provider query, carrying either a message or the
 * underlying cause.
 */
package com.google.android.gsf;

/** The Gservices provider could not be queried. */
public final class GservicesQueryCachingDelegate$QueryDelegateException extends Exception {
    public GservicesQueryCachingDelegate$QueryDelegateException(String message) {
        super(message);
    }

    public GservicesQueryCachingDelegate$QueryDelegateException(Throwable cause) {
        super(cause);
    }
}
