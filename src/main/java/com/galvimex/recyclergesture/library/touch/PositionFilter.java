package com.galvimex.recyclergesture.library.touch;

/**
 * Tells a drag gesture which adapter positions may be picked up and which stay in place.
 */
public interface PositionFilter {

    /**
     * @return true when the item at this position can start a drag.
     */
    boolean canDrag(int position);

    /**
     * @return true when the item at this position never moves, so a drag cannot swap with it.
     */
    boolean isFixed(int position);
}
