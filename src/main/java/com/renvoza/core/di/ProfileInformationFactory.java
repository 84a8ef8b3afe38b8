/*
 * Serves the profile provider the application supplied to CoreModule, returning that same object
 * on every get() rather than creating one. NullPointerException is thrown if the module holds
 * null. The component's getProfileInformation reads through here.
 */
package com.renvoza.core.di;

import com.renvoza.core.config.ProfileInformationProvider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ProfileInformationFactory implements Provider<ProfileInformationProvider> {
  private final CoreModule module;

  public ProfileInformationFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public ProfileInformationProvider get() {
    return provide(module);
  }

  public static ProfileInformationFactory create(CoreModule module) {
    return new ProfileInformationFactory(module);
  }

  public static ProfileInformationProvider provide(CoreModule instance) {
    return Preconditions.checkNotNull(instance.getProfileInformation(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
