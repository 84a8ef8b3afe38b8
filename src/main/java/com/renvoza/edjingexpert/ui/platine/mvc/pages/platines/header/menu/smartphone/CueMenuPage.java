/*
 * Menu page for a deck's four cue pads. It shows a CuesButton whose presses set, remove or trigger
 * cue points on the deck controller, and each set or removal is persisted through DeckManager.
 * While shown, the page listens for a local data-reset broadcast that clears all four pads and
 * their cue points. onShow registers that receiver and refreshes the pad lights from the
 * controller; onHide unregisters it.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.automix.DeckManager;
import com.renvoza.edjingexpert.ui.platine.customviews.CuesButton;

/**
 * Représentation GRAPHIQUE du menu CUE
 */
public class CueMenuPage extends AbstractMenuPage implements CuesButton.OnCuesButtonListener {

    private SSDeckController deckController;
    private CuesButton cuesButton;

    /**
     * On a data reset, the button is looked up again from pageView. Pads 0 to 3 are switched off
     * and their cue positions removed, then the button is redrawn.
     */
    private BroadcastReceiver cuesReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //call when interface data reset
            cuesButton = (CuesButton) pageView.findViewById(R.id.cuesButton);
            for (int i = 0; i < 4; i++) {
                cuesButton.setPadState(false, i);
                deckController.removeCuePositionForCueIndex(i);
            }
            cuesButton.invalidate();
        }
    };

    public CueMenuPage(Context context, int deckIndex) {
        super("MenuCue", context, deckIndex);
        // Uses the first controller registered for this deck index. Deck index 1 gets the second
        // deck's foreground color; other indices keep the layout's color.
        deckController = SSDeck.getInstance().getDeckControllersForId(deckIndex).get(0);

        cuesButton = (CuesButton) pageView.findViewById(R.id.cuesButton);
        cuesButton.setOnCuesButtonListener(this);
        if (this.deckIndex == 1) {
            cuesButton.setColorForeground(pageView.getResources().getColor(R.color.cuesForegroundB));
        }
    }

    @Override
    public void onPadPressed(int padId) {
        // A cue point is only set when a track is loaded; the controller chooses its position. The
        // deck's cue points are then saved.
        if (deckController.isLoaded()) {
            deckController.setCuePointForCueIndex(padId);

            DeckManager.getInstance(context).saveCuePoints(deckIndex);
        }
    }

    @Override
    public void onPadReleased(int padId) {
        // Unlike a press, removal and saving happen whether or not a track is loaded.
        deckController.removeCuePositionForCueIndex(padId);
        DeckManager.getInstance(context).saveCuePoints(deckIndex);
    }

    @Override
    public void onPadToggled(int padId, boolean on) {
        deckController.setCuePress(padId, on);
    }

    @Override
    public void layoutContent(int l, int t, int r, int b) {
        super.layoutContent(l, t, r, b);

        // The button sits at x 0 with its measured width. Top and bottom are inset by the button's
        // own padding, which matches the height computed in measureContent.
        int right = cuesButton.getMeasuredWidth();
        cuesButton.layout(0, t + cuesButton.getPaddingTop(), right, b - cuesButton.getPaddingBottom());
    }

    @Override
    public void measureContent(int widthMeasureSpec, int heightMeasureSpec) {
        super.measureContent(widthMeasureSpec, heightMeasureSpec);

        // The button gets the page's full measured width and its height minus its own vertical
        // padding. For example, a 120 px page with 10 px padding on each side gives 100 px.
        int wms = View.MeasureSpec.makeMeasureSpec(pageView.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int hms = View.MeasureSpec.makeMeasureSpec(pageView.getMeasuredHeight() - cuesButton.getPaddingTop() - cuesButton.getPaddingBottom(), View.MeasureSpec.EXACTLY);

        cuesButton.measure(wms, hms);

    }

    @Override
    public void onShow() {
        super.onShow();

        //register data reset receiver
        LocalBroadcastManager.getInstance(pageView.getContext()).registerReceiver(cuesReceiver, new IntentFilter("Build_Key.DATA_RESET"));
        updateCueButtons();
    }

    @Override
    public void onHide() {
        //unregister data reset receiver
        LocalBroadcastManager.getInstance(pageView.getContext()).unregisterReceiver(cuesReceiver);

        super.onHide();
    }

    public void updateCueButtons() {
        for (int i = 0; i < 4; i++) {
            // A cue time of -1 marks an empty slot; any other value lights that pad.
            double cueTime = deckController.getCuePointForCueIndex(i);
            if (cueTime != -1) {
                cuesButton.setPadState(true, i);
            } else {
                cuesButton.setPadState(false, i);
            }
        }
        cuesButton.invalidate();
    }

    @Override
    public void onRestoreState(Bundle bundle) {

    }

    @Override
    public void onSaveState(Bundle bundle) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.platine_composant_menu_cue;
    }
}
