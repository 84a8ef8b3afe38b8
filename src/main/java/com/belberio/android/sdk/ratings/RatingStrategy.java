package com.belberio.android.sdk.ratings;

/**
 * Strategy that tells if the ratings dialog should be shown or not.
 */
public interface RatingStrategy {

    /**
     * Determine if the default ratings dialog should be shown or not.
     * Please use {@link RatingManager#getRating(Context)} and {@link RatingManager#hasRated(Context)}
     * to build your logic.
     *
     * @return true if you wants to show the ratings dialog, false otherwise.
     */
    boolean shouldShowRating();

}
