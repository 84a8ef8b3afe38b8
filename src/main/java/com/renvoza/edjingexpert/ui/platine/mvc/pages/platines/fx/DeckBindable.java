/*
 * Lets a view be tied to one deck by its id after construction.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx;

public interface DeckBindable {
    void bindToDeck(int deckId);
}
