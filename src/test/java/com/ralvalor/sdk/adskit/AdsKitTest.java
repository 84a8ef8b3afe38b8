/*
 * Checks the ads kit's class-wide state: the mediation it found and the steps its initialization
 * goes through. After Phone.idle the kit is waiting for the app's consent check, and loading an ad
 * then throws. Showing the consent screen walks the status through displaying, mediation and
 * initialized. Skipping the step goes straight to initialized.
 */
package com.ralvalor.sdk.adskit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralvalor.sdk.adskit.AdsKit.InitializationStatus;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsKitTest {

    @Test
    public void theOneMediationOnTheClassPathIsMax() {
        assertEquals(AdsKit.Mediation.MAX, AdsKit.getMediation());
        assertEquals("max", AdsKit.getMediation().getMediationId());
    }

    @Test
    public void consentShownThenDismissedEndsTheInitializationAndOnlyThenAdsLoad() {
        Phone.idle();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(InitializationStatus.INITIALIZING_GDPR_WAITING_APP_TO_CHECK_2, AdsKit.getInitializationStatus());
        // Before initialization ends, loading an interstitial throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> AdsKit.loadInterstitial(activity, "fs-platine"));

        List<InitializationStatus> statuses = new ArrayList<>();
        List<Integer> consentEvents = new ArrayList<>();
        // Each initialization step records the status the kit reports at that moment.
        AdsKit.addInitialisationListener(() -> statuses.add(AdsKit.getInitializationStatus()));
        AdsKit.addUserConsentListener(event -> consentEvents.add(event.getEventType()));
        // Showing consent returns true, fires one event of type 1 and sets the status to
        // displaying.
        assertTrue(AdsKit.showConsentActivity(activity));
        assertEquals(Arrays.asList(1), consentEvents);
        assertEquals(InitializationStatus.INITIALIZING_GDPR_DISPLAYING_3, AdsKit.getInitializationStatus());

        // After Phone.idle the listener has seen three statuses, ending at initialized.
        Phone.idle();
        assertEquals(Arrays.asList(InitializationStatus.INITIALIZING_GDPR_DISPLAYING_3,
                InitializationStatus.INITIALIZING_MEDIATION_4, InitializationStatus.INITIALIZED_5), statuses);
        // Once initialized, consent is not shown again and skipping is refused with
        // IllegalStateException.
        assertFalse(AdsKit.showConsentActivity(activity));
        assertThrows(IllegalStateException.class, AdsKit::skipConsentCheckStep);
        // Only now does the interstitial load.
        assertTrue(AdsKit.loadInterstitial(activity, "fs-platine"));
    }

    @Test
    public void skippingTheConsentStepEndsTheInitializationWithoutAConsentScreen() {
        Phone.idle();
        List<Integer> consentEvents = new ArrayList<>();
        AdsKit.addUserConsentListener(event -> consentEvents.add(event.getEventType()));
        // Skipping from the waiting state ends initialization at once, with no consent events.
        AdsKit.skipConsentCheckStep();
        assertEquals(InitializationStatus.INITIALIZED_5, AdsKit.getInitializationStatus());
        assertTrue(consentEvents.isEmpty());
    }
}
