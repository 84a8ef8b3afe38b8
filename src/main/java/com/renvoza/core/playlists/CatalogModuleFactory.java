/*
 * Supplies PlaylistSource objects to an injection graph: get reads a Context from the injected
 * provider on every call and passes it to provideCatalog, which delegates to
 * CatalogModule.createCatalog and rejects a null result. Nothing is cached, so each get yields a
 * freshly built catalog.
 */
package com.renvoza.core.playlists;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CatalogModuleFactory implements Provider {
    private final CatalogModule module;

    private final Provider<Context> contextProvider;

    public CatalogModuleFactory(CatalogModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public PlaylistSource get() {
        return provideCatalog(module, contextProvider.get());
    }

    public static CatalogModuleFactory create(CatalogModule module,
         Provider<Context> contextProvider) {
        return new CatalogModuleFactory(module, contextProvider);
    }

    public static PlaylistSource provideCatalog(CatalogModule instance, Context context) {
        // Dagger's checkNotNull throws NullPointerException with this message when createCatalog
        // returns null.
        return Preconditions.checkNotNull(
            instance.createCatalog(context),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
