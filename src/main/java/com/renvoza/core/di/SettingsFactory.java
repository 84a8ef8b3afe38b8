/*
 * Serves the MainThreadPost that CoreModule.createMainThreadPost gets from a new
 * MainThreadPostFactory, on each get(), throwing NullPointerException on null. The component
 * caches it behind getMainThreadPost.
 */
package com.renvoza.core.di;

import com.renvoza.core.threading.MainThreadPost;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SettingsFactory implements Provider<MainThreadPost> {
  private final CoreModule module;

  public SettingsFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public MainThreadPost get() {
    return provide(module);
  }

  public static SettingsFactory create(CoreModule module) {
    return new SettingsFactory(module);
  }

  public static MainThreadPost provide(CoreModule instance) {
    return Preconditions.checkNotNull(instance.createMainThreadPost(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
