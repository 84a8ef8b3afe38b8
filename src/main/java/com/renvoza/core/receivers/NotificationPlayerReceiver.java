/*
 * Turns taps on a player notification's buttons into actions on two audio decks and the automix
 * manager. Static getters build PendingIntents that broadcast one action to a receiver class found
 * by name from the app's package prefix. onReceive, running in the app's concrete subclass, maps
 * each action to one of three things: opening an activity, starting the next automix transition,
 * or toggling play and pause on deck 0, deck 1 or the active deck. Subclasses supply the activity
 * intents and hear about each play or pause through the abstract callbacks.
 */
package com.renvoza.core.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.renvoza.core.R;
import com.renvoza.core.automix.AutomixManager;

/**
 * Receiver for Player notification actions.
 * <p/>
 * In order to receive Player notification actions, you should...
 * <ul>
 * <li>extend this abstract class
 * <li>implement all method.
 * <li>add receiver to your app's manifest
 * <li>create player notification
 * <li>set pending intent call on notification button
 * </ul>
 */
public abstract class NotificationPlayerReceiver extends BroadcastReceiver {

    /**
     * These actions are private, so they can only be sent through the static PendingIntent
     * getters. ACTION_CLOSE_APP is not handled in onReceive; it becomes the action of the intent
     * that starts the main activity.
     */
    private static final String ACTION_CLOSE = "NotificationPlayerReceiver.Actions.ACTION_CLOSE";
    private static final String ACTION_CLOSE_APP = "NotificationPlayerReceiver.Actions.ACTION_CLOSE_APP";
    private static final String ACTION_START_PLATINE_ACTIVITY = "NotificationPlayerReceiver.Actions.ACTION_START_PLATINE_ACTIVITY";
    private static final String ACTION_START_AUTOMIX_ACTIVITY = "NotificationPlayerReceiver.Actions.ACTION_START_AUTOMIX_ACTIVITY";
    private static final String ACTION_NEXT = "NotificationPlayerReceiver.Actions.ACTION_NEXT";
    private static final String ACTION_PLAY_PAUSE = "NotificationPlayerReceiver.Actions.ACTION_PLAY_PAUSE";
    private static final String ACTION_PLAY_PAUSE_DECK_A = "NotificationPlayerReceiver.Actions.ACTION_PLAY_PAUSE_DECK_A";
    private static final String ACTION_PLAY_PAUSE_DECK_B = "NotificationPlayerReceiver.Actions.ACTION_PLAY_PAUSE_DECK_B";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing happens when deck 0 has no controller, which also keeps the get(0) call for deck
        // 0 below from failing.
        if (SSDeck.getInstance().getDeckControllersForId(0).size() == 0) {
            return;
        }

        final String action = intent.getAction();

        AutomixManager automixManager = AutomixManager.getInstance(context);
        SSDeck deck = SSDeck.getInstance();
        SSDeckController deckA = deck.getDeckControllersForId(0).get(0);
        SSDeckController deckB = deck.getDeckControllersForId(1).get(0);

        switch (action) {
            case ACTION_CLOSE:
                Intent closeIntent = createMainIntent(context);
                // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP
                // brings an existing instance of the activity to the top instead of stacking a new
                // one.
                closeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                closeIntent.setAction(ACTION_CLOSE_APP);
                context.startActivity(closeIntent);
                break;
            case ACTION_START_PLATINE_ACTIVITY:
                Intent startPlatineIntent = createMainIntent(context);
                startPlatineIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(startPlatineIntent);
                break;
            case ACTION_START_AUTOMIX_ACTIVITY:
                Intent automixIntent = createAutomixIntent(context);
                automixIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(automixIntent);
                break;
            case ACTION_NEXT:
                automixManager.startNextTransition();
                break;
            case ACTION_PLAY_PAUSE_DECK_A:
                togglePlayback(context, deckA);
                break;
            case ACTION_PLAY_PAUSE_DECK_B:
                togglePlayback(context, deckB);
                break;
            case ACTION_PLAY_PAUSE:
                // getActiveDeck returning -1 means automix has no active deck; deck 0 is then
                // picked if it is playing, else deck 1. For example, with deck 0 playing the index
                // is 0 and deck 0 pauses; with both decks stopped the index is 1 and deck 1
                // starts.
                int deckIndex = automixManager.getActiveDeck();
                if (deckIndex == -1) {
                    deckIndex = deckA.isPlaying() ? 0 : 1;
                }
                SSDeckController deckController = deck.getDeckControllersForId(deckIndex).get(0);
                togglePlayback(context, deckController);
                break;
            default:
                // Any action not listed above throws, ACTION_CLOSE_APP included.
                throw new IllegalArgumentException("Action unsupported. Found : " + action);
        }
    }

    /**
     * The deck's current state picks the direction, and the subclass callback runs after the deck
     * call, with the receiver's context.
     */
    private void togglePlayback(Context context, SSDeckController deckController) {
        if (deckController.isPlaying()) {
            deckController.pause();
            onPlaybackPaused(context);
        } else {
            deckController.play();
            onPlaybackStarted(context);
        }
    }

    public static PendingIntent getNextIntent(Context context) {
        return buildActionIntent(context, ACTION_NEXT);
    }

    public static PendingIntent getCloseIntent(Context context) {
        return buildActionIntent(context, ACTION_CLOSE);
    }

    /**
     * Builds the receiver class name from resources. A package starting with the platine prefix
     * gives that prefix plus the suffix. A package starting with the live prefix gives app_package
     * plus the same suffix. A package matching neither leaves the name null, and
     * Class.forName(null) then throws NullPointerException rather than the IllegalStateException
     * below.
     */
    private static PendingIntent buildActionIntent(Context context, String action) {
        Intent intent;
        PendingIntent pendingIntent;

        String receiverClassName;
        Resources resources = context.getResources();
        String prefixPlatinePackage = resources.getString(R.string.prefix_platine_package);
        String prefixLivePackage = resources.getString(R.string.prefix_live_package);
        if (context.getPackageName().startsWith(prefixPlatinePackage)) {
            String broadCastReceiverName = ".receivers.NotificationPlayerReceiverApp";
            receiverClassName = prefixPlatinePackage + broadCastReceiverName;
        } else if (context.getPackageName().startsWith(prefixLivePackage)) {
            String broadCastReceiverName = ".receivers.NotificationPlayerReceiverApp";
            receiverClassName = resources.getString(R.string.app_package) + broadCastReceiverName;
        } else {
            receiverClassName = null;
        }
        Class<?> receiverPlayerClass = null;
        try {
            // Loading the class by name lets this code target the app's own subclass without
            // referring to it at compile time.
            receiverPlayerClass = Class.forName(receiverClassName);
            intent = new Intent(context, receiverPlayerClass);
            intent.setAction(action);
            // All these PendingIntents share request code 0 and the same component, but the action
            // takes part in intent matching. Each action therefore keeps its own PendingIntent,
            // and FLAG_UPDATE_CURRENT reuses it on repeat calls.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("The Notification Receiver of Player 'NotificationPlayerReceiverApp' no exsist in your application (The build way of reveiver is : " + receiverClassName + " ).");
        }
        return pendingIntent;
    }

    public static PendingIntent getPlayPauseIntent(Context context) {
        return buildActionIntent(context, ACTION_PLAY_PAUSE);
    }

    public static PendingIntent getPlayPauseDeckAIntent(Context context) {
        return buildActionIntent(context, ACTION_PLAY_PAUSE_DECK_A);
    }

    public static PendingIntent getPlayPauseDeckBIntent(Context context) {
        return buildActionIntent(context, ACTION_PLAY_PAUSE_DECK_B);
    }

    public static PendingIntent getPlatineIntent(Context context) {
        return buildActionIntent(context, ACTION_START_PLATINE_ACTIVITY);
    }

    public static PendingIntent getAutomixIntent(Context context) {
        return buildActionIntent(context, ACTION_START_AUTOMIX_ACTIVITY);
    }

    /**
     * Runs after a notification tap has started a deck.
     */
    protected abstract void onPlaybackStarted(Context context);

    protected abstract void onPlaybackPaused(Context context);

    /**
     * The intent returned here gets NEW_TASK and CLEAR_TOP added before it is passed to
     * startActivity, so it has to target an activity.
     */
    protected abstract Intent createAutomixIntent(Context context);

    /**
     * Used for both the open and close actions. For close, the intent's action is then replaced
     * with ACTION_CLOSE_APP.
     */
    protected abstract Intent createMainIntent(Context context);
}
