/*
 * Dagger-style provider around a TidalModule. get() delegates to the static provideService, which
 * calls the module and throws NullPointerException with the given message if the result is null.
 */
package com.renvoza.core.tidal;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TidalModuleProvideServiceFactory implements Provider<Availability> {
    private final TidalModule module;

    public TidalModuleProvideServiceFactory(TidalModule module) {
        this.module = module;
    }

    /**
     * Static factory that does the same as the constructor.
     */
    public static TidalModuleProvideServiceFactory create(TidalModule module) {
        return new TidalModuleProvideServiceFactory(module);
    }

    public static Availability provideService(TidalModule instance) {
        return Preconditions.checkNotNull(instance.provideService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Availability get() {
        return provideService(module);
    }
}
