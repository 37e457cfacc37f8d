/*
 * Stand-in for Flogger's GoogleLogger (stubs/, see README): one logger per class, whose lines go
 * through ProxyAndroidLoggerBackend to android.util.Log.
 */
package com.google.common.flogger;

import android.util.Log;

import com.google.common.flogger.backend.android.ProxyAndroidLoggerBackend;

public final class GoogleLogger {
    final ProxyAndroidLoggerBackend backend;

    private GoogleLogger(String className) {
        backend = new ProxyAndroidLoggerBackend(className);
    }

    /** The class name is given with slashes, as in "com/google/Foo". */
    public static GoogleLogger forInjectedClassName(String className) {
        return new GoogleLogger(className.replace('/', '.'));
    }

    public static GoogleLogger forEnclosingClass() {
        return new GoogleLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .getCallerClass().getName());
    }

    public GoogleLogger$Api atSevere() {
        return new GoogleLogger$Api(this, Log.ERROR);
    }

    public GoogleLogger$Api atWarning() {
        return new GoogleLogger$Api(this, Log.WARN);
    }

    public GoogleLogger$Api atInfo() {
        return new GoogleLogger$Api(this, Log.INFO);
    }

    public GoogleLogger$Api atConfig() {
        return new GoogleLogger$Api(this, Log.DEBUG);
    }

    public GoogleLogger$Api atFine() {
        return new GoogleLogger$Api(this, Log.VERBOSE);
    }
}
