/*
 * Carries deck elapsed time, record time and automix start notices between components as
 * in-process local broadcasts. Each static send method packs its values into an Intent under a
 * fixed action and extra keys. A receiver instance registered through registerTimerReceiver gets
 * those intents in onReceive. onReceive unpacks them and calls the matching overridable callback.
 * Each instance keeps its context so that registration and unregistration hit the same
 * LocalBroadcastManager.
 */
package com.renvoza.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The on* callbacks do nothing here, so a subclass overrides only the messages it cares about.
 */
public class TimerReceiver extends BroadcastReceiver {

    private static final String TIMEOBS_DATA_TIME = "TimeObs.Data.time";
    /**
     * One deck key is shared by both the deck-time and automix-start messages.
     */
    private static final String TIMEOBS_DATA_DECK = "TimeObs.Data.deck";
    private static final String TIMEOBS_DATA_TIMERECORD = "TimeObs.Data.time.record";
    /**
     * Automix start stores its time under its own key rather than TIMEOBS_DATA_TIME, so onReceive
     * must read a different key for each action.
     */
    private static final String TIMEOBS_DATA_AUTOMIXSTART = "TimeObs.Data.timeToEnd";

    // LOCAL MESSAGE CENTER
    private static final String ACTION_UPDATE_TIME_DECK = "NotificationTimerObs.updateTimeDeck";
    private static final String ACTION_AUTOMIX_START = "NotificationTimerObs.automixStart";
    private static final String ACTION_UPDATE_TIME_RECORD = "NotificationTimerObs.updateTimeRecord";

    /**
     * A single static filter is shared by every instance and lists all three actions, so one
     * registration receives every timer message.
     */
    private static final IntentFilter intentFilter = new IntentFilter();
    static {
        intentFilter.addAction(ACTION_UPDATE_TIME_DECK);
        intentFilter.addAction(ACTION_AUTOMIX_START);
        intentFilter.addAction(ACTION_UPDATE_TIME_RECORD);
    }


    // REGISTER / UNREGISTER ------------------------------------------------------------------
    protected Context context;


    /**
     * Stored so that register and unregister resolve the LocalBroadcastManager from the same
     * context.
     */
    public TimerReceiver(Context context) {
        this.context = context;
    }

    /**
     * Register before expecting callbacks, and unregister this same instance afterwards so it
     * stops receiving messages.
     */
    public static void registerTimerReceiver(TimerReceiver receiver) {
        LocalBroadcastManager.getInstance(receiver.context).registerReceiver(receiver, intentFilter);
    }

    public static void unregisterTimerReceiver(TimerReceiver receiver) {
        LocalBroadcastManager.getInstance(receiver.context).unregisterReceiver(receiver);
    }


    // UPDATE TIME DECK ----------------------------------------------------------------------------
        /**
         * Callback to return the elapsed time of a deck.
         *
         * @param time time
         * @param deck deck
         */
        public void onUpdateTimeDeck(int time, int deck) {

        }

    /**
     * The deck value is passed through unchanged, and onReceive hands it back in the second
     * callback argument.
     */
    public static void sendUpdateTimeDeck(Context context, int time, int deck) {
        Intent intent = new Intent(ACTION_UPDATE_TIME_DECK);
        intent.putExtra(TIMEOBS_DATA_TIME, time);
        intent.putExtra(TIMEOBS_DATA_DECK, deck);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    // UPDATE TIME RECORD ---------------------------------------------------------------------
    /**
     * Callback to return the record time.
     *
     * @param time time
     */
    public void onUpdateTimeRecord(int time) {

    }

    /**
     * The record message carries no deck, only the time.
     */
    public static void sendUpdateTimeRecord(Context context, int time) {
        Intent intent = new Intent(ACTION_UPDATE_TIME_RECORD);
        intent.putExtra(TIMEOBS_DATA_TIMERECORD, time);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    // AUTOMIX STARTED ------------------------------------------------------------------------
        /**
         * Callback to return the time left before the end when the automix starts.
         *
         * @param time time to end
         * @param deck deck
         */
        public void onAutomixStart(int time, int deck) {

        }

        /**
         * The deck goes under the same key used by sendUpdateTimeDeck.
         */
        public static void sendAutomixStart(Context context, int time, int deck) {
            Intent intent = new Intent(ACTION_AUTOMIX_START);
            intent.putExtra(TIMEOBS_DATA_AUTOMIXSTART, time);
            intent.putExtra(TIMEOBS_DATA_DECK, deck);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }


    // ON RECEIVE -----------------------------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent with no action makes the string switch throw NullPointerException. An action
        // outside the three handled here reaches the default branch and throws.
        switch (action) {
            case ACTION_AUTOMIX_START: {
                Bundle extras = intent.getExtras();
                // Zero defaults apply when there are no extras. Bundle.getInt also returns 0 for a
                // missing key, so an intent with no extras yields onAutomixStart(0, 0).
                int time = 0;
                int deck = 0;
                if (extras != null) {
                    time = extras.getInt(TIMEOBS_DATA_AUTOMIXSTART);
                    deck = extras.getInt(TIMEOBS_DATA_DECK);
                }
                onAutomixStart(time, deck);
                break;
            }
            case ACTION_UPDATE_TIME_DECK: {
                Bundle extras = intent.getExtras();
                int time = 0;
                int deck = 0;
                if (extras != null) {
                    time = extras.getInt(TIMEOBS_DATA_TIME);
                    deck = extras.getInt(TIMEOBS_DATA_DECK);
                }
                onUpdateTimeDeck(time, deck);
                break;
            }
            // Only a time is read for the record message, so a missing extra gives
            // onUpdateTimeRecord(0).
            case ACTION_UPDATE_TIME_RECORD: {
                Bundle extras = intent.getExtras();
                int time = 0;
                if (extras != null) {
                    time = extras.getInt(TIMEOBS_DATA_TIMERECORD);
                }
                onUpdateTimeRecord(time);
                break;
            }
            default:
                throw new IllegalArgumentException("Unsupported action found : " + action);
        }
    }
}
