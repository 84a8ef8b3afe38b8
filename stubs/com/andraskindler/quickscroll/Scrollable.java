// Replacement for the QuickScroll library's adapter contract (not served by any registry): what a
// list adapter answers so that a QuickScroll bar can label and jump to its rows.
package com.andraskindler.quickscroll;

/**
 * Implemented by the adapter of a list bound to a {@link QuickScroll}.
 */
public interface Scrollable {

    /**
     * @return the text the indicator shows while the handle is over the given row.
     */
    String getSectionTitle(int position, int section);

    /**
     * @return the row the list jumps to when the handle is over the given row.
     */
    int getPositionForSection(int position, int section);
}
