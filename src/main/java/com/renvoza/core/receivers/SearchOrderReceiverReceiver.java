package com.renvoza.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcast receiver for communication related to search order.
 */
public class SearchOrderReceiverReceiver extends BroadcastReceiver {

    // SEND ACTION
    private static final String BASE_NAME = "SearchOrderReceiverReceiver.";
    /**
     * This action must be in intentFilter and matched in onReceive. Any other action reaches the
     * default branch and throws.
     */
    private static final String ACTION_ORDER_CHANGED = BASE_NAME + "ACTION_ORDER_CHANGED";

    private static final IntentFilter intentFilter = new IntentFilter();

    static {
        intentFilter.addAction(ACTION_ORDER_CHANGED);
    }

    // REGISTER / UNREGISTER -----------------------------------------------------------------------
    protected Context context;

    /**
     * Create a new instance of {@link SearchOrderReceiverReceiver}
     *
     * @param context the context to register/unregister it.
     */
    public SearchOrderReceiverReceiver(Context context) {
        this.context = context;
    }

    /**
     * Call this method to register the receiver
     *
     * @param receiver the receiver to register
     */
    public static void registerSearchOrderReceiver(SearchOrderReceiverReceiver receiver) {
        // Registration is local, so only sendOrderChanged calls in this process reach the
        // receiver. Pair it with unregisterSearchOrderReceiver.
        LocalBroadcastManager.getInstance(receiver.context)
                .registerReceiver(receiver, intentFilter);
    }

    /**
     * Call this method to unregister this receiver
     *
     * @param receiver the receiver to unregister
     */
    public static void unregisterSearchOrderReceiver(SearchOrderReceiverReceiver receiver) {
        LocalBroadcastManager.getInstance(receiver.context)
                .unregisterReceiver(receiver);
    }


    // ORDER CHANGED --------------------------------------------------------------------------
    private static final String ARG_START_POS = "SearchOrderReceiverReceiver.ARG_START_POS";
    /**
     * Both keys are written by sendOrderChanged and read in onReceive only through these
     * constants.
     */
    private static final String ARG_END_POS = "SearchOrderReceiverReceiver.ARG_END_POS";

    /**
     * Callback when the search order changed.
     * @param startPos start position of changed item.
     * @param endPos end position of changed items.
     */
    protected void onOrderChanged(int startPos, int endPos) {
    }

    /**
     * Send broadcast that search order has changed.
     * @param context       current context.
     * @param startPos      start modification position.
     * @param endPos        end modification position.
     */
    public static void sendOrderChanged(Context context, int startPos, int endPos) {
        Intent intent = new Intent(ACTION_ORDER_CHANGED);
        intent.putExtra(ARG_START_POS, startPos);
        intent.putExtra(ARG_END_POS, endPos);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    // ON RECEIVE -----------------------------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case ACTION_ORDER_CHANGED: {
                // This check catches only a missing Bundle. A Bundle without ARG_START_POS or
                // ARG_END_POS still passes and delivers 0 for the missing position.
                if (intent.getExtras() == null) {
                    throw new IllegalArgumentException("Missings ARG_START_POS or ARG_END_POS," +
                            " please use sendOrderChanged");
                }
                onOrderChanged(intent.getExtras().getInt(ARG_START_POS),
                        intent.getExtras().getInt(ARG_END_POS));
            }
            // The break sits after the case block but still ends the case, so control never falls
            // into default.
            break;
            default:
                throw new IllegalArgumentException("Unsupported action found : " + action);
        }
    }
}
