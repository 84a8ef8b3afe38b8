/*
 * Serves the context held by CoreModule, which BaseApplication fills with the application context.
 * get() returns that same object on every call and throws NullPointerException if it is null. The
 * playlist, music player, trial and preference-backed lock providers receive it through here.
 */
package com.renvoza.core.di;

import android.content.Context;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ContextFactory implements Provider<Context> {
  private final CoreModule module;

  public ContextFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provide(module);
  }

  public static ContextFactory create(CoreModule module) {
    return new ContextFactory(module);
  }

  public static Context provide(CoreModule instance) {
    return Preconditions.checkNotNull(instance.getContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
