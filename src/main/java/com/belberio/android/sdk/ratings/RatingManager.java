package com.belberio.android.sdk.ratings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Helper class for storing the rating of the application and showing the ratings dialog.
 */
public final class RatingManager {

    /**
     * Stored in the app's default shared preferences, so this key must not collide with the app's
     * own keys in that file.
     */
    private static final String KEY_RATING = "Ratings.Key.KEY_RATING";
    /**
     * Sentinel meaning "not rated". Saved ratings are always within 0..5, so -1 never matches a
     * stored value. Changing this to a value within 0..5 would make a saved rating equal to it
     * read as not rated.
     */
    public static float defaultRating = -1f;

    /**
     * Returns the ratings of the application as a float.
     *
     * @param context Calling context.
     * @return Returns the rating of the application. If no rating is set, {@link #defaultRating} is returned.
     */
    public static float getRating(@NonNull Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the current defaultRating until saveRating has succeeded once.
        return prefs.getFloat(KEY_RATING, defaultRating);
    }

    /**
     * Checks whether the app has already been rated.
     *
     * @param context Calling context.
     * @return Returns true if the stored rating differs from {@link #defaultRating}. False
     * otherwise.
     */
    public static boolean hasRated(@NonNull Context context) {
        // Float.compare gives an exact bitwise comparison: a stored 3.5 against the default -1
        // gives true, and nothing saved gives false.
        return Float.compare(getRating(context), defaultRating) != 0;
    }

    /**
     * Starts an activity to open the Android store for this application.
     *
     * @param context Calling context.
     */
    public static void openStore(@NonNull Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // If no installed app handles market: URIs, startActivity throws
        // ActivityNotFoundException.
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Saves the rating of the application.
     *
     * @param context Calling context.
     * @param rating  Application rating as float.
     * @return True if persisting the rating succeeded, false otherwise.
     */
    public static boolean saveRating(@NonNull Context context, float rating) {
        // The inclusive 0..5 check keeps the -1 sentinel from ever being persisted.
        if (rating < 0 || rating > 5) {
            throw new IllegalArgumentException("Rating should be between 0 and 5. Found " + rating);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(KEY_RATING, rating);
        // commit writes synchronously and reports success, which RatingFragment needs before it
        // broadcasts. apply would return no result.
        return editor.commit();
    }

    /**
     * Create a new instance of {@link RatingBuilder}
     *
     * @param context context
     * @return The builder of ratings
     */
    public static RatingBuilder newBuilder(@NonNull Context context) {
        return new RatingBuilder(context);
    }

    /**
     * Builder of ratings dialog
     */
    public static class RatingBuilder {

        protected Context context;
        protected int theme;
        protected String title;
        protected int layoutId;
        protected int ratingBarId;
        protected RatingStrategy strategy;

        /**
         * Private ctor
         *
         * @param context context
         */
        private RatingBuilder(@NonNull Context context) {
            this.context = context;
            this.theme = R$style.ratingTheme;
            // The title resource receives the app label as its format argument. loadLabel resolves
            // both a string resource label and a literal label.
            this.title = context.getString(
                    R$string.ratingTitle,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()
            );
            this.layoutId = R$layout.ratingLayout;
            this.ratingBarId = R$id.ratingBar;
        }

        /**
         * Show the rating dialog if {@link RatingStrategy#shouldShowRating()} returns true.
         * Check that the dialog has not been already shown, if yes return false to avoid displaying
         * 2 dialogs.
         * <p>
         * If you need to check later if the dialog has been successfully shown and you can't
         * take any decision because you don't know the dialog rating value,
         * please use {@link RatingManager#hasRated(Context)} to guess it.
         * </p>
         *
         * @param fragmentManager Fragment manager
         * @param strategy        strategy to apply.
         * @return true if the dialog has been shown, false otherwise
         */
        public boolean show(@NonNull FragmentManager fragmentManager, @NonNull RatingStrategy strategy) {
            // @NonNull is not enforced at runtime, so null is checked explicitly.
            if (strategy == null) {
                throw new IllegalArgumentException("Rating strategy can't be null");
            }
            this.strategy = strategy;
            // The strategy is consulted first. When it declines, no fragment lookup or transaction
            // takes place.
            boolean isShowRating = strategy.shouldShowRating();
            if (isShowRating) {
                // Check if rating fragment is already managed by fragment manager
                Fragment ratingFragment = fragmentManager.findFragmentByTag("RatingFragment");
                if (ratingFragment != null && ratingFragment.isAdded()) {
                    return false;
                }

                // Create and show rating alert dialog
                RatingFragment.newInstance(theme, title, layoutId, ratingBarId)
                        .show(fragmentManager, "RatingFragment");
                return true;
            }
            return false;
        }

        /**
         * Set custom layout ID and rating id bar
         *
         * @param layoutId    layout id
         * @param ratingBarId rating bar id
         * @return the builder
         */
        public RatingBuilder setLayoutIds(int layoutId, int ratingBarId) {
            // Both IDs are set together because ratingBarId must exist inside layoutId.
            this.layoutId = layoutId;
            this.ratingBarId = ratingBarId;
            return this;
        }

        /**
         * Set custom theme
         *
         * @param theme theme
         * @return the builder
         */
        public RatingBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        /**
         * Set custom title
         *
         * @param title title to set
         * @return the builder
         */
        public RatingBuilder setTitle(@NonNull String title) {
            this.title = title;
            return this;
        }
    }
}
