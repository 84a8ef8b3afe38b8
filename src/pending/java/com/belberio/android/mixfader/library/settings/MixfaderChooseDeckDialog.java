/*
 * Builds an alert dialog that asks which of two decks to use for a job. The job and the initially
 * checked deck come in through the argument bundle set by newInstance. onAttach takes the hosting
 * activity as the DeckDialogCallback, and onDetach drops it again. OK reports the job together
 * with the deck read from the checked radio button, and Cancel reports onCancel. Both buttons do
 * nothing once the callback is gone.
 */
package com.belberio.android.mixfader.library.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belberio.android.mixfader.library.R;
import com.belberio.android.mixfader.library.b.MixFaderInfo;

/**
 * Dialog that displays the deck choice when user wants to select a job with a MixFader.
 */
public class MixfaderChooseDeckDialog extends DialogFragment {

    public static final String TAG = "MixfaderChooseDeckDialog";

    private static final String ARG_MIXFADER_JOB = "MixfaderChooseDeckDialog.ARG_MIXFADER_JOB";
    private static final String ARG_DEFAULT_DECK = "MixfaderChooseDeckDialog.ARG_DEFAULT_DECK";

    /**
     * Set in onAttach only while null and cleared in onDetach; the button handlers check it, so a
     * click after detach is ignored.
     */
    private DeckDialogCallback mCallback;

    /**
     * Called from onCreateDialog. A dialog built without newInstance, or with a partial bundle,
     * fails with IllegalArgumentException instead of silently reading the 0 that getInt returns
     * for a missing key.
     */
    private void ensureSaneArgs(Bundle args) {
        if (args == null) {
            throw new IllegalArgumentException("Args can't be null.");
        }

        if (!args.containsKey(ARG_MIXFADER_JOB)) {
            throw new IllegalArgumentException("Missing argument ARG_MIXFADER_JOB. Please use MixfaderChooseDeckDialog#newInstance(int job, int defaulSelectedDeck)");
        }

        if (!args.containsKey(ARG_DEFAULT_DECK)) {
            throw new IllegalArgumentException("Missing argument ARG_DEFAULT_DECK. Please use MixfaderChooseDeckDialog#newInstance(int job, int defaulSelectedDeck)");
        }
    }

    /**
     * @param mixfaderJob          Mix fader job.
     * @param defaultSelectedDeck Default selected radio button.
     * @return a new {@link MixfaderChooseDeckDialog}.
     */
    public static MixfaderChooseDeckDialog newInstance(int mixfaderJob, int defaultSelectedDeck) {

        MixfaderChooseDeckDialog fragment = new MixfaderChooseDeckDialog();

        Bundle args = new Bundle();
        args.putInt(ARG_MIXFADER_JOB, mixfaderJob);
        args.putInt(ARG_DEFAULT_DECK, defaultSelectedDeck);
        // Stored as fragment arguments, the job and deck stay available when the system re-creates
        // the fragment.
        fragment.setArguments(args);

        return fragment;
    }

    private void setTextToRadioButton(View radioGroup, int id, @StringRes int string) {
        final RadioButton radioButton = (RadioButton) radioGroup.findViewById(id);
        String label = getResources().getString(string);
        // Same first-letter capitalisation as the deck label in JobAdapter, so "abc" becomes
        // "Abc".
        label = label.substring(0, 1).toUpperCase() + label.substring(1);
        radioButton.setText(label);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An existing callback is kept. Otherwise a host activity that does not implement
        // DeckDialogCallback fails with IllegalStateException at attach time.
        if (mCallback == null) {
            if (!(activity instanceof DeckDialogCallback)) {
                throw new IllegalStateException("Activity must implements NoMixfaderDetectedFragment#Callback.");
            }

            mCallback = (DeckDialogCallback) activity;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();

        final Bundle args = getArguments();
        ensureSaneArgs(args);

        final int job = args.getInt(ARG_MIXFADER_JOB);
        int defaultSelectedId = args.getInt(ARG_DEFAULT_DECK);
        String jobLabel = MixFaderInfo.getLabel(context,job);

        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View radioGroup = LayoutInflater.from(context).inflate(R.layout.e, null);
        final RadioGroup radioGroupDeck = (RadioGroup) radioGroup.findViewById(R.id.p);
        // Deck 1 checks the second button, any other value the first one
        int defaultCheckId = defaultSelectedId == 1 ? R.id.o : R.id.n;
        radioGroupDeck.check(defaultCheckId);

        setTextToRadioButton(radioGroup, R.id.n, R.string.d);
        setTextToRadioButton(radioGroup, R.id.o, R.string.e);

        // Formats the title resource with the job label as its argument.
        String title = getResources().getString(R.string.g, jobLabel);

        return new AlertDialog.Builder(context, R.style.a)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallback != null) {
                            // The group is read here, at click time, so the user's latest choice
                            // is used rather than the default.
                            int checkedRadioButtonId = radioGroupDeck.getCheckedRadioButtonId();
                            // Maps back to a deck number: the first button gives 0 and anything
                            // else gives 1. For example, defaultSelectedDeck 1 checks the second
                            // button and an unchanged OK reports deck 1, while defaultSelectedDeck
                            // 5 checks the first button and reports 0.
                            int deck = checkedRadioButtonId == R.id.n ? 0 : 1;

                            mCallback.onDeckSelected(job, deck);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallback != null) {
                            mCallback.onCancel();
                        }
                    }
                })
                .setView(radioGroup)
                .create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the dialog holding a detached activity and turns later
        // button clicks into no-ops.
        mCallback = null;
    }

    /**
     * Callback of {@link MixfaderChooseDeckDialog}.
     */
    public interface DeckDialogCallback {

        /**
         * User has cancelled the operation.
         */
        void onCancel();

        /**
         * User has selected a deck.
         */
        void onDeckSelected(int mixfaderJob, int deckSelected);
    }
}
