/*
 * Adds a checked flag, false until set, to the pressed-state tracking inherited from Selector.
 */
package com.renvoza.core.ui.selector;

/**
 * Represent a boolean Selector.
 */
public abstract class BooleanSelector extends Selector {

    private boolean checked = false;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
