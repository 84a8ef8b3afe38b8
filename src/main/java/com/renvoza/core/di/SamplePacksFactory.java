/*
 * Serves a RecordLockSource, a new RecordLockStore from CoreModule.createSamplePacks, on each
 * get(), throwing NullPointerException on null. The component caches it behind
 * getRecordLockSource.
 */
package com.renvoza.core.di;

import com.renvoza.core.locked_feature.RecordLockSource;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SamplePacksFactory implements Provider<RecordLockSource> {
  private final CoreModule module;

  public SamplePacksFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public RecordLockSource get() {
    return provide(module);
  }

  public static SamplePacksFactory create(CoreModule module) {
    return new SamplePacksFactory(module);
  }

  public static RecordLockSource provide(CoreModule instance) {
    return Preconditions.checkNotNull(instance.createSamplePacks(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
