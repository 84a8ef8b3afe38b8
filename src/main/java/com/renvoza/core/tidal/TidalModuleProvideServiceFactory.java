package com.renvoza.core.tidal;

import d.a.b_2;

import f.a.a_2;

public final class TidalModuleProvideServiceFactory implements a_2<Availability> {
    private final TidalModule module;

    public TidalModuleProvideServiceFactory(TidalModule module) {
        this.module = module;
    }

    public static TidalModuleProvideServiceFactory create(TidalModule module) {
        return new TidalModuleProvideServiceFactory(module);
    }

    /**
     * Calls the module afresh each time; nothing is cached, so every get() builds a new
     * Availability.
     */
    public static Availability provideService(TidalModule instance) {
        return b_2.c(instance.provideService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Availability get() {
        return provideService(module);
    }
}
