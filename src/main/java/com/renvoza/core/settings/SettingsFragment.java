/*
 * Builds a preference-based settings screen for two decks. onCreate inflates the subclass's XML,
 * looks up each known preference by its string key and attaches the shared clickListener to it.
 * handlePreferenceClick maps a clicked preference to an action: a reset confirmation, a mode
 * toggle on both decks, a web page, an email, a store link or customer support. initControllers
 * must run before any method that indexes deckControllers. Nested preference screens open as
 * dialogs and get a toolbar added when clicked, and subclasses supply the URLs, resources, XML and
 * reset callback.
 */
package com.renvoza.core.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableController;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.WebViewActivity;
import com.renvoza.core.activities.settings.CrossfaderSettingsActivity;
import com.renvoza.core.automix.DeckManager;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.compatibility.SupportConfigFactory;
import com.renvoza.core.database.PreLoadDatabaseHelper;
import com.renvoza.core.ui.preferences.CrossfaderModePreference;
import com.renvoza.core.util.DialogUtils;
import com.ralvalor.android.sdk.customer.support.CustomerSupport;
import com.ralvalor.android.sdk.customer.support.SupportCategory;
import com.ralvalor.android.sdk.customer.support.SupportConfig;
import com.ralvalor.android.sdk.customer.support.SupportQuestion;
import app.local.source.LocalMediaSource;

import java.util.List;

/**
 * Preference fragment for the settings
 */
@SuppressWarnings("deprecation")
public abstract class SettingsFragment extends PreferenceFragment {

    /**
     * Index 0 holds the first controller of deck 0 and index 1 the first of deck 1; the array
     * stays null until initControllers runs.
     */
    protected SSDeckController[] deckControllers;
    protected List<SSTurntableController> turntableControllers;
    /**
     * Attached to each preference found in onCreate, which reads the reference at that moment. A
     * value assigned later is not seen by those preferences.
     */
    protected Preference.OnPreferenceClickListener clickListener;
    protected Resources resources;
    protected CrossfaderModePreference crossfaderPreference;
    protected Preference helpPreference;
    protected Preference websitePreference;
    protected Preference contactPreference;
    protected Preference supportPreference;
    protected Preference faqPreference;
    protected Preference supportCenterPreference;
    protected Preference deleteDataPreference;
    protected Preference resetSettingsPreference;
    protected CheckBoxPreference loopJumpPreference;
    protected Preference termsPreference;
    protected CheckBoxPreference seekModePreference;
    protected Preference clearCachePreference;

    /**
     * Inserts a toolbar at the top of an opened nested screen's dialog, titled with the screen's
     * title, whose back arrow dismisses the dialog. Does nothing when the screen has no dialog or
     * the dialog has no android.R.id.list view.
     */
    private void addToolbarToScreenDialog(PreferenceScreen preferenceScreen) {
        Dialog dialog = preferenceScreen.getDialog();
        ListView listView = null;
        if (dialog != null) {
            listView = dialog.findViewById(android.R.id.list);
        }

        if (listView != null) {
            LinearLayout root = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.toolbar_preference_screen,
                    (ViewGroup) listView.getParent(), false);
            int height = 0;
            Toolbar toolbar = root.findViewById(R.id.V6);
            ((ViewGroup) listView.getParent()).addView(root, 0); // insert at top

            toolbar.setTitle(preferenceScreen.getTitle());
            final Dialog finalDialog = dialog;
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalDialog.dismiss();
                }
            });

            // On API 24 and later with a FrameLayout parent, the toolbar and list share the frame.
            // The list's top margin is therefore set to the action-bar height so it starts below
            // the toolbar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                ViewGroup listViewParent = (ViewGroup) listView.getParent();
                if (listViewParent instanceof FrameLayout) {

                    TypedValue tv = new TypedValue();
                    int actionBarHeight;
                    if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                    } else {
                        // When the theme does not resolve actionBarSize, this falls back to zero,
                        // leaving the list's top margin at 0.
                        actionBarHeight = height;
                    }

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
                    params.setMargins(params.leftMargin, actionBarHeight, params.rightMargin, params.bottomMargin);
                    listView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * resetType 0 asks with string w3 and, on "yes", runs resetAllData, which itself ends with
     * onDataReset. Any other value uses x3 and runs only onDataReset. The "no" button has no
     * listener, so it just closes the dialog.
     */
    protected void confirmReset(final int resetType) {
        String message;
        if (resetType == 0) {
            message = getResources().getString(R.string.w3);
        } else {
            message = getResources().getString(R.string.x3);
        }

        new AlertDialog.Builder(getActivity()).setMessage(message)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (resetType == 0) {
                            resetAllData();
                        } else {
                            onDataReset();
                        }
                    }
                }).show();

    }

    /**
     * Apply the cue jump mode to the given cue slots of both decks
     */
    protected void setCueJumpModeAll(int firstSlot, int slotCount, boolean enabled) {
        // Both decks get the same mode: 2 when enabled, 1 when not. For example, firstSlot 2 and
        // slotCount 3 set slots 2, 3 and 4 on each deck, six calls in total; slotCount 0 sets
        // nothing.
        for (int deck = 0; deck < 2; deck++) {
            for (int slot = firstSlot; slot < firstSlot + slotCount; slot++) {
                deckControllers[deck].setCueJumpMode(enabled ? 2 : 1, slot);
            }
        }
    }

    /**
     * Takes only the first controller listed for each deck id, so an empty list makes get(0)
     * throw. Must run before the set...All helpers, which index deckControllers directly.
     */
    protected void initControllers() {
        deckControllers = new SSDeckController[2];
        deckControllers[0] = SSDeck.getInstance().getDeckControllersForId(0).get(0);
        deckControllers[1] = SSDeck.getInstance().getDeckControllersForId(1).get(0);
        turntableControllers = SSTurntable.getInstance().getTurntableControllers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must define every key looked up below. Each result is dereferenced, so a missing
        // key throws a NullPointerException during onCreate.
        this.addPreferencesFromResource(getPreferencesXmlRes());

        resources = this.getResources();

        crossfaderPreference = (CrossfaderModePreference) this.findPreference(resources.getString(R.string.E2));

        helpPreference = this.findPreference(resources.getString(R.string.A2));
        helpPreference.setOnPreferenceClickListener(clickListener);

        websitePreference = this.findPreference(resources.getString(R.string.K2));
        websitePreference.setOnPreferenceClickListener(clickListener);

        contactPreference = this.findPreference(resources.getString(R.string.S2));
        contactPreference.setOnPreferenceClickListener(clickListener);

        supportPreference = this.findPreference(resources.getString(R.string.U2));
        supportPreference.setOnPreferenceClickListener(clickListener);

        faqPreference = this.findPreference(resources.getString(R.string.J2));
        faqPreference.setOnPreferenceClickListener(clickListener);

        supportCenterPreference = this.findPreference(resources.getString(R.string.V2));
        supportCenterPreference.setOnPreferenceClickListener(clickListener);

        deleteDataPreference = this.findPreference(resources.getString(R.string.P2));
        deleteDataPreference.setOnPreferenceClickListener(clickListener);

        resetSettingsPreference = this.findPreference(resources.getString(R.string.Q2));
        resetSettingsPreference.setOnPreferenceClickListener(clickListener);

        loopJumpPreference = (CheckBoxPreference) this.findPreference(resources.getString(R.string.L2));
        loopJumpPreference.setOnPreferenceClickListener(clickListener);

        termsPreference = this.findPreference(resources.getString(R.string.D2));
        termsPreference.setOnPreferenceClickListener(clickListener);

        seekModePreference = (CheckBoxPreference) this.findPreference(resources.getString(R.string.R2));
        seekModePreference.setOnPreferenceClickListener(clickListener);

        clearCachePreference = this.findPreference(resources.getString(R.string.O2));
        clearCachePreference.setOnPreferenceClickListener(clickListener);
        crossfaderPreference.setOnPreferenceClickListener(clickListener);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Resources resources = getResources();

        //noinspection ConstantConditions
        if (view != null && resources.getBoolean(R.bool.b)) {
            // Runs only when the boolean resource b is true. It gives the list's parent R.dimen.S
            // pixels of padding on the left and right and none on the top or bottom.
            ListView list = view.findViewById(android.R.id.list);
            ViewGroup root = (ViewGroup) list.getParent();

            int horizontalPadding = resources.getDimensionPixelOffset(R.dimen.S);
            root.setPadding(horizontalPadding, 0, horizontalPadding, 0);

        }

        return view;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, @NonNull Preference preference) {
        // The result of super is ignored and false is returned in every case, so the click is
        // never reported as consumed. PreferenceScreen items additionally get the toolbar added to
        // their dialog.
        super.onPreferenceTreeClick(preferenceScreen, preference);
        if (preference instanceof PreferenceScreen) {
            addToolbarToScreenDialog((PreferenceScreen) preference);
        }
        return false;
    }

    protected abstract String getPrimaryUrl();

    @StringRes
    protected abstract int getSupportTitleRes();

    protected abstract String getSecondaryUrl();

    protected abstract String getFaqUrl();

    protected abstract String getHelpUrl();

    protected abstract int getPreferencesXmlRes();

    protected abstract String getEmailBody();

    protected abstract String getEmailSubject();

    @StringRes
    protected abstract int getSupportAppNameRes();

    protected abstract String getTermsUrl();

    /**
     * Called as the last step of resetAllData, and on its own when confirmReset gets any resetType
     * other than 0.
     */
    protected abstract void onDataReset();

    protected void sendFeedbackEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        // The second setType replaces "text/plain", so the intent goes out as message/rfc822, and
        // the chooser is titled with string l0.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getEmailSubject());
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getEmailBody());

        startActivity(Intent.createChooser(emailIntent, resources.getString(R.string.l0)));
    }

    protected void openPrimaryWebPage() {
        Intent textIntent = new Intent(getActivity(), WebViewActivity.class);
        // The URL travels under the extra key "Build_Key.URL", the same key openSecondaryWebPage
        // and openFaq use for theirs.
        textIntent.putExtra("Build_Key.URL", getPrimaryUrl());
        startActivity(textIntent);
    }

    protected void showDialogFragment() {

        // Casts the host to AppCompatActivity; a host of any other type throws ClassCastException
        // here.
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        DialogUtils.showSimpleDialog(activity, activity.getSupportFragmentManager());
    }

    protected void openSecondaryWebPage() {
        Intent textIntent = new Intent(getActivity(), WebViewActivity.class);
        // Loads the URL from getTermsUrl into the web view.
        textIntent.putExtra("Build_Key.URL", getTermsUrl());
        startActivity(textIntent);
    }

    /**
     * Uses the same encoding as the loop-jump, seek and cue-jump helpers: 2 when enabled, 1 when
     * disabled, applied to decks 0 and 1.
     */
    protected void setScratchModeAll(boolean enabled) {
        if (enabled) {
            deckControllers[0].setScratchMode(2);
            deckControllers[1].setScratchMode(2);
        } else {
            deckControllers[0].setScratchMode(1);
            deckControllers[1].setScratchMode(1);
        }
    }

    public void refreshCrossfaderPreference() {
        // Rebinds the crossfader row with a freshly obtained view. It then notifies the root
        // adapter of the screen keyed W2 so that list redraws with the new state.
        crossfaderPreference.updateView(crossfaderPreference.getView(null, null));
        PreferenceScreen equalizer_pref_sc = (PreferenceScreen) findPreference(getResources().getString(R.string.W2));
        ((BaseAdapter) equalizer_pref_sc.getRootAdapter()).notifyDataSetChanged();
    }

    protected void setLoopJumpModeAll(boolean enabled) {
        if (enabled) {
            deckControllers[0].setLoopJumpMode(2);
            deckControllers[1].setLoopJumpMode(2);
        } else {
            deckControllers[0].setLoopJumpMode(1);
            deckControllers[1].setLoopJumpMode(1);
        }
    }

    protected void openCrossfaderSettings() {
        Intent intent = new Intent(getActivity(), CrossfaderSettingsActivity.class);
        // Started from the activity, so the result for request code 42 arrives in the activity's
        // onActivityResult rather than this fragment's.
        getActivity().startActivityForResult(intent, 42);
    }

    protected void setSeekModeAll(boolean enabled) {
        if (enabled) {
            deckControllers[0].setSeekMode(2);
            deckControllers[1].setSeekMode(2);
        } else {
            deckControllers[0].setSeekMode(1);
            deckControllers[1].setSeekMode(1);
        }
    }

    /**
     * Returns 0 when the preference matched one of the known fields and its action ran, and 1
     * otherwise. Matching uses ==, so only the exact instances stored in onCreate match. For the
     * check boxes, isChecked is read at click time and copied to both decks.
     */
    protected int handlePreferenceClick(Preference preference) {
        int handled = 0;
        if (preference == deleteDataPreference) {
            confirmReset(0);
        } else if (preference == loopJumpPreference) {
            setLoopJumpModeAll(loopJumpPreference.isChecked());
        } else if (preference == seekModePreference) {
            setSeekModeAll(seekModePreference.isChecked());
        } else if (preference == crossfaderPreference) {
            openCrossfaderSettings();
        } else if (preference == resetSettingsPreference) {
            confirmReset(1);
        } else if (preference == clearCachePreference) {
            clearCache();
        } else if (preference == helpPreference) {
            openPrimaryWebPage();
        } else if (preference == websitePreference) {
            openStoreLink();
        } else if (preference == contactPreference) {
            sendFeedbackEmail();
        } else if (preference == termsPreference) {
            openSecondaryWebPage();
        } else if (preference == supportPreference) {
            openSupportChat();
        } else if (preference == faqPreference) {
            openFaq();
        } else if (preference == supportCenterPreference) {
            openSupportCenter();
        } else {
            handled = 1;
        }

        return handled;
    }

    /**
     * Builds one category holding one question, with colors taken from resources and orientation
     * set to 2. Used by openSupportCenter; openSupportChat builds its config through
     * SupportConfigFactory instead.
     */
    protected SupportConfig buildSupportConfig() {
        SupportQuestion faqQuestion = new SupportQuestion(R.string.m4, R.string.F1, 0, 75);

        SupportCategory supportCategory = new SupportCategory.Builder(R.string.A3, R.string.b4)
                .addQuestion(faqQuestion)
                .build();

        return new SupportConfig.SupportConfigBuilder(getSupportAppNameRes(), supportCategory).setColorAccent(
                ContextCompat.getColor(getActivity(), R.color.H))
                .setPrimaryColor(ContextCompat.getColor(getActivity(), R.color.p))
                .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.b))
                .setTextColor(ContextCompat.getColor(getActivity(), R.color.q))
                .setActivityOrientation(2)
                .build();
    }

    protected void openSupportChat() {
        SupportConfig config = SupportConfigFactory.create(getActivity(), getSupportTitleRes(), getSupportAppNameRes());

        CustomerSupport.getInstance().start(getActivity(), config);
    }

    protected void openFaq() {
        Intent textIntent = new Intent(getActivity(), WebViewActivity.class);
        textIntent.putExtra("Build_Key.URL", getHelpUrl());
        startActivity(textIntent);
    }

    protected void openStoreLink() {
        try {
            // Tries to open the secondary URL in a viewer app. If no app can handle it, the
            // ActivityNotFoundException leads to a second attempt with the FAQ URL.
            Intent textIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getSecondaryUrl()));
            startActivity(textIntent);
        } catch (ActivityNotFoundException e) {
            Intent textIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getFaqUrl()));
            startActivity(textIntent);
        }
    }

    protected void openSupportCenter() {

        SupportConfig config = buildSupportConfig();
        CustomerSupport.getInstance().start(getActivity(), config);
    }

    /**
     * Clear the media cache
     */
    protected void clearCache() {
        // Source 0 is cast to LocalMediaSource. When it is absent nothing happens; otherwise sync
        // is called with a null argument.
        LocalMediaSource localMediaSource = (LocalMediaSource) CoreState.getMultiSourceManager().getSource(0);
        if (localMediaSource != null) {
            localMediaSource.sync(null);
        }
    }

    /**
     * Reset all the collected data and settings
     */
    protected void resetAllData() {
        // Runs in this order: track BPM values are reset, preload data is cleared, a local
        // broadcast with action "Build_Key.DATA_RESET" is sent for in-app receivers, the queue is
        // cleared, and finally onDataReset runs.
        DeckManager.getInstance(getActivity()).resetTracksBpm();
        PreLoadDatabaseHelper.getInstance().clearPreloadData();
        Intent intent = new Intent("Build_Key.DATA_RESET");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        QueueManager.getInstance()
                .clear();
        onDataReset();
    }
}
