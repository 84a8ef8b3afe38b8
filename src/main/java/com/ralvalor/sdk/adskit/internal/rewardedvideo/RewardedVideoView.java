/*
 * Screen actions the presenter needs: show a loading error and close the screen.
 */
package com.ralvalor.sdk.adskit.internal.rewardedvideo;

public interface RewardedVideoView {

    void displayErrorMessage();
    void hideScreen();
}
