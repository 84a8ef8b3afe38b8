/*
 * Hosts the music library screen, where a navigation drawer picks a music source and a matching
 * fragment fills the content area. A drawer selection is held until the drawer closes or asks for
 * a refresh, then handleNavigationDrawerSelection passes the source id to loadMusicSource. That
 * method reuses the fragment already tagged for the source or builds a new one, depending on each
 * provider's connection state. The loaded section and source ids are written to shared preferences
 * on pause and read back on resume, unless the launch intent named a source. Locked-feature taps
 * are forwarded to an unlock handler taken from the application's core component.
 */
package com.renvoza.core.activities.library;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import app.source.MusicSource;

import com.belberio.android.sdk.multisource.datamodels.User;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.belberio.android.sdk.multisource.deezer.DeezerSession;
import com.belberio.android.sdk.multisource.deezer.model.DeezerUser;
import com.belberio.android.sdk.multisource.soundcloud.SoundcloudSource;
import com.belberio.android.sdk.multisource.soundcloud.SoundcloudConnection;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.manager.LibraryManager;
import com.renvoza.core.automix.AutomixManager;
import com.renvoza.core.automix.PlaylistAddingManager;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.event.LibraryEventRouter;
import com.renvoza.core.fragments.AbstractLibraryFragment;
import com.renvoza.core.fragments.NavigationDrawerFragment;
import com.renvoza.core.fragments.local.LibraryDefaultFragment;
import com.renvoza.core.fragments.streaming.deezer.DeezerConnectionLibraryFragment;
import com.renvoza.core.fragments.streaming.deezer.DeezerLibraryFragment;
import com.renvoza.core.fragments.streaming.mwm_renvoza.MwmRenvozaLibraryFragment;
import com.renvoza.core.fragments.streaming.soundcloud.SoundcloudFreePlaylistFragment;
import com.renvoza.core.fragments.streaming.soundcloud.SoundcloudLibraryFragment;
import com.renvoza.core.listeners.BackHandledListener;
import com.renvoza.core.listeners.FragmentListener;
import com.renvoza.core.listeners.ToolbarHost;
import com.renvoza.core.locked_feature.LockedFeature;
import com.renvoza.core.locked_feature.LockedFeatureView;
import com.renvoza.core.locked_feature.UnlockFeatureHandler;
import com.renvoza.core.models.MusicSourceNavigationDrawerItem;
import com.renvoza.core.models.NavigationDrawerItem;
import com.renvoza.core.tidal.TidalConnectionFragment;
import com.renvoza.core.tidal.TidalLibraryFragment;
import com.renvoza.core.util.PendingStateStore;
import com.renvoza.core.util.SessionTimestamp;
import com.renvoza.core.session.DeezerSessionState;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrackSource;
import com.ralvalor.sdk.android.multisource.tidal.TidalConnector;
import com.ralvalor.sdk.android.multisource.tidal.TidalMusicSource;

public abstract class LibraryActivity extends AbstractLibraryActivity implements ToolbarHost, NavigationDrawerFragment.NavigationDrawerCallbacks, FragmentListener {

    private static final String SHARED_PREFERENCES_STATE = "HomeActivity.SharedPreferences.SHARED_PREFERENCES_STATE";

    /**
     * Preference keys for the last loaded section and source ids, written by saveState and read by
     * restoreState.
     */
    private static final String KEY_LAST_LOADED_SECTION = "HomeActivity.Keys.KEY_LAST_LOADED_SECTION";
    private static final String KEY_LAST_LOADED_MUSIC_SOURCE = "HomeActivity.Keys.KEY_LAST_LOADED_MUSIC_SOURCE";

    /**
     * Fallback source id used by restoreState whenever the saved state is unusable;
     * loadMusicSource sends this id to loadMwmRenvozaSource.
     */
    private static final int DEFAULT_SOURCE_SELECTED = 11;

    protected static boolean mIsLibraryOpen = false;

    protected static final String SOURCE_ID_ARG = "LibraryActivity.SOURCE_ID_ARG";

    /**
     * Source id taken from the launch extras; -1 means none was given, so onResume restores the
     * saved state instead.
     */
    protected int defaultSourceToOpen = -1;

    protected SessionTimestamp mApplicationSession;
    /**
     * Both ids keep Java's default of 0 until loadMusicSource runs, so a pause before any load
     * saves 0/0, which restoreState then replaces with the default.
     */
    private int mLoadedMusicSourceId;
    private int mLoadedSectionId;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private NavigationDrawerItem mNavigationDrawerItemToSelect;

    private LibraryManager libraryManager = LibraryManager.Instance.getInstance();
    /**
     * Registered with the shared LibraryManager in onCreate and cleared in onDestroy.
     */
    private LibraryManager.ActivityAbstraction libraryActivityAbstraction = createLibraryActivityAbstraction();

    private LockedFeatureView lockedFeatureView;

    /**
     * Built during field initialisation, before onCreate assigns unlockFeatureManager; this works
     * because the callbacks read that field only when invoked.
     */
    private final LockedFeatureView.LockedFeatureCallback
        lockedFeatureCallback = createLockedFeatureCallback();

    private LibraryManager.ActivityAbstraction createLibraryActivityAbstraction() {
        return new LibraryManager.ActivityAbstraction() {

        };
    }

    private LockedFeatureView.LockedFeatureCallback createLockedFeatureCallback() {
        return new LockedFeatureView.LockedFeatureCallback() {
            @Override
            public void onLockedFeatureSelected(@NonNull LockedFeature feature) {
                unlockFeatureManager.handleUnlockPurchase(feature);
            }

            @Override
            public void onLockedFeatureDetailsRequested(@NonNull LockedFeature feature) {
                unlockFeatureManager.handleUnlockRequest(LibraryActivity.this, feature);
            }
        };
    }

    private UnlockFeatureHandler unlockFeatureManager;

    /**
     * Initializes UI
     */
    private void initUI() {
        // Must run after setContentView, because both views are looked up in the inflated layout.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.q3);
        DrawerLayout navigationDrawer = (DrawerLayout) findViewById(R.id.f2);
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.q3, navigationDrawer);
    }

    /**
     * Picks the Deezer connection screen or the Deezer library. When disconnected, the connection
     * screen is needed only if the stored session state still asks for it and the app session is
     * not after the display-later timestamp. When connected, the first fetched user decides: a
     * status of "2" gives the library, while any other status or an empty result gives the
     * connection screen.
     */
    private AbstractLibraryFragment loadDeezerSource(
            AbstractLibraryFragment currentFragment) {
        AbstractLibraryFragment fragment = null;

        DeezerProvider deezerProvider = (DeezerProvider) CoreState.getMultiSourceManager()
                .getSource(2);
        DeezerSession deezerSession = (DeezerSession) deezerProvider.getSession();

        boolean needConnectionFragment
                = !deezerSession.isConnected();

        if (needConnectionFragment) {
            // Check if the Deezer connection screen is still to be shown
            DeezerSessionState deezerSessionState = DeezerSessionState
                    .getInstance(this);
            long displayLaterTimestamp = deezerSessionState.getTimestampDisplayLater();
            needConnectionFragment = deezerSessionState
                    .hasToDisplayConnection() && !mApplicationSession.isAfter(displayLaterTimestamp);
        }
        if (deezerSession.isConnected()) {

            MusicSource.SourceResult<User> deezerUserResult = deezerProvider
                    .fetchCurrentUser();

            if (!deezerUserResult.getResultList().isEmpty()
                    && "2".equalsIgnoreCase(((DeezerUser) deezerUserResult.getResultList().get(0))
                    .getStatus())) {
                needConnectionFragment = false;
            } else {
                needConnectionFragment = true;
            }
        }

        if (needConnectionFragment) {
            // An already shown fragment of the right class is reused, not rebuilt.
            boolean needNewConnectionFragment = !(currentFragment instanceof DeezerConnectionLibraryFragment);
            if (needNewConnectionFragment) {
                fragment = DeezerConnectionLibraryFragment
                        .newInstance(
                                2
                        );
            } else {
                fragment = currentFragment;
            }
        } else {
            // If the user is connected to Deezer, load the DeezerLibraryFragment
            boolean needNewLibraryFragment = !(currentFragment instanceof DeezerLibraryFragment);
            if (needNewLibraryFragment) {
                fragment = DeezerLibraryFragment
                        .newInstance(
                                2
                        );
            } else {
                fragment = currentFragment;
            }
            ((DeezerLibraryFragment) fragment)
                    .refreshFragment();
        }

        return fragment;
    }

    /**
     * The fragment for this source needs no connection check; an existing instance is reused.
     */
    private AbstractLibraryFragment loadMwmRenvozaSource(
            AbstractLibraryFragment currentFragment) {
        AbstractLibraryFragment fragment;

        boolean needNewLibraryFragment = !(currentFragment instanceof MwmRenvozaLibraryFragment);
        if (needNewLibraryFragment) {
            fragment = MwmRenvozaLibraryFragment.newInstance();
        } else {
            fragment = currentFragment;
        }

        return fragment;
    }

    private AbstractLibraryFragment loadTidalSource(
            AbstractLibraryFragment currentFragment) {
        AbstractLibraryFragment fragment;

        final TidalConnector tidalConnector =
                (TidalConnector) ((TidalMusicSource) CoreState.getMultiSourceManager()
                        .getSource(12)).getConnector();
        // A user id of 0 on the Tidal connector sends the user to the connection screen.
        boolean needConnectionFragment = tidalConnector.getUserId() == 0;

        if (needConnectionFragment) {
            // Unlike the other sources, the connection screen is built anew on every call, even if
            // one is already shown.
            return TidalConnectionFragment.Companion
                .newInstance();
        } else {
            boolean needNewLibraryFragment = !(currentFragment instanceof TidalLibraryFragment);
            if (needNewLibraryFragment) {
                fragment = TidalLibraryFragment.Companion.newInstance();
            } else {
                fragment = currentFragment;
            }
        }

        return fragment;
    }

    /**
     * Load the given musicSource fragment.
     *
     * @param musicSourceId the musicSource ID to load
     */
    protected void loadMusicSource(int musicSourceId) {
        // Marks the load as a music-source selection (section -10) and records the source for
        // saveState.
        mLoadedSectionId = -10;
        mLoadedMusicSourceId = musicSourceId;

        AbstractLibraryFragment libraryFragment = null;
        // Each source gets its own tag, e.g. "libraryFragment12" for id 12, so a fragment left
        // from an earlier load of that source can be found and reused.
        String fragmentTag = "libraryFragment" + musicSourceId;
        AbstractLibraryFragment currentFragment = (AbstractLibraryFragment) getSupportFragmentManager()
                .findFragmentByTag(fragmentTag);

        switch (musicSourceId) {
            case 0:
                if (currentFragment instanceof LibraryDefaultFragment) {
                    libraryFragment = currentFragment;
                } else {
                    libraryFragment = getLibraryDefaultFragment(musicSourceId);
                }
                break;

            case 2:
                libraryFragment = loadDeezerSource(currentFragment);
                break;

            case 3:
                libraryFragment = loadSoundcloudSource(currentFragment);
                break;

            case 11:
                libraryFragment = loadMwmRenvozaSource(currentFragment);
                break;

            case 12:
                libraryFragment = loadTidalSource(currentFragment);
                break;
            default:
                // An id with no branch here fails fast instead of leaving the content area
                // unchanged.
                throw new IllegalStateException("Music source not managed with id : " + musicSourceId);
        }
        if (libraryFragment != null) {
            // Insert the fragment by replacing any existing fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Replaces whatever is in the content container. commitAllowingStateLoss lets this run
            // after the instance state has been saved, at the cost of possibly losing the
            // transaction.
            fragmentManager.beginTransaction()
                    .replace(R.id.g2, libraryFragment, fragmentTag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Overridable factory for the fragment of source 0.
     */
    protected LibraryDefaultFragment getLibraryDefaultFragment(int musicSourceId) {
        return LibraryDefaultFragment.newInstance(musicSourceId);
    }

    @Override
    public void onSourceLoginSucceeded(int sourceId) {

    }

    @Override
    public void onLimitedOptionSelected() {

    }

    /**
     * Shows the free playlist fragment while the SoundCloud connection is not connected and the
     * library fragment once it is, reusing a current fragment of the same class.
     */
    private AbstractLibraryFragment loadSoundcloudSource(
            AbstractLibraryFragment currentFragment) {
        AbstractLibraryFragment fragment;

        SoundcloudSource soundcloudProvider = (SoundcloudSource) CoreState.getMultiSourceManager()
            .getSource(3);
        SoundcloudConnection soundcloudSession
            = soundcloudProvider.getConnection();

        if (!soundcloudSession.isConnected()) {
            // If the user is not authenticated, load the SoundcloudFreePlaylistFragment
            boolean needNewFreeFragment = !(currentFragment instanceof SoundcloudFreePlaylistFragment);
            if (needNewFreeFragment) {
                fragment = SoundcloudFreePlaylistFragment.newInstance();
            } else {
                fragment = currentFragment;
            }
        } else {
            // If the user is connected to Soundcloud, load the SoundcloudLibraryFragment
            boolean needNewLibraryFragment = !(currentFragment instanceof SoundcloudLibraryFragment);
            if (needNewLibraryFragment) {
                fragment = SoundcloudLibraryFragment
                        .newInstance(
                                3
                        );
            } else {
                fragment = currentFragment;
            }
        }
        return fragment;
    }

    /**
     * Returns true for every item with id -10, including ones skipped in demo mode and the source
     * 2 case; any other id returns false, which makes both drawer callbacks throw.
     */
    protected boolean handleNavigationDrawerSelection(NavigationDrawerItem navigationDrawerItem) {
        int navigationDrawerId = navigationDrawerItem.getId();
        boolean handled = true;

        switch (navigationDrawerId) {
            case -10:
                MusicSource musicSource = ((MusicSourceNavigationDrawerItem) navigationDrawerItem).getMusicSource();
                // In demo mode only MwmRenvozaTrackSource items load. Other items are ignored but
                // still count as handled, so the drawer callbacks do not throw.
                if (!CoreState.isDemoMode() || musicSource instanceof MwmRenvozaTrackSource) {
                    int sourceId = musicSource.getId();
                    if (sourceId == 2) {
                        // Selecting source 2 only shows a dismissable dialog and never loads that
                        // source from the drawer.
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.g1)
                                .setMessage(R.string.f1)
                                .setPositiveButton(R.string.r, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(true)
                                .create()
                                .show();

                        // Reselect the previous selected item
                        mNavigationDrawerFragment.selectItem(-10, mLoadedMusicSourceId);

                    } else {
                        loadMusicSource(sourceId);
                    }
                }
                break;
            default:
                handled = false;
                break;
        }

        return handled;


    }



    @LayoutRes
    public abstract int getLayoutResource();

    /**
     * Returns null here; subclasses may override it.
     */
    protected Intent getLoadingIntent() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it already holds during the superclass's creation steps.
        isActivityRoot = true;

        super.onCreate(savedInstanceState);

        libraryManager.setActivityAbstraction(libraryActivityAbstraction);

        // Assigned here, so the locked-feature callbacks can only work once onCreate has run.
        unlockFeatureManager = BaseApplication.getCoreComponent().provideUnlockFeatureHandler();
    }

    @Override
    protected void onCreateDelegate() {
        PlaylistAddingManager.init();

        Bundle launchData = getIntent().getExtras();
        // A SOURCE_ID_ARG extra overrides state restoration: onResume skips restoreState whenever
        // defaultSourceToOpen is not -1.
        if (launchData != null && launchData.containsKey(SOURCE_ID_ARG)) {
            defaultSourceToOpen = launchData.getInt(SOURCE_ID_ARG);
        }

        setContentView(getLayoutResource());
        initUI();

        mApplicationSession = SessionTimestamp.load(this);
        // Only the first pending intent is launched, tagged with the list extra and request code
        // 0, so its result returns through onActivityResult.
        if (PendingStateStore.getInstance().getIntents().size() != 0) {
            Intent launchIntent = PendingStateStore.getInstance().getIntents().get(0);
            if (launchIntent != null) {
                launchIntent.putExtra(
                        "AbstractLibraryActivity.Data.DATA_LAUNCH_ACTIVITY_LIST",
                        1);
                startActivityForResult(launchIntent, 0);
            }
        }
        if (defaultSourceToOpen != -1) {
            // Selects the launch source in the drawer; the load itself follows through the drawer
            // callbacks.
            mNavigationDrawerFragment.selectItem(
                    -10,
                    defaultSourceToOpen);
        }

        lockedFeatureView = findViewById(R.id.h2);
        lockedFeatureView.setCallback(lockedFeatureCallback);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        mIsLibraryOpen = false;

        // Clears the registration from onCreate so the shared manager stops referring to this
        // activity.
        libraryManager.setActivityAbstraction(null);
    }

    @Override
    protected void onDestroyDelegate() {
        // Removes the callback set in onCreateDelegate.
        lockedFeatureView.setCallback(null);
    }

    @Override
    public void onFragmentNeedRefresh(int musicSourceId) {
        loadMusicSource(musicSourceId);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Escape closes the screen; S, R, F and 1 open search; L and 2 open folder navigation with
        // request code 0; other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ESCAPE:
                finish();
                return true;

            case KeyEvent.KEYCODE_S:
            case KeyEvent.KEYCODE_R:
            case KeyEvent.KEYCODE_F:
            case KeyEvent.KEYCODE_1:
                SearchActivity.startSearch(this);
                return true;


            case KeyEvent.KEYCODE_L:
            case KeyEvent.KEYCODE_2:
                startActivityForResult(new Intent(this, FolderNavigationActivity.class), 0);
                return true;

            default:
                return super.onKeyUp(keyCode, event);

        }
    }

    @Override
    public void onNavigationDrawerClosed() {
        // The pending item is cleared only after it was handled; an unhandled item throws and
        // stays pending.
        if (mNavigationDrawerItemToSelect != null) {
            if (handleNavigationDrawerSelection(mNavigationDrawerItemToSelect)) {
                mNavigationDrawerItemToSelect = null;
            } else {
                throw new IllegalArgumentException("Unsupported NavigationDrawerItem. Found: "
                        + mNavigationDrawerItemToSelect);
            }
        }
    }

    @Override
    public void onNavigationDrawerItemNeedRefresh() {
        if (mNavigationDrawerItemToSelect != null) {
            if (handleNavigationDrawerSelection(mNavigationDrawerItemToSelect)) {
                mNavigationDrawerItemToSelect = null;
            } else {
                throw new IllegalArgumentException("Unsupported NavigationDrawerItem. Found: "
                        + mNavigationDrawerItemToSelect);
            }
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(
            NavigationDrawerItem navigationDrawerItem) {
        // Only records the item; loading waits for onNavigationDrawerClosed or
        // onNavigationDrawerItemNeedRefresh.
        mNavigationDrawerItemToSelect = navigationDrawerItem;
    }

    @Override
    public void onNavigationDrawerOpened() {
        LibraryEventRouter.getInstance().startSession();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saved on every pause, so even a short interruption persists the current source.
        saveState();
        if (isFinishing()) {
            mIsLibraryOpen = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume when no launch source was given, so the drawer is reselected from
        // saved state each time.
        if (defaultSourceToOpen == -1) {
            restoreState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            // Forwards the result to every visible fragment, including ones that do not expect it.
            for (Fragment fragment : fragments) {
                if (fragment != null
                        && fragment.isVisible())
                    fragment.onActivityResult(
                            requestCode,
                            resultCode,
                            data);
            }
        }
        // These four result codes are passed up to the caller, and the screen closes.
        if (resultCode == -10
                || resultCode == -20
                || resultCode == -30
                || resultCode == -40) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // lockedFeatureView is started after super.onStart and stopped before super.onStop,
        // mirroring the lifecycle.
        lockedFeatureView.onStart();
    }

    @Override
    protected void onStop() {
        lockedFeatureView.onStop();

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fragment : fragments
                    ) {
                // The first visible fragment implementing BackHandledListener that returns true
                // consumes the back press; the rest are not asked.
                if (fragment != null
                        && fragment.isVisible()
                        && fragment instanceof BackHandledListener) {
                    if (((BackHandledListener) fragment).onBackHandled()) {
                        return;
                    }
                }
            }
        }
        // Result -5 and the exit animation apply only when no fragment took the back press.
        setResult(-5);
        overridePendingTransition(0, R.anim.a);
        super.onBackPressed();
    }

    protected void restoreState() {
        int musicSourceIdToLoad;

        SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_STATE, Context.MODE_PRIVATE);

        musicSourceIdToLoad = prefs.getInt(KEY_LAST_LOADED_MUSIC_SOURCE, DEFAULT_SOURCE_SELECTED);
        int sectionId = prefs.getInt(KEY_LAST_LOADED_SECTION, -10);
        // A saved source 2 is always replaced by the default source with section -10.
        if (musicSourceIdToLoad == 2) {
            // Deezer is not supposed to be the last loaded source
            sectionId = -10;
            musicSourceIdToLoad = DEFAULT_SOURCE_SELECTED;
        }
        if (sectionId == -10) {
            // If no section has been previously selected, check if a music source is loaded
            if (CoreState.getMultiSourceManager().getSource(musicSourceIdToLoad) == null) {
                // If source exists, nothing changes
                // Otherwise the default source is loaded.
                musicSourceIdToLoad = DEFAULT_SOURCE_SELECTED;
            }
        }

        // && binds tighter than ||, so this reads (section -20 while automix runs) or (section 0
        // with source 0). The second case covers 0/0, as saved before any source loaded; e.g. 0/0
        // becomes -10/11.
        if (sectionId == -20
                && AutomixManager.getInstance(getApplicationContext()).isRunning()
                || sectionId == 0
                && musicSourceIdToLoad == 0) {
            // Fall back to the default state for these restored combinations.
            sectionId = -10;
            musicSourceIdToLoad = DEFAULT_SOURCE_SELECTED;
        }

        // Drawer selection drives the actual load through the drawer callbacks.
        mNavigationDrawerFragment.selectItem(sectionId, musicSourceIdToLoad);
    }

    protected void saveState() {
        SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREFERENCES_STATE, Context.MODE_PRIVATE).edit();
        // apply writes asynchronously, so the save does not block onPause.
        editor.putInt(KEY_LAST_LOADED_SECTION, mLoadedSectionId);
        editor.putInt(KEY_LAST_LOADED_MUSIC_SOURCE, mLoadedMusicSourceId);
        editor.apply();
    }

    protected void setFabDisplayAnimation(float percentage) {
        // percentage is used directly as alpha; nothing happens when the FAB is absent.
        if (mFAB != null) {
            mFAB.setAlpha(percentage);
        }
    }

    protected void setFabAddAnimation(float percentage) {
        if (mFAB != null) {
            // Scale grows from 1 at percentage 0; e.g. 0.5 gives 1.5 on both axes.
            mFAB.setScaleX(percentage + 1);
            mFAB.setScaleY(percentage + 1);
        }
    }

    @Override
    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // The drawer is told only when it exists, since this may be called before initUI has run.
        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.setToolbar(toolbar);
        }
    }

}
