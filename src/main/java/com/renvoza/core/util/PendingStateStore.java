package com.renvoza.core.util;

import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state of the library screens kept while they are left and reopened: the stack of
 * intents that opened them, and the page, list scroll state and order type of the pager shown last.
 */
public class PendingStateStore {

    private static PendingStateStore instance;

    private final List<Intent> intents = new ArrayList<>();
    private int position;
    private Parcelable parcelable;
    private int orderType = -1;

    public static PendingStateStore getInstance() {
        if (instance == null) {
            instance = new PendingStateStore();
        }
        return instance;
    }

    /**
     * The live list: callers add, read and clear it in place.
     */
    public List<Intent> getIntents() {
        return intents;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Parcelable getParcelable() {
        return parcelable;
    }

    public void setParcelable(Parcelable parcelable) {
        this.parcelable = parcelable;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }
}
