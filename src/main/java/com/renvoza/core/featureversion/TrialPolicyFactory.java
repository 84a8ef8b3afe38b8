/*
 * Provider that assembles a TrialPolicy from a TrialModule plus providers for the Context and the
 * VersionStore. Each get call asks both providers again and builds a new policy, whose constructor
 * may write a first value to the store.
 */
package com.renvoza.core.featureversion;

import android.content.Context;

import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNull;

public final class TrialPolicyFactory implements Provider<TrialPolicy> {

    private final TrialModule module;
    /**
     * Queried on every get, so the scoping of this provider decides whether successive policies
     * share one store and its cached value.
     */
    private final Provider<Context> contextProvider;
    private final Provider<VersionStore> storeProvider;

    public TrialPolicyFactory(TrialModule module, Provider<Context> contextProvider,
                              Provider<VersionStore> storeProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.storeProvider = storeProvider;
    }

    public static TrialPolicyFactory create(TrialModule module, Provider<Context> contextProvider,
                                            Provider<VersionStore> storeProvider) {
        return new TrialPolicyFactory(module, contextProvider, storeProvider);
    }

    /**
     * Throws NullPointerException with the given message if the module returns null, so get never
     * hands back null.
     */
    public static TrialPolicy provideTrialPolicy(TrialModule module, Context context,
                                                 VersionStore versionStore) {
        return checkNotNull(
                module.createTrialPolicy(context, versionStore),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public TrialPolicy get() {
        return provideTrialPolicy(module, contextProvider.get(), storeProvider.get());
    }
}
