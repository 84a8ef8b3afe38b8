package com.renvoza.core.abtest;

/**
 * Creates the {@link ABTestManager} instance.
 */
public class ProviderModule {

    public ABTestManager provideABTestManager() {
        // Each call builds a new ABTestManagerHolder; nothing is cached here.
        return new ABTestManagerHolder();
    }
}
