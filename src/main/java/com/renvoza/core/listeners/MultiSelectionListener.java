/*
 * Controls a multi-selection mode and its selected-item count; starting it also hands over a
 * DialogCallback.
 */
package com.renvoza.core.listeners;

public interface MultiSelectionListener {

    void startMultiSelection(DialogCallback closeListener, int nbItemSelected);

    void stopMultiselection();

    void setNbItemSelected(int nbItemSelected);
}
