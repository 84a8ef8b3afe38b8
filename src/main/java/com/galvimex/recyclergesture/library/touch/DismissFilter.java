package com.galvimex.recyclergesture.library.touch;

/**
 * Tells the swipe-to-dismiss gesture which adapter positions may be swiped away.
 */
public interface DismissFilter {

    /**
     * @return true when the item at this position can be swiped away.
     */
    boolean canDismiss(int position);

    /**
     * @return true when the item at this position never moves.
     */
    boolean isFixed(int position);
}
