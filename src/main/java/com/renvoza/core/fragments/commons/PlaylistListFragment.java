/*
 * Shows a paged list of playlists from one music source, either all of them or those matching a
 * search term, in a ListView with a quick-scroll bar and an optional product banner header.
 * onCreate reads the source and search term from the arguments, and onCreateView wires the list,
 * header, footer and dialog receivers, then loads the first page through fillAdapter. Results
 * arrive either directly from fetchData or later through the source listener, and go into
 * populateAdapter, which appends only the items beyond those already shown and updates mDataOffset
 * and mHasMoreData. onScroll reads those two fields to request further pages near the end of the
 * list. For a LocalMediaSource, paging is off and the adapter is rebuilt from two lists, each with
 * its own section header.
 */
package com.renvoza.core.fragments.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.andraskindler.quickscroll.QuickScroll;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.playlistmultisource.DjitPlaylistMultisource;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.PlaylistLibraryAdapter;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.fragments.ScrollingFragment;
import com.renvoza.core.listeners.ThemeProvider;
import com.renvoza.core.locked_feature.TrackLockSource;
import com.renvoza.core.product.CoreProductManager;
import com.renvoza.core.product.DelegatingCoreProductManager;
import com.renvoza.core.receivers.LibraryReceiver;
import com.renvoza.core.ui.dialog.CreatePlaylistDialog;
import com.renvoza.core.ui.dialog.DeletePlaylistDialog;
import com.renvoza.core.ui.dialog.EditPlaylistNameDialog;
import com.renvoza.core.util.DialogUtils;

import java.util.List;

import app.source.MusicSource;
import app.source.SourceListener;
import app.local.source.LocalMediaSource;

/**
 * Implements View.OnClickListener so it can handle the button in the limited-product header built
 * by createLimitedHeader.
 */
public class PlaylistListFragment extends ScrollingFragment implements View.OnClickListener {

    /**
     * Both argument keys must be present or onCreate throws, so instances must come from one of
     * the newInstance factories.
     */
    private static final String ARG_MUSIC_SOURCE =
            "PlaylistListFragment.Args.ARG_MUSIC_SOURCE";
    private static final String ARG_SEARCH_PARAMETER =
            "PlaylistListFragment.Args.ARG_SEARCH_PARAMETER";

    /**
     * Owned by this fragment and rebuilt on each onCreateView, so a recreated view starts empty
     * and reloads.
     */
    protected PlaylistLibraryAdapter mAdapter;
    protected MusicSource mMusicSource;
    protected SourceListener mMusicSourceListener;
    /**
     * Null means list all playlists; otherwise it is the search term, and the listener also uses
     * it as the expected request id.
     */
    protected String mSearch;

    /**
     * Number of playlists already shown, passed as the offset of the next fetch; populateAdapter
     * sets it to the size of the latest longer result.
     */
    protected int mDataOffset;
    /**
     * When false, onScroll stops asking for more pages; LocalMediaSource lists set it false
     * because they load everything at once.
     */
    protected boolean mHasMoreData;

    /**
     * Only created for music source 0; stays null otherwise, which onDestroy checks.
     */
    private LibraryReceiver mLibraryReceiver;
    private DeletePlaylistDialog.DeletePlaylistDialogReceiver mDeletePlaylistDialogReceiver;
    private EditPlaylistNameDialog.EditPlaylistNameDialogReceiver mEditPlaylistNameDialogReceiver;
    private CreatePlaylistDialog.CreatePlaylistDialogReceiver mCreatePlaylistDialogReceiver;

    private DelegatingCoreProductManager productManager;
    private TrackLockSource unlockMwmTrackRepository;

    //region ProductLimitation
    private View headerView = null;
    /**
     * Built during construction, before onCreate assigns the repositories they are later added to,
     * so they only capture a reference to this fragment.
     */
    private final TrackLockSource.TrackLockListener unlockMwmTrackRepositoryListener =
            createUnlockMwmTrackRepositoryListener();
    private final CoreProductManager.Listener onProductChangeListener =
            createOnProductChangeListener();
    //endregion

    public static PlaylistListFragment newInstance(int musicSourceId) {
        return newInstance(musicSourceId, null);
    }

    public static PlaylistListFragment newInstance(int musicSourceId, String search) {
        // Zero padding leaves the list at its layout padding.
        return newInstance(musicSourceId, search, 0,0);
    }

    public static PlaylistListFragment newInstance(int musicSourceId, String search, int paddingTop, int paddingSide) {
        PlaylistListFragment fragment = new PlaylistListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        args.putString(ARG_SEARCH_PARAMETER, search);
        // These keys sit in the ScrollingFragment namespace rather than this class's, so their
        // spelling must match that class exactly.
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", paddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", paddingSide);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // A null search still creates its key through putString, so newInstance(id) passes this
        // check.
        if (!args.containsKey(ARG_MUSIC_SOURCE)
                || !args.containsKey(ARG_SEARCH_PARAMETER)) {
            throw new IllegalStateException("Missing args. Please use newInstance()");
        }

        final int musicSourceNumber = args.getInt(ARG_MUSIC_SOURCE);
        mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceNumber);
        mSearch = args.getString(ARG_SEARCH_PARAMETER);

        mMusicSourceListener = createMusicSourceListener();

        // Only source 0 listens for library broadcasts; a created playlist triggers a full rebuild
        // of the local and favorites sections.
        if (musicSourceNumber == 0) {
            mLibraryReceiver = new LibraryReceiver(getContext()) {
                @Override
                protected void onPlaylistCreated() {
                    super.onPlaylistCreated();
                    getLocalAndMultisourcePlaylist();
                }
            };
            LibraryReceiver.register(mLibraryReceiver);
        }

        // Fetched here because onCreateView adds the listeners to them and onDestroyView removes
        // them.
        unlockMwmTrackRepository = BaseApplication.getCoreComponent().provideTrackLockSource();
        productManager = BaseApplication.getCoreComponent().getProductManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The application context is used for the adapter and receiver registration, so neither
        // holds the activity.
        final Context context = getActivity().getApplicationContext();

        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // The reload click handler set up here calls fillAdapter, which is only safe once mAdapter
        // exists a few lines below; this holds because it only runs on a later click.
        findEmptyViews(view, getString(R.string.K0));
        mAdapter = new PlaylistLibraryAdapter(context, mMusicSource);

        View emptyView = view.findViewById(R.id.d2);

        mListView = (ListView) view.findViewById(R.id.r2);
        mQuickScroll = (QuickScroll) view.findViewById(R.id.s2);
        mListContainer = view.findViewById(R.id.q2);

        mListView.setEmptyView(emptyView);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        // Only the top padding is replaced; the other three sides keep the layout's values.
        mListView.setPadding(mListView.getPaddingLeft(), extraPaddingTop, mListView.getPaddingRight(), mListView.getPaddingBottom());

        mQuickScroll.setPadding(0,extraPaddingTop,0,0);
        mListContainer.setPadding(extraPaddingSide,0,extraPaddingSide,0);
        mQuickScroll.init(3, mListView, mAdapter, 1);
        mQuickScroll.setHandlebarColor(getResources().getColor(R.color.v), getResources().getColor(R.color.c), getResources().getColor(R.color.G));
        mQuickScroll.setIndicatorColor(getResources().getColor(R.color.s), getResources().getColor(R.color.s), getResources().getColor(R.color.t));

        // Runs before the first fill so any banner sits above the loaded rows.
        prepareHeaderView();

        // Shows the footer until a load finishes; fetchData switches it to FOOTER_DISPLAY, and the
        // local path hides it.
        handleFooter(FOOTER_ADD);
        fillAdapter();

        // Each of the three receivers clears before refilling, because populateAdapter only
        // appends items past the current count, so without the clear, deleted or renamed rows
        // would stay on screen.
        mDeletePlaylistDialogReceiver = new DeletePlaylistDialog.DeletePlaylistDialogReceiver() {
            @Override
            protected void onPlaylistDeleted(long playlistId) {
                mAdapter.clear();
                fillAdapter();
            }
        };

        mCreatePlaylistDialogReceiver = new CreatePlaylistDialog.CreatePlaylistDialogReceiver() {
            @Override
            protected void onPlaylistCreated() {
                mAdapter.clear();
                fillAdapter();
            }
        };

        mEditPlaylistNameDialogReceiver = new EditPlaylistNameDialog.EditPlaylistNameDialogReceiver(){
            @Override
            protected void onPlaylistNameEdited(long playlistId, String text) {
                mAdapter.clear();
                fillAdapter();
            }
        };

        DeletePlaylistDialog.DeletePlaylistDialogReceiver.register(context, mDeletePlaylistDialogReceiver);
        EditPlaylistNameDialog.EditPlaylistNameDialogReceiver.register(context, mEditPlaylistNameDialogReceiver);
        CreatePlaylistDialog.CreatePlaylistDialogReceiver.register(context, mCreatePlaylistDialogReceiver);

        // Registered after the first fill, so any asynchronous results for that first request
        // reach the listener afterwards.
        mMusicSource.register(mMusicSourceListener);

        unlockMwmTrackRepository.addListener(unlockMwmTrackRepositoryListener);
        productManager.addListener(onProductChangeListener);

        return view;
    }

    //region ProductLimitation

    private CoreProductManager.Listener createOnProductChangeListener() {
        return new PlaylistListProductChangeListener(this);
    }

    private TrackLockSource.TrackLockListener createUnlockMwmTrackRepositoryListener() {
        return new PlaylistListUnlockListener(this);
    }

    /**
     * Removes any previous header first, so repeated calls replace the banner instead of stacking
     * a second one.
     */
    private void prepareHeaderView() {
        if (headerView != null) {
            mListView.removeHeaderView(headerView);
            headerView = null;
        }

        // With the product available, no banner is shown at all.
        if (productManager.isAvailable()) {
            return;
        }

        CoreState.ApplicationType applicationType = CoreState.getApplicationType();
        // FREE shows the full-pack banner only when the activity is a ThemeProvider, PRO_LE shows
        // the limited banner, PRO shows none, and any other type throws.
        switch (applicationType) {
            case FREE:
                if (getActivity() instanceof ThemeProvider) {
                    headerView = createFullPackHeader();
                }

                break;
            case PRO_LE:
                headerView = createLimitedHeader();
                break;

            case PRO:
                break;

            default:
                throw new IllegalStateException(
                        "Application type not managed : " + applicationType);
        }

        if (headerView != null) {
            mListView.addHeaderView(headerView);
            // Fast scroll and the scroll bar are turned off only when a banner was actually added.
            mListView.setFastScrollEnabled(false);
            mListView.setVerticalScrollBarEnabled(false);
        }
    }

    private View createLimitedHeader() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the layout's root parameters are not applied until
        // ListView attaches it.
        View header = inflater.inflate(R.layout.b0, null, false);
        header.findViewById(R.id.Y1)
              .setOnClickListener(this);

        return header;
    }

    private View createFullPackHeader() {
        int headerLayout = getBannerLayoutResource();

        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(headerLayout, null, false);
        header.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift triggers the theme change; returning false lets the touch
                // continue to the view's normal handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    FragmentActivity activity = getActivity();
                    // A detached fragment has a null activity, which also fails this check and
                    // throws.
                    if (!(activity instanceof ThemeProvider)) {
                        throw new IllegalStateException(
                                "Parent activity should implement LibraryOpenStoreActivity");
                    }
                    ((ThemeProvider) activity).onThemeChanged();
                }
                return false;
            }
        });

        // Pointer icons need API 24 (N); the edit-mode check keeps the layout preview from calling
        // it.
        if (!header.isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            header.setPointerIcon(
                    PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HAND));
        }

        return header;
    }

    private int getBannerLayoutResource() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof ThemeProvider)) {
            throw new IllegalStateException(
                    "Parent activity should implement LibraryOpenStoreActivity");
        }

        // Each of the two Christmas themes has its own layout; any other theme falls back to the
        // standard full-pack banner.
        ThemeProvider.Theme theme = ((ThemeProvider) activity).getBannerTheme();
        switch (theme) {
            case CHRISTMAS_1:
                return R.layout.header_full_pack_christmas_1;
            case CHRISTMAS_2:
                return R.layout.a0;
            default:
                return R.layout.header_full_pack;
        }
    }

    @Override
    public void onClick(View item) {
        // Only the limited header's button is handled; other clicks are ignored.
        if (item.getId() == R.id.Y1) {
            DialogUtils.openLink(getActivity(), "libraryBanner");
        }
    }

    //endregion

    protected SourceListener createMusicSourceListener() {
        // Without a search, results come through onPlaylistsSearched and are all accepted.
        if (mSearch == null) {
            return new SourceListener() {
                @Override
                public void onPlaylistsSearched(MusicSource.SourceResult<Playlist> result) {
                    populateAdapter(result);
                }
            };
        }

        return new SourceListener() {
            @Override
            public void onPlaylistsUpdated(MusicSource.SourceResult<Playlist> result) {
                // With a search, results come through onPlaylistsUpdated and only those whose
                // request id equals the current search term are used, so replies to other searches
                // are dropped.
                if (result.getRequestId().equals(mSearch)) {
                    populateAdapter(result);
                }
            }
        };
    }

    /**
     * Returns the result for the caller to pass to populateAdapter, asking for playlists from
     * mDataOffset onward, either all of them or the search matches.
     */
    protected MusicSource.SourceResult<Playlist> fetchData() {
        handleFooter(FOOTER_DISPLAY);

        if (mSearch == null) {
            return mMusicSource.getAllPlaylists(mDataOffset);
        }
        return mMusicSource.searchPlaylists(mSearch, mDataOffset);
    }

    @Override
    protected void findEmptyViews(View root, String messageNoItems) {
        super.findEmptyViews(root, messageNoItems);
        // Retrying does not clear the adapter, since populateAdapter only appends items past the
        // ones already shown.
        mReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillAdapter();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on return, since their state may have changed while the fragment was
        // paused.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // With 50 items of which 10 are visible, a load starts once the last visible position
        // reaches 40; the guard skips lists shorter than one screen.
        if (mHasMoreData && totalItemCount >= visibleItemCount) {
            boolean loadMore = (view.getLastVisiblePosition() >= (totalItemCount - visibleItemCount));
            if (loadMore) {
                // Fetches synchronously, and this can run on every scroll callback while the
                // condition holds.
                populateAdapter(fetchData());
            }
        }
    }

    private void fillAdapter() {
        //region ProductLimitation
        if (mMusicSource instanceof LocalMediaSource) {
            // Paging is turned off before loading, so onScroll never asks a local source for more
            // pages.
            mHasMoreData = false;
            getLocalAndMultisourcePlaylist();
        } else {
            populateAdapter(fetchData());
        }
        //endregion
    }

    /**
     * Clears first, then adds the favorites section followed by the user section, each from offset
     * 0 and only when non-empty, so an empty source leaves just the empty view.
     */
    private void getLocalAndMultisourcePlaylist() {
        mAdapter.clear();

        DjitPlaylistMultisource multisource =
                (DjitPlaylistMultisource) CoreState.getMultiSourceManager().getSource(10);
        List<Playlist> favoritesPlaylists = multisource.getAllPlaylists(0).getResultList();
        if (!favoritesPlaylists.isEmpty()) {
            mAdapter.addPlaylistsWithHeader(favoritesPlaylists, getString(R.string.x2));
        }

        List<Playlist> userPlaylists = mMusicSource.getAllPlaylists(0).getResultList();
        if (!userPlaylists.isEmpty()) {
            mAdapter.addPlaylistsWithHeader(userPlaylists, getString(R.string.w2));
        }

        // Reports no more data so the footer and loading views settle and the empty view shows if
        // both sections were empty.
        handleFooter(FOOTER_HIDE);
        handleResultCodeForEmptyAndLoadingViews(MusicSource.SourceResult.CODE_NO_MORE_DATA);
    }

    protected void populateAdapter(MusicSource.SourceResult<Playlist> result) {
        final int resultCode = result.getResultCode();
        // An error result adds nothing but still reaches the empty and loading view update below.
        if (resultCode != MusicSource.SourceResult.CODE_RANDOM_ERROR) {
            final List<Playlist> playlists = result.getResultList();
            final int totalCount = playlists.size();
            // A result no longer than what is shown leaves the adapter and mDataOffset
            // untouched; with code 2 it only stops paging.
            if (totalCount > mAdapter.getCount()) {
                // The result is treated as cumulative from the start; with 20 rows shown and 35
                // returned, items 20 to 34 are appended and mDataOffset becomes 35.
                final List<Playlist> newItems = playlists.subList(mAdapter.getCount(), totalCount);
                mAdapter.addPlaylistsWithHeader(newItems, null);

                mAdapter.notifyDataSetChanged();
                mDataOffset = totalCount;
                // Paging continues unless the source reported no more data.
                mHasMoreData = (resultCode != MusicSource.SourceResult.CODE_NO_MORE_DATA);
            } else if (resultCode == MusicSource.SourceResult.CODE_NO_MORE_DATA) {
                mHasMoreData = false;
            }
        }

        handleResultCodeForEmptyAndLoadingViews(resultCode);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Nothing
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate, so the receiver lives across view recreations and
        // is released only when the fragment is destroyed.
        if (mLibraryReceiver != null) {
            LibraryReceiver.unregister(mLibraryReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        // Removes every listener and receiver added in onCreateView before the superclass tears
        // down the view, so no callback reaches a destroyed list or adapter.
        unlockMwmTrackRepository.removeListener(unlockMwmTrackRepositoryListener);
        productManager.removeListener(onProductChangeListener);
        mMusicSource.unregister(mMusicSourceListener);
        FragmentActivity activity = getActivity();
        DeletePlaylistDialog.DeletePlaylistDialogReceiver.unregister(activity, mDeletePlaylistDialogReceiver);
        EditPlaylistNameDialog.EditPlaylistNameDialogReceiver.unregister(activity, mEditPlaylistNameDialogReceiver);
        CreatePlaylistDialog.CreatePlaylistDialogReceiver.unregister(activity, mCreatePlaylistDialogReceiver);

        super.onDestroyView();
    }
}
