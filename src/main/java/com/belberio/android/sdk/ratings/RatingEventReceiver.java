package com.belberio.android.sdk.ratings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

/**
 * Subclass of BroadcastReceiver. Should be used in conjunction with RatingFragment to
 * handle ratings selection by the user.
 * RatingEventReceiver extension should not be exported.
 */
public class RatingEventReceiver extends BroadcastReceiver {

    private static final String ACTION_RATING_CANCELLED = "com.belberio.android.sdk.ratings.ACTION_RATING_CANCELLED";
    private static final String ACTION_RATING_COMPLETED = "com.belberio.android.sdk.ratings.ACTION_RATING_COMPLETED";
    private static final String EXTRA_RATING_VALUE = "com.belberio.android.sdk.ratings.EXTRA_RATING_VALUE";
    /**
     * Sender and receiver both build the permission by appending this suffix to the package name,
     * so they always agree. For example, package "com.example.app" gives
     * "com.example.app.permission.RATING".
     */
    private static final String RATING_PERMISSION_SUFFIX = ".permission.RATING";

    /**
     * Shared by every registered receiver, and only these two actions get through it.
     */
    private static final IntentFilter filter;

    /**
     * Static ctor
     */
    static {
        filter = new IntentFilter();
        filter.addAction(ACTION_RATING_CANCELLED);
        filter.addAction(ACTION_RATING_COMPLETED);
    }

    /**
     * Helper to register the broadcast receiver in the calling activity.
     *
     * @param context  calling context
     * @param receiver receiver to be registered
     */
    public static void register(@NonNull Context context,
                                @NonNull RatingEventReceiver receiver) {
        String permission = context.getPackageName() + RATING_PERMISSION_SUFFIX;
        // Only broadcasters holding the permission can reach this receiver. A null handler makes
        // onReceive run on the main thread.
        context.registerReceiver(receiver, filter, permission, null);
    }

    /**
     * Helper to send an intent to cancel the rating process in calling activity.
     *
     * @param context calling context
     */
    public static void sendCancelled(@NonNull Context context) {
        Intent intent = new Intent(ACTION_RATING_CANCELLED);
        String permission = context.getPackageName() + RATING_PERMISSION_SUFFIX;
        // Only receivers holding the same permission get this broadcast.
        context.sendBroadcast(intent, permission);
    }

    /**
     * Helper to send an intent to complete the rating process in calling activity.
     *
     * @param context calling context
     * @param rating  rating value. Value has to be included between 0 and 5 (inclusive).
     */
    public static void sendCompleted(@NonNull Context context, float rating) {
        // The range is inclusive and checked before the intent is built, so a value outside 0..5
        // is never broadcast.
        if (rating < 0 || rating > 5) {
            throw new IllegalArgumentException("Rating should be between 0 and 5. Found " + rating);
        }
        Intent intent = new Intent(ACTION_RATING_COMPLETED);
        intent.putExtra(EXTRA_RATING_VALUE, rating);
        String permission = context.getPackageName() + RATING_PERMISSION_SUFFIX;
        context.sendBroadcast(intent, permission);
    }

    /**
     * Helper to unregister the broadcast receiver in the calling activity.
     *
     * @param context  calling context
     * @param receiver receiver to be unregistered
     */
    public static void unregister(@NonNull Context context,
                                  @NonNull RatingEventReceiver receiver) {
        // Android throws IllegalArgumentException if this receiver is not currently registered.
        context.unregisterReceiver(receiver);
    }

    /**
     * Check rating validity
     *
     * @param rating rating to check
     */
    public void checkRating(float rating) {
        if (rating < 0 || rating > 5) {
            throw new IllegalArgumentException("Rate has to be between 0 and 5. Found " + rating);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the constant means a null action is not dereferenced. A null action
        // falls through to the exception below.
        if (ACTION_RATING_CANCELLED.equals(action)) {
            onRatingCancelled();
        } else if (ACTION_RATING_COMPLETED.equals(action)) {
            // A missing extra yields -1, and checkRating rejects that with an
            // IllegalArgumentException.
            float rate = intent.getFloatExtra(EXTRA_RATING_VALUE, -1);
            checkRating(rate);
        } else {
            throw new IllegalArgumentException("Action not supported. Found " + action);
        }
    }

    /**
     * Callback executed when user rating process is cancelled.
     */
    public void onRatingCancelled() {
        // User has cancelled the rating process
        // PUT YOUR LOGIC HERE
    }
}
