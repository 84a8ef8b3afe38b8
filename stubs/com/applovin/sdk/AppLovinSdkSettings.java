// Stand-in for the AppLovin SDK settings (not served here): holds the values set.
package com.applovin.sdk;

/**
 * Settings of the SDK.
 */
public class AppLovinSdkSettings {

    private boolean muted;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
