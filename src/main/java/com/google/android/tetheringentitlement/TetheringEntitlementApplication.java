/*
 * Sets up per-process state when the application starts: it hands the content resolver to
 * GservicesValue, then picks a Flogger backend factory by build type and installs it. Non-user
 * builds get an AlwaysLogBackend factory, and user builds get a SimpleAndroidLoggerBackend factory
 * copied from the default one with the tag prefix replaced. Installation is guarded twice, first
 * by AndroidLoggerConfig.configStarted and then by ProxyAndroidLoggerBackend.backendFactory, so a
 * second call in the same process throws IllegalStateException.
 */
package com.google.android.tetheringentitlement;

import android.app.Application;
import android.os.Build;

import com.google.android.gsf.GservicesValue;
import com.google.common.flogger.backend.android.AlwaysLogBackend$Factory;
import com.google.common.flogger.backend.android.AndroidLoggerConfig;
import com.google.common.flogger.backend.android.ProxyAndroidLoggerBackend;
import com.google.common.flogger.backend.android.ProxyContextDataProvider;
import com.google.common.flogger.backend.android.SimpleAndroidLoggerBackend;
import com.google.common.flogger.backend.android.SimpleAndroidLoggerBackend$Factory;
import com.google.common.flogger.context.NoOpContextDataProvider;

import java.util.concurrent.atomic.AtomicReference;

/** Implements an application object for per-process initialization. */
public class TetheringEntitlementApplication extends Application {

  @Override
  public final void onCreate() {
    super.onCreate();
    GservicesValue.sContentResolver = getContentResolver();
    Object factory;
    if (!"user".equals(Build.TYPE)) {
      String prefix = new AlwaysLogBackend$Factory("Tethering_", 2).prefix;
      factory = new AlwaysLogBackend$Factory(prefix, 2);
    } else {
      SimpleAndroidLoggerBackend$Factory defaultFactory = SimpleAndroidLoggerBackend.SINGLETON_DEFAULT_FACTORY;
      // Keeps the default factory's format-argument level, ignored keys and metadata handler, and
      // changes only the prefix and the second argument.
      SimpleAndroidLoggerBackend$Factory taggedFactory = new SimpleAndroidLoggerBackend$Factory(
          "Tethering_", 2, defaultFactory.includeFormatArgumentsLevel, defaultFactory.keysToIgnore, defaultFactory.metadataHandler);
      factory = new SimpleAndroidLoggerBackend$Factory(
          taggedFactory.prefix, 2, taggedFactory.includeFormatArgumentsLevel, taggedFactory.keysToIgnore, taggedFactory.metadataHandler);
    }
    // The logger backend may only be installed once per process.
    if (!AndroidLoggerConfig.configStarted.compareAndSet(false, true)) {
      throw new IllegalStateException("Logger backend configuration may only occur once.");
    }
    AtomicReference backendFactory = ProxyAndroidLoggerBackend.backendFactory;
    // Retries the swap while the reference still reads null; once any factory is present the loop
    // exits and the method throws.
    do {
      if (backendFactory.compareAndSet(null, factory)) {
        // Backends are attached only after the factory is in place, and the context data provider
        // gets a no-op delegate before the method returns.
        ProxyAndroidLoggerBackend.attachBackends();
        ProxyContextDataProvider.INSTANCE.delegate.set(NoOpContextDataProvider.NO_OP_INSTANCE);
        return;
      }
    } while (backendFactory.get() == null);
    throw new IllegalStateException("Logger backends can only be configured once.");
  }
}
