/*
 * Serves the HolidayProvider from CoreModule.createHolidayProvider on each get(), throwing
 * NullPointerException if the module returns null. CoreComponentImpl wraps this factory in
 * DoubleCheck to cache the result.
 */
package com.renvoza.core.di;

import com.renvoza.core.holiday.HolidayProvider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CatalogFactory implements Provider<HolidayProvider> {
  private final CoreModule module;

  public CatalogFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public HolidayProvider get() {
    return provide(module);
  }

  public static CatalogFactory create(CoreModule module) {
    return new CatalogFactory(module);
  }

  public static HolidayProvider provide(CoreModule instance) {
    return Preconditions.checkNotNull(instance.createHolidayProvider(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
