/*
 * Immutable event holding one integer type code for a step of the user consent screen flow. The
 * code is fixed at construction and reported unchanged by the getter and by toString.
 */
package com.ralvalor.sdk.adskit.consent;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Events related to state of {@link com.ralvalor.sdk.adskit.AdsKit} during the GDPR consent lifecycle.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class UserConsentEvent {

    public static final int TYPE_CONSENT_SCREEN_DISPLAYED = 1;
    public static final int TYPE_CONSENT_SCREEN_BTN_ACCEPT_CLICKED = 2;
    public static final int TYPE_CONSENT_SCREEN_BTN_DECLINE_CLICKED = 3;
    public static final int TYPE_CONSENT_SCREEN_SKIPPED_ALREADY_ACCEPTED = 4;
    public static final int TYPE_CONSENT_SCREEN_SKIPPED_BY_MOPUB = 5;

    // SOURCE retention means this annotation only guides lint and the compiler; nothing checks the
    // value at runtime.
    @IntDef({TYPE_CONSENT_SCREEN_DISPLAYED,
            TYPE_CONSENT_SCREEN_BTN_ACCEPT_CLICKED,
            TYPE_CONSENT_SCREEN_BTN_DECLINE_CLICKED,
            TYPE_CONSENT_SCREEN_SKIPPED_ALREADY_ACCEPTED,
            TYPE_CONSENT_SCREEN_SKIPPED_BY_MOPUB})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {
    }

    private final int eventType;

    // Any int is stored as given, so a code outside 1 to 5 passes without error.
    public UserConsentEvent(@EventType final int eventType) {
        this.eventType = eventType;
    }

    /**
     * @return The event type of the current {@link UserConsentEvent}.
     */
    public int getEventType() {
        return eventType;
    }

    @Override
    public String toString() {
        return "UserConsentEvent: {" +
                "type: " + getEventType() +
                " }";
    }
}
