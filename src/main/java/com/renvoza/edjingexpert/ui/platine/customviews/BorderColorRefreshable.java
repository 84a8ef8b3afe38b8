package com.renvoza.edjingexpert.ui.platine.customviews;

/**
 * A menu button whose border colour is put back once its slide animation ends.
 */
public interface BorderColorRefreshable {

    void refreshBorderColor();
}
