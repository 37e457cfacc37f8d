/*
 * Marker interface with no methods, implemented by GservicesQueryCachingDelegate.
 */
package com.google.android.gsf;

public interface GservicesDelegateSupplier$Delegate {}
