/*
 * Provider that turns a TrialModule and a Context provider into a VersionStore, creating a new
 * store on every get.
 */
package com.renvoza.core.featureversion;

import android.content.Context;

import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNull;

public final class VersionStoreFactory implements Provider<VersionStore> {

    private final TrialModule module;
    /**
     * Read again on each get, so every store is created against the Context current at that call.
     */
    private final Provider<Context> contextProvider;

    public VersionStoreFactory(TrialModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static VersionStoreFactory create(TrialModule module,
                                             Provider<Context> contextProvider) {
        return new VersionStoreFactory(module, contextProvider);
    }

    /**
     * Each returned store wraps the same preferences file but keeps its own cached value; a null
     * from the module throws NullPointerException.
     */
    public static VersionStore provideVersionStore(TrialModule module, Context context) {
        return checkNotNull(
                module.createVersionStore(context),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public VersionStore get() {
        return provideVersionStore(module, contextProvider.get());
    }
}
