/*
 * Builds the trial-policy objects: a SharedPreferences-backed VersionStore over a private file,
 * and a TrialPolicyImpl. The policy is given the application tier from CoreState and an AppInfo
 * that reads package data from the given Context. The factories call createVersionStore and
 * createTrialPolicy, and the store is passed in to createTrialPolicy rather than created there.
 */
package com.renvoza.core.featureversion;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renvoza.core.CoreState;
import com.renvoza.core.CoreState.ApplicationType;
import com.renvoza.core.featureversion.TrialPolicyImpl.AppInfo;

public class TrialModule {

    private AppInfo createAppInfo(final Context context) {
        return new AppInfo() {
            @Override
            public long getVersionCode() {
                // Keeps only the last six digits of the package version code, so 3012345 becomes
                // 12345; if the package lookup fails, it returns a fixed code per tier that equals
                // the matching expiration constant in TrialPolicyImpl.
                int versionCode;
                try {
                    versionCode = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode % 1000000;
                } catch (PackageManager.NameNotFoundException e) {
                    if (CoreState.getApplicationType() == ApplicationType.FREE) {
                        return 64601;
                    } else {
                        return 10608;
                    }
                }
                return versionCode;
            }

            @Override
            public boolean hasBeenUpdated() {
                try {
                    PackageInfo info = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0);
                    // Equal install and update times mean the package has not been updated since
                    // first install; a failed lookup also counts as not updated.
                    return info.firstInstallTime != info.lastUpdateTime;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
        };
    }

    public TrialPolicy createTrialPolicy(Context context, VersionStore versionStore) {
        return new TrialPolicyImpl(versionStore,
                CoreState.getApplicationType(),
                createAppInfo(context));
    }

    public VersionStore createVersionStore(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "feature_version_availability_storage", Context.MODE_PRIVATE);
        return new SharedPrefsVersionStore(prefs);
    }
}
