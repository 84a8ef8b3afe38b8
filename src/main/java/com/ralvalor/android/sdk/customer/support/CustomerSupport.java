/*
 * Holds one lazily created shared instance that keeps a list of event listeners and opens the
 * support screen. Events are pushed to every registered listener, in registration order, through
 * the two notify methods. start hands the context and config on to CustomerSupportActivity.
 */
package com.ralvalor.android.sdk.customer.support;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class CustomerSupport {

    private final List<CustomerSupportListener> listeners;
    private static CustomerSupport instance;

    private CustomerSupport() {
        listeners = new ArrayList<>();
    }

    public static CustomerSupport getInstance() {
        // The instance is created on the first call and later calls return the same object, so
        // listeners registered on it stay registered.
        if (instance == null) {
            instance = new CustomerSupport();
        }
        return instance;
    }

    public void addListener(CustomerSupportListener listener) {
        // The list allows duplicates: a listener added twice is notified twice, and each
        // removeListener call drops only one occurrence.
        listeners.add(listener);
    }

    public void removeListener(CustomerSupportListener listener) {
        listeners.remove(listener);
    }

    protected void notifyEvent(final String event, final String parameter) {
        for (CustomerSupportListener listener : listeners) {
            listener.onEvent(event, parameter);
        }
    }

    protected void notifyEventWithFlag(final String event, final String flag, final boolean enabled) {
        for (CustomerSupportListener listener : listeners) {
            listener.onEventWithFlag(event, flag, enabled);
        }
    }

    public void start(Context context, SupportConfig config) {
        CustomerSupportActivity.start(context, config);
    }

    public interface CustomerSupportListener {
        /**
         * Notify support event
         *
         * @param event           the event string
         * @param categoryChoosed the category choosed
         */
        void onEvent(String event, String categoryChoosed);

        /**
         * Notify support event with contact flag
         *
         * @param event           the event
         * @param contactType     the contact type
         * @param success         the contact status
         */
        void onEventWithFlag(String event, String contactType, boolean success);
    }
}
