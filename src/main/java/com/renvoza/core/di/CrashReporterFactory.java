/*
 * Serves the CrashReporter from CoreModule.createCrashReporter on each get(), rejecting null with
 * a NullPointerException. CoreComponentImpl caches the result, so getCrashReporter hands out one
 * reporter.
 */
package com.renvoza.core.di;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CrashReporterFactory implements Provider<CrashReporter> {
  private final CoreModule module;

  public CrashReporterFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public CrashReporter get() {
    return provide(module);
  }

  public static CrashReporterFactory create(CoreModule module) {
    return new CrashReporterFactory(module);
  }

  public static CrashReporter provide(CoreModule instance) {
    return Preconditions.checkNotNull(instance.createCrashReporter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
