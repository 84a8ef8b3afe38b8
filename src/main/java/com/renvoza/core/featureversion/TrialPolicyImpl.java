/*
 * Decides trial status from one stored version code. The constructor seeds the store once, while
 * it still reads -1. Both queries then read that value back and compare it with tier-specific
 * limits.
 */
package com.renvoza.core.featureversion;

import com.renvoza.core.CoreState.ApplicationType;
import com.renvoza.core.util.Preconditions;

class TrialPolicyImpl implements TrialPolicy {

    /**
     * The max version code of the app which has a ttl.
     */
    private final static long FREE_EXPIRATION_DATE = 64601;
    private final static long PRO_EXPIRATION_DATE  = 10608;

    /**
     * The installed version code from which a free app is near its expiry.
     */
    private final static long FREE_NEAR_EXPIRY_VERSION = 64900;

    private final VersionStore versionStore;
    private final ApplicationType tier;

    TrialPolicyImpl(VersionStore versionStore,
                    ApplicationType tier,
                    AppInfo appInfo) {

        Preconditions.checkNotNull(versionStore);
        Preconditions.checkNotNull(tier);
        this.versionStore = versionStore;
        this.tier = tier;

        // A value of -1 means nothing is stored yet. An updated package gets its tier's expiration
        // constant, which passes isActive exactly at the limit; a fresh install stores its own
        // version code.
        if (versionStore.getInstalledVersion() == -1) {
            if (appInfo.hasBeenUpdated()) {
                if (tier == ApplicationType.FREE) {
                    // Migration path
                    versionStore.setInstalledVersion(FREE_EXPIRATION_DATE);
                } else {
                    versionStore.setInstalledVersion(PRO_EXPIRATION_DATE);
                }
            } else {
                versionStore.setInstalledVersion(appInfo.getVersionCode());
            }
        }
    }

    @Override
    public boolean isNearExpiry() {
        // Only the free tier can be near expiry; for example, a stored 64000 is below 64900, so
        // this returns false.
        return this.tier == ApplicationType.FREE
                && versionStore.getInstalledVersion()
                >= FREE_NEAR_EXPIRY_VERSION;
    }

    @Override
    public boolean isActive() {
        long versionCode = versionStore.getInstalledVersion();

        // The limits are inclusive: a free install stored at 64000 is active, while one stored at
        // 64602 is not.
        return this.tier == ApplicationType.FREE
                ? versionCode <= FREE_EXPIRATION_DATE
                : versionCode <= PRO_EXPIRATION_DATE;
    }

    interface AppInfo {

        long getVersionCode();

        boolean hasBeenUpdated();
    }
}
