/*
 * Read and write access to the installed version code that TrialPolicyImpl relies on.
 */
package com.renvoza.core.featureversion;

public interface VersionStore {

    void setInstalledVersion(long version);

    long getInstalledVersion();
}
