/*
 * Puts the interstitial manager over a fake mediation that always has an ad ready and a config
 * with one placement, then checks when a show is let through. The fake keeps the listener the
 * manager sets, so the test can replay the mediation's shown and dismissed callbacks by hand. It
 * also counts the shows that reach it. A show is refused while an ad is on screen and for the
 * configured delay after its dismissal, then allowed again.
 */
package com.ralvalor.sdk.adskit.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ralvalor.sdk.adskit.AdsKitWrapper;
import com.ralvalor.sdk.adskit.config.InterstitialConfig;
import com.ralvalor.sdk.adskit.internal.consent.ConsentModule;
import com.ralvalor.sdk.adskit.lifecycle.ActivityLifecycleTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerImplTest {

    /** A mediation whose interstitial is always loaded and shows when asked. */
    private static class ReadyMediation implements AdsKitWrapper.InterstitialManagerWrapper {
        /**
         * Set by the manager through setListener, and the test calls it to replay the mediation's
         * callbacks.
         */
        Listener listener;
        /**
         * Counts only the calls that reach the mediation, so refused shows leave it unchanged.
         */
        int shows;

        @Override public boolean isInterstitialLoaded(String placement) { return true; }
        @Override public boolean loadInterstitial(Activity a, String p, String d, String u, boolean m) { return true; }
        /**
         * No placement is ever reported as loading.
         */
        @Override public boolean loadingPlacementsContainsKey(String placement) { return false; }
        @Override public void setListener(Listener listener) { this.listener = listener; }
        @Override public boolean showInterstitial(Activity activity, String placement, String adUnitId) {
            shows++;
            return true;
        }
        @Override public void onActivityDestroyed(Activity activity) { }
        @Override public void onActivityCreated(Activity activity) { }
    }

    @Test
    public void aShowIsRefusedWhileOneIsOnScreenAndUntilTheDelayAfterItsDismissal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReadyMediation mediation = new ReadyMediation();
        // 1 s between interstitials (AdsBootstrap configures 30 s).
        InterstitialManagerImpl manager = new InterstitialManagerImpl(mediation,
                ActivityLifecycleTracker.getInstance(app), ConsentModule.provideConsentManager(),
                new InterstitialConfig(1, Collections.singletonMap("fs-platine", "unit")));
        List<InterstitialEvent> events = new ArrayList<>();
        // Collects every event in order, and the checks read the last one.
        manager.addListener(events::add);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The first show goes through, and its last event has status 2001.
        assertTrue(manager.showInterstitial(activity, "fs-platine"));
        assertEquals(2001, events.get(events.size() - 1).getStatus());
        // While the ad is reported shown, another show is refused.
        mediation.listener.onInterstitialShown("fs-platine");
        assertFalse(manager.showInterstitial(activity, "fs-platine"));

        // Right after dismissal the one-second delay has not passed, so the show is skipped with
        // reason not_enough_time_elapsed and the count stays 1.
        mediation.listener.onInterstitialDismissed("fs-platine");
        assertFalse(manager.showInterstitial(activity, "fs-platine"));
        InterstitialEvent skipped = events.get(events.size() - 1);
        assertEquals("not_enough_time_elapsed", ((InterstitialEventLayerSdkShowSkipped) skipped).getReason());
        assertEquals(1, mediation.shows);

        // A full second after the dismissal the show reaches the mediation again, making the count
        // 2.
        Thread.sleep(1000);
        assertTrue(manager.showInterstitial(activity, "fs-platine"));
        assertEquals(2, mediation.shows);
    }
}
