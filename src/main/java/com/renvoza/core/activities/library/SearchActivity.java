/*
 * Runs a search screen that sends one typed query to several music sources and shows the results
 * on four tabbed pages for tracks, artists, albums and playlists. onCreateDelegate picks the
 * searchable sources, builds the views and one presenter per result kind, and then registers a
 * listener on each source. Results reach the presenters by two paths: performSearch binds what
 * each search call returns, and the listeners bind later reports from the same sources. Typing
 * clears the shown results once, and the keyboard's search action runs the query. A receiver for
 * source-order changes moves result sections in multi-source mode, and onDestroyDelegate undoes
 * the registrations made at creation.
 */
package com.renvoza.core.activities.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;
import app.source.download.OfflineSource;

import com.astuetz.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.R;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.event.LibraryEventRouter;
import com.renvoza.core.locked_feature.LockedFeature;
import com.renvoza.core.locked_feature.LockedFeatureView;
import com.renvoza.core.locked_feature.UnlockFeatureHandler;
import com.renvoza.core.receivers.SearchOrderReceiverReceiver;
import com.renvoza.core.search.multisource.MultiSourceAlbumResultPresenter;
import com.renvoza.core.search.multisource.MultiSourceArtistResultPresenter;
import com.renvoza.core.search.multisource.MultiSourcePlaylistResultPresenter;
import com.renvoza.core.search.multisource.MultiSourceResultPresenter;
import com.renvoza.core.search.multisource.MultiSourceTrackResultPresenter;
import com.renvoza.core.search.singlesource.SingleSourceAlbumResultPresenter;
import com.renvoza.core.search.singlesource.SingleSourceArtistResultPresenter;
import com.renvoza.core.search.singlesource.SingleSourcePlaylistResultPresenter;
import com.renvoza.core.search.singlesource.SingleSourceTrackResultPresenter;
import com.renvoza.core.util.KeyboardUtils;
import com.renvoza.core.util.PendingStateStore;
import com.renvoza.core.session.TrackActions;
import com.renvoza.core.view.ItemView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AbstractLibraryActivity implements View.OnClickListener {
    /**
     * Built during field initialization, but it is handed to the view only after onCreateDelegate
     * has assigned unlockFeatureManager, so its methods never run before that handler exists.
     */
    private final LockedFeatureView.LockedFeatureCallback lockedFeatureCallback = createLockedFeatureCallback();

    protected Toolbar mToolbar;

    protected ImageButton mClearBtn;

    protected EditText mSearchEditText;

    protected ImageView mSearchDescription;

    protected TextView mSearchDescriptionText;

    protected FrameLayout mResultContainer;

    /**
     * The four presenters are set together in initUi. Both performSearch and SearchListener bind
     * results into them, keyed by source id.
     */
    protected ItemView<Track> mTrackResultPresenter;

    protected ItemView<Artist> mArtistResultPresenter;

    protected ItemView<Album> mAlbumResultPresenter;

    protected ItemView<Playlist> mPlaylistResultPresenter;

    protected ViewPager mViewPager;

    protected PagerSlidingTabStrip mPagerSlidingTabStrip;

    /**
     * Holds one entry per searchable source kept by initSources. Its size decides whether initUi
     * builds single-source or multi-source presenters.
     */
    protected List<SearchListener> mSearchListeners;

    /**
     * True while no results are shown. It lets the text watcher clear old results on the first
     * edit after a search instead of on every keystroke.
     */
    protected boolean mIsSearchCleared;

    protected SearchOrderReceiverReceiver mSearchOrderReceiverReceiver;

    private UnlockFeatureHandler unlockFeatureManager;

    private LockedFeatureView lockedFeatureView;

    /**
     * Create the callback that receives events from the locked feature UI.
     */
    @NonNull
    private LockedFeatureView.LockedFeatureCallback createLockedFeatureCallback() {
        return new LockedFeatureView.LockedFeatureCallback() {
            @Override
            public void onLockedFeatureSelected(@NonNull LockedFeature feature) {
                // Selecting a locked feature starts its purchase. Asking for details instead
                // passes this activity to the handler along with the feature.
                unlockFeatureManager.handleUnlockPurchase(feature);
            }

            @Override
            public void onLockedFeatureDetailsRequested(@NonNull LockedFeature feature) {
                unlockFeatureManager.handleUnlockRequest(SearchActivity.this, feature);
            }
        };
    }

    /**
     * Must run after initUi, because each listener's callbacks bind into the presenters that
     * initUi creates.
     */
    private void registerSearchListeners() {
        for (SearchListener listener : mSearchListeners) {
            listener.startListening();
        }
    }

    /**
     * A context that is not an activity has no task to join, so the intent needs
     * FLAG_ACTIVITY_NEW_TASK and no result can come back. From an activity the screen starts for
     * result with request code 0.
     */
    public static void startSearch(Context context) {
        Intent searchIntent = new Intent(context, SearchActivity.class);
        if (!(context instanceof Activity)) {
            searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(searchIntent);
            return;
        }
        ((Activity) context).startActivityForResult(searchIntent, 0);
    }

    private void unregisterSearchListeners() {
        for (SearchListener listener : mSearchListeners) {
            listener.stopListening();
        }
    }

    /**
     * With ignoreSoftKeyBoard false, the text is also emptied and the keyboard reopened. The text
     * watcher passes true, so this method never edits the text it is reacting to.
     */
    protected void clearSearch(boolean ignoreSoftKeyBoard) {
        // Set before clear() below, so the text change that clear() fires finds the search already
        // cleared and does not call back into this method. The watcher then only hides the clear
        // button.
        mIsSearchCleared = true;
        if (!ignoreSoftKeyBoard) {
            mSearchEditText.getText().clear();
            // Posted so the keyboard opens after the current event has been handled.
            mSearchEditText.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(mSearchEditText);
                }
            });
        }

        mSearchDescription.setVisibility(View.VISIBLE);
        mSearchDescriptionText.setVisibility(View.VISIBLE);
        mResultContainer.setVisibility(View.INVISIBLE);

        // Empties every presenter, so no result from the previous query stays on any page.
        mTrackResultPresenter.clear();
        mArtistResultPresenter.clear();
        mAlbumResultPresenter.clear();
        mPlaylistResultPresenter.clear();
    }

    protected void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.r0);
        mClearBtn = (ImageButton) findViewById(R.id.s0);
        mSearchEditText = (EditText) findViewById(R.id.t0);
        mSearchDescription = (ImageView) findViewById(R.id.n0);
        mSearchDescriptionText = (TextView) findViewById(R.id.o0);
        mResultContainer = (FrameLayout) findViewById(R.id.m0);
        mViewPager = (ViewPager) findViewById(R.id.u0);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.l0);
    }

    /**
     * Collects fixed library sources by numeric id, adds one more when the extra source is
     * available, and keeps only the sources that support search.
     */
    protected void initSources() {
        MultiSourceLibrary multiSourceLibrary = MultiSourceLibrary.getInstance();
        List<MusicSource> musicSources = new ArrayList<>();
        musicSources.add(multiSourceLibrary.getSource(0));
        musicSources.add(multiSourceLibrary.getSource(3));
        musicSources.add(multiSourceLibrary.getSource(11));

        if (BaseApplication.getCoreComponent().getSourceAvailability().isExtraSourceAvailable()) {
            musicSources.add(multiSourceLibrary.getSource(12));
        }

        // Sized for every candidate, although sources without search or with an unavailable
        // special id are dropped.
        mSearchListeners = new ArrayList<>(musicSources.size());
        for (MusicSource source : musicSources) {
            if (source.isSearchAvailable()) {
                if (TrackActions.isSpecialSourceId(source.getId())) {
                    // Special sources are only listened to when their download state allows it
                    if (((OfflineSource) source).getActivityHandler().checkAvailable()) {
                        mSearchListeners.add(new SearchListener(source));
                    }
                } else {
                    mSearchListeners.add(new SearchListener(source));
                }
            }
        }
    }

    protected void initUi() {
        // Find views
        findViews();

        // Init toolbar
        setSupportActionBar(mToolbar);
        // The up arrow is enabled here. The title is blanked below because the EditText takes its
        // place.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Clear default toolbar's title-view, we're using our own EditText
        getSupportActionBar().setTitle("");

        // we use a specific listener cause we need to perform
        // a search action when user clicks on IME action's button.
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty query is ignored and false is returned, so the editor keeps its default
                // handling of that action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(v.getText())) {
                    // user clicked on IME action's button.
                    // we will perform a search action with presenters.
                    performSearch(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!mIsSearchCleared) {
                    // we request to clear current search (if it is not already cleared)
                    // because we know that we need to ignore soft Keyboard (keyboard is already
                    // here, we're editing). Thus, it will not disappear from screen.
                    clearSearch(true);
                }
                if (TextUtils.isEmpty(mSearchEditText.getText())) {
                    // user hasn't entered text to search
                    // visibility of clearBtn is set to INVISIBLE
                    mClearBtn.setVisibility(View.INVISIBLE);
                } else {
                    // user has entered text to search
                    // visibility of clearBtn is set to VISIBLE
                    mClearBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Init clearBtn
        mClearBtn.setOnClickListener(this);

        // Init View pager
        mViewPager.setAdapter(new SearchPagerAdapter());
        // The adapter asks the presenters for their page views, which are created further down in
        // this method.
        mPagerSlidingTabStrip.setViewPager(mViewPager);

        // Exactly one searchable source gives presenters bound to that source. Zero or several
        // sources use the multi-source presenters, which take results from any source id.
        if (mSearchListeners.size() == 1) {
            // single source mode
            MusicSource source = mSearchListeners.get(0).getSource();
            mTrackResultPresenter = new SingleSourceTrackResultPresenter(this, source);
            mArtistResultPresenter = new SingleSourceArtistResultPresenter(this, source);
            mAlbumResultPresenter = new SingleSourceAlbumResultPresenter(this, source);
            mPlaylistResultPresenter = new SingleSourcePlaylistResultPresenter(this, source);
        } else {
            // multi source mode
            mTrackResultPresenter = new MultiSourceTrackResultPresenter(this);
            mArtistResultPresenter = new MultiSourceArtistResultPresenter(this);
            mAlbumResultPresenter = new MultiSourceAlbumResultPresenter(this);
            mPlaylistResultPresenter = new MultiSourcePlaylistResultPresenter(this);
        }

        // By default, no result
        mIsSearchCleared = true;
    }

    @Override
    public void onClick(View v) {
        // Only the clear button found in findViews uses this activity as its click listener, so
        // any other view is rejected.
        if (v.getId() != R.id.s0) {
            throw new IllegalArgumentException(
                    "Unsupported view clicked. Found " + v);
        }
        // clear button was clicked
        clearSearch(false);
    }

    @Override
    protected void onCreateDelegate() {
        // Init view
        setContentView(R.layout.t);

        // Assigned before the locked-feature view receives its callback further down, since that
        // callback calls this handler.
        unlockFeatureManager = BaseApplication.getCoreComponent().provideUnlockFeatureHandler();

        // Reorder result sections when the sources order changes
        mSearchOrderReceiverReceiver =
                new SearchOrderReceiverReceiver(getApplicationContext()) {
                    @Override
                    protected void onOrderChanged(int from, int to) {
                        // Only multi-source presenters have moveSection. All four presenters are
                        // created in the same branch of initUi, so checking the track presenter is
                        // enough to cast all four.
                        if (mTrackResultPresenter instanceof MultiSourceTrackResultPresenter) {
                            ((MultiSourceResultPresenter) mTrackResultPresenter).moveSection(from,
                                    to);
                            ((MultiSourceResultPresenter) mArtistResultPresenter).moveSection(from,
                                    to);
                            ((MultiSourceResultPresenter) mAlbumResultPresenter).moveSection(from,
                                    to);
                            ((MultiSourceResultPresenter) mPlaylistResultPresenter).moveSection(
                                    from, to);
                        }
                    }
                };
        SearchOrderReceiverReceiver.registerSearchOrderReceiver(mSearchOrderReceiverReceiver);

        // initSources must come before initUi, which reads the listener count. Registration comes
        // last, so that callbacks find the presenters in place.
        initSources();
        initUi();

        registerSearchListeners();

        Intent intent = getIntent();
        // A launch that carries the launch-activity-list extra reruns the saved query when
        // performSearch stored one, and does nothing more when it did not. Any other launch opens
        // the keyboard after 500 ms for a fresh search.
        if (intent != null
                && intent.getExtras() != null
                && intent.getExtras().containsKey("AbstractLibraryActivity.Data.DATA_LAUNCH_ACTIVITY_LIST")) {
            if (intent.getExtras().containsKey("AbstractLibraryActivity.Data.DATA_SEARCH")) {
                performSearch(intent.getExtras().getString("AbstractLibraryActivity.Data.DATA_SEARCH"));
            }
        } else {
            mSearchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(mSearchEditText);
                }
            }, 500);
        }

        // Looked up here; onStart, onStop and onDestroyDelegate then use it, so they depend on
        // this method having run.
        lockedFeatureView = findViewById(R.id.j2);
        lockedFeatureView.setCallback(lockedFeatureCallback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.m, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroyDelegate() {
        // Unregister listeners
        unregisterSearchListeners();
        // Pairs with the registration in onCreateDelegate. Without it the receiver would keep
        // calling into this activity's presenters after destroy.
        SearchOrderReceiverReceiver.unregisterSearchOrderReceiver(mSearchOrderReceiverReceiver);
        // Drops the view's reference to this activity's callback.
        lockedFeatureView.setCallback(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new launch of this already-running screen resets to an empty query with the keyboard
        // shown. The extras of the new intent are not read.
        clearSearch(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.a) {
            startActivityForResult(new Intent(this, SearchSettingsActivity.class), 42);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the keyboard whenever the screen loses the foreground.
        KeyboardUtils.hideKeyboard(mSearchEditText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The locked-feature view gets start and stop in step with this activity. Stop is
        // forwarded before super.onStop.
        lockedFeatureView.onStart();
    }

    @Override
    protected void onStop() {
        lockedFeatureView.onStop();

        super.onStop();
    }

    /**
     * Shows the result container, then asks every listened source for all four kinds. The
     * SearchListener callbacks may later bind more reports from the same sources into these
     * presenters.
     */
    protected void performSearch(String searchQuery) {
        // track
        LibraryEventRouter.getInstance().logSearch(searchQuery);

        // Marks results as shown, so the next text edit clears them once through the watcher.
        mIsSearchCleared = false;
        mSearchDescription.setVisibility(View.INVISIBLE);
        mSearchDescriptionText.setVisibility(View.INVISIBLE);
        mResultContainer.setVisibility(View.VISIBLE);

        KeyboardUtils.hideKeyboard(mSearchEditText);

        // search in every listened source
        for (SearchListener listener : mSearchListeners) {
            MusicSource source = listener.getSource();

            // Each kind is wrapped on its own, so a search that throws only logs its stack trace,
            // and the other kinds and sources still run.
            try {
                mTrackResultPresenter.bind(source.getId(),
                        source.searchTracks(searchQuery, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mArtistResultPresenter.bind(source.getId(),
                        source.searchArtists(searchQuery, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mAlbumResultPresenter.bind(source.getId(),
                        source.searchAlbums(searchQuery, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mPlaylistResultPresenter.bind(source.getId(),
                        source.searchPlaylists(searchQuery,
                                0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Update the pending state
        PendingStateStore pendingStateStore = PendingStateStore.getInstance();
        // The query is written onto the newest stored intent under the same key that
        // onCreateDelegate reads back. With no stored intents, nothing is saved.
        List<Intent> currentPendingState = pendingStateStore.getIntents();
        if (currentPendingState.size() != 0) {
            currentPendingState.get(currentPendingState.size() - 1)
                    .putExtra("AbstractLibraryActivity.Data.DATA_SEARCH", searchQuery);
        }
    }

    /**
     * Ties one source to the four presenters and binds each fetched result under that source's id.
     * startListening and stopListening register and unregister it on the source as a pair.
     */
    private class SearchListener extends SourceListener {

        private final MusicSource source;

        private SearchListener(MusicSource source) {
            // Rejects null at construction, so getSource and the bind calls never see a missing
            // source.
            if (source == null) {
                throw new IllegalArgumentException("Music source can't be null.");
            }
            this.source = source;
        }

        @Override
        public void onTracksFetched(SourceResult<Track> results) {
            mTrackResultPresenter.bind(source.getId(), results);
        }

        @Override
        public void onArtistsFetched(SourceResult<Artist> results) {
            mArtistResultPresenter.bind(source.getId(), results);
        }

        @Override
        public void onAlbumsFetched(SourceResult<Album> results) {
            mAlbumResultPresenter.bind(source.getId(), results);
        }

        @Override
        public void onPlaylistsUpdated(SourceResult<Playlist> results) {
            mPlaylistResultPresenter.bind(source.getId(), results);
        }

        public MusicSource getSource() {
            return source;
        }

        public void startListening() {
            source.register(this);
        }

        public void stopListening() {
            source.unregister(this);
        }
    }

    /**
     * Shows four fixed pages whose views come from the presenters. instantiateItem returns the
     * view itself as the page key, which is why isViewFromObject compares identity.
     */
    private class SearchPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView;
            switch (position) {
                case 0:
                    pageView = mTrackResultPresenter.getView();
                    break;
                case 1:
                    pageView = mArtistResultPresenter.getView();
                    break;
                case 2:
                    pageView = mAlbumResultPresenter.getView();
                    break;
                case 3:
                    pageView = mPlaylistResultPresenter.getView();
                    break;
                default:
                    // getCount is 4, so a position outside 0 to 3 means the pager and this switch
                    // disagree.
                    throw new IllegalArgumentException(
                            "Unsupported position. Found : " + position);
            }
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager and leaves the presenter untouched.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as instantiateItem: tracks, artists, albums,
            // then playlists.
            switch (position) {
                case 0:
                    return getString(R.string.s4);
                case 1:
                    return getString(R.string.j);
                case 2:
                    return getString(R.string.h);
                case 3:
                    return getString(R.string.v2);
                default:
                    throw new IllegalArgumentException("Unsupported position : " + position);
            }
        }

    }
}
