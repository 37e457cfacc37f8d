package com.google.android.gsf;

/** Holds the process-wide delegate through which Gservices values are read. */
public final class Gservices {
    public static GservicesDelegateSupplier$Delegate sDelegate = new GservicesQueryCachingDelegate();

    private Gservices() {
    }
}
