/*
 * Process-wide singleton that returns a deck to a neutral state, tells the listeners in its list
 * which deck was reset, and shows a load-error dialog. getInstance creates the instance on first
 * use, and the listener list belongs to that one instance.
 */
package com.renvoza.core.util;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.renvoza.core.R;
import com.renvoza.core.media.ContentLibrary;
import com.renvoza.core.ui.dialog.ConfirmationDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class SoundSystemUtils {

    public interface DeckResetListener {
        void onDeckReset(int deckId);
    }


    private static final String TAG_LOAD_ERROR_DIALOG = "SoundSystemUtils.Tag.LoadError";

    private final List<DeckResetListener> listeners = new ArrayList<>();

    private static SoundSystemUtils instance;


    private SoundSystemUtils() {
    }

    public static SoundSystemUtils getInstance() {
        if (instance == null) {
            instance = new SoundSystemUtils();
        }
        return instance;
    }

    public void resetDeckEffects(SSDeckController deck) {
        final ContentLibrary contentLibrary = ContentLibrary.getInstance();

        // EQ gains go to the 0.5 midpoint only when ContentLibrary reports itself available, while
        // every effect below is switched off in all cases.
        if (contentLibrary.isAvailable()) {
            deck.setEqLowGain(0.5f);
            deck.setEqMedGain(0.5f);
            deck.setEqHighGain(0.5f);
        }

        deck.setLoopActive(false);
        deck.setAbsorbActive(false);
        deck.setAbsorbAutoSequenceActive(false);
        deck.setBeatGridActive(false);
        deck.setEchoActive(false);
        deck.setFlangerActive(false);
        deck.setResonatorActive(false);
        deck.setGateActive(false);
        deck.setPhaserActive(false);
        deck.setBlissActive(false);
        deck.setReverbActive(false);
        deck.setCvTkFilterActive(false);
        deck.setDvTkFilterActive(false);
        deck.setReverseActive(false);

        // Listeners are told only after all deck changes, so they see the reset state.
        notifyDeckReset(deck.getDeckId());
    }

    public void notifyDeckReset(int deckId) {
        // Callbacks run on the caller's thread while the list's lock is held, so a listener that
        // blocks delays any other code synchronizing on the list.
        synchronized (listeners) {
            for (DeckResetListener listener : listeners) {
                listener.onDeckReset(deckId);
            }
        }
    }

    public void showLoadErrorDialog(final Context context, FragmentManager fragmentManager,
                                    int requestCode, ConfirmationDialogFragment.ConfirmationCallback callback) {
        ConfirmationDialogFragment confirmFragment = ConfirmationDialogFragment.newInstance(
                requestCode,
                R.string.a0,
                android.R.string.ok,
                context.getString(R.string.Z)
        );
        confirmFragment.setCallback(callback);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(confirmFragment, TAG_LOAD_ERROR_DIALOG);
        // commitAllowingStateLoss avoids an exception when the host's state is already saved,
        // though the dialog may then be lost on restore. The tag identifies the fragment in the
        // manager.
        ft.commitAllowingStateLoss();
    }

}
