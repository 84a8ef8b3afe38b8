/*
 * Shows the tracks of one album from a music source, with a cover header, a sort choice and menu
 * actions that pass the shown tracks on to other features. Callers start it through startForAlbum
 * or startForAlbumWithTransition, which put the album and source id into the intent.
 * onCreateDelegate checks those extras, looks up the source and builds the UI. Tracks arrive in
 * pages through populateTrackList, both on first load and when a phone user scrolls near the end.
 * A source listener registered between onResume and onPause reloads the list after tracks are
 * removed, and changeOrder re-applies the chosen order after each load.
 */
package com.renvoza.core.activities.library;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import app.local.source.LocalMediaSource;
import app.source.MusicSource;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.utils.LibListActivity;
import com.renvoza.core.adapters2.TrackFromAlbumLibraryAdapter;
import com.renvoza.core.automix.AutomixManager;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.event.LibraryEventManager;
import com.renvoza.core.event.LibraryEventRouter;
import com.renvoza.core.automix.PlaylistAddingManager;
import com.renvoza.core.listeners.ListOwnerCallback;
import com.renvoza.core.session.TrackActions;
import com.renvoza.core.ui.dialog.CreatePlaylistDialog;
import com.renvoza.core.ui.dialog.EditTextDialogFragment;
import com.renvoza.core.ui.dialog.SingleChoiceDialogs;
import com.renvoza.core.ui.dialog.StringChoiceDialogs;
import com.renvoza.core.util.BlurUtils;
import com.renvoza.core.util.TrackImporter;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends LibListActivity implements AbsListView.OnScrollListener, View.OnClickListener, EditTextDialogFragment.Callback, SingleChoiceDialogs.SelectionListener {

    /**
     * Request code used when an Activity caller starts this screen for a result, so the caller can
     * tell this screen's result apart from others.
     */
    public static final int REQUEST_CODE_ALBUM = 300;

    /**
     * Intent extra keys, all six required by ensureSaneExtras and filled only by
     * setIntentExtrasForAlbum.
     */
    private static final String EXTRA_ALBUM_ID = "AlbumActivity.Extra.EXTRA_ALBUM_ID";
    private static final String EXTRA_ALBUM_TYPE = "AlbumActivity.Extra.EXTRA_ALBUM_TYPE";
    private static final String EXTRA_ALBUM_NAME = "AlbumActivity.Extra.EXTRA_ALBUM_NAME";
    private static final String EXTRA_ARTIST_NAME = "AlbumActivity.Extra.EXTRA_ARTIST_NAME";
    private static final String EXTRA_ALBUM_COVER = "AlbumActivity.Extra.EXTRA_ALBUM_COVER";
    private static final String EXTRA_MUSIC_SOURCE_ID = "AlbumActivity.Extra.EXTRA_MUSIC_SOURCE_ID";

    protected TrackFromAlbumLibraryAdapter mAdapter;

    protected View mPlayAllButton;
    protected TextView mTextViewArtistName;
    protected TextView mTextViewAlbumName;
    protected ImageView mCover;
    protected ImageView mBackgroundCover;
    protected View mClippingHeader;
    protected View mClippingHeaderBottomBorder;
    /**
     * Header travel distance in pixels, read from resources; onScroll caps the header's upward
     * translation at this value.
     */
    protected float mClippingHeaderMaxScroll;
    protected float mListViewPaddingTop;
    /**
     * Set in initUi so the first onScroll positions the header even if the first visible position
     * is not 0; onScroll then clears it.
     */
    protected boolean mForceHeaderTranslation;
    /**
     * Size of the last accepted result list, passed as the offset when the next page is requested.
     */
    protected int mDataOffset;
    /**
     * True while the last accepted result held fewer tracks than the source's reported total,
     * which lets onScroll request more.
     */
    protected boolean mHasMoreData;
    protected String mAlbumId;
    /**
     * Tracks in the order the source returned them; changeOrder(2) restores the adapter from this
     * list after a BPM or duration sort.
     */
    protected List<Track> mNativeOrderList;
    protected MusicSource mMusicSource;
    protected SourceListener mMusicSourceListener;
    private TrackActions.TrackActionCallback mTrackAddQueueListener;


    /**
     * Loads the cover with Glide, or shows the placeholder when the path is null or empty or the
     * device counts as low-end.
     */
    private void initCoverHeader(String coverPath) {
        if(coverPath != null && !coverPath.isEmpty() && !BaseApplication.isLowDevice()) {
            com.bumptech.glide.Glide.with(getApplicationContext())
                .load(coverPath)
                .dontAnimate()
                .placeholder(R.drawable.cover_placeholder)
                .into(mCover);
        } else {
            mCover.setImageResource(R.drawable.cover_placeholder);
        }
    }

    /**
     * Tablet only: fills the page background with a blurred copy of the cover, with the same
     * placeholder fallback as initCoverHeader.
     */
    private void initTabletCoverBackground(String albumName, String coverPath) {
        if(coverPath != null && !coverPath.isEmpty() && !BaseApplication.isLowDevice()) {
            com.bumptech.glide.Glide.with(getApplicationContext())
                .load(coverPath).placeholder(R.drawable.cover_placeholder)
                .transform(new BlurUtils.BlurTransformation(albumName,3,5))
                .into(mBackgroundCover);
        } else {
            mBackgroundCover.setImageResource(R.drawable.cover_placeholder);
        }
    }

    public static void startForAlbum(Context context, Album album, MusicSource source) {
        Intent intent = new Intent(context, AlbumActivity.class);

        setIntentExtrasForAlbum(context, album, source, intent);

        // A non-Activity context has no activity stack to return a result to, so it gets a new
        // task and a plain start.
        if (! (context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // a non-activity context cannot wait for a result
            context.startActivity(intent);
            return;
        }

        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void startForAlbumWithTransition(Context context, Album album, MusicSource source, View view) {
        Intent intent = new Intent(context, AlbumActivity.class);

        Bundle transitionBundle = new Bundle();

        // The bundle stays empty unless a shared-element transition is possible, which needs
        // Lollipop or later and an Activity to animate from.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context instanceof Activity) {
            // Pairs the tapped view with the cover's transition name, so the system animates it
            // into the cover view that carries the same name.
            Pair<View, String> pair = Pair.create(view, context.getString(R.string.album_cover_transition_name));
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, pair);
            transitionBundle = options.toBundle();
        }

        setIntentExtrasForAlbum(context, album, source, intent);

        if (! (context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_ALBUM, transitionBundle);
    }

    private static void setIntentExtrasForAlbum(Context context, Album album, MusicSource source, Intent intent) {
        intent.putExtra(EXTRA_ALBUM_ID, album.getDataId());
        intent.putExtra(EXTRA_ALBUM_TYPE, album.getDataType());
        intent.putExtra(EXTRA_ALBUM_NAME, album.getAlbumName());
        intent.putExtra(EXTRA_ARTIST_NAME, album.getAlbumArtist());
        // The cover is requested as a square of album_cover_size pixels on each side.
        intent.putExtra(EXTRA_ALBUM_COVER, album.getCover(context.getResources().getDimensionPixelSize(R.dimen.album_cover_size),
            context.getResources().getDimensionPixelSize(R.dimen.album_cover_size)));
        intent.putExtra(EXTRA_MUSIC_SOURCE_ID, source.getId());
    }

    /**
     * Re-orders the adapter's tracks: 0 sorts by BPM, 2 restores the source's own order from
     * mNativeOrderList, 3 sorts by duration. Any other value changes nothing and leaves mOrderType
     * as it was.
     */
    @Override
    public void changeOrder(int orderType) {

        if (orderType == 0) {
            List<Track> list = mAdapter.getTracks();
            TrackActions.sortByBpm(list);

            // The adapter is cleared and refilled with the sorted list, and then notified so the
            // ListView redraws in the new order.
            mAdapter.clear();
            mAdapter.addTracks(list);
            mOrderType = 0;
            mAdapter.notifyDataSetChanged();
        }

        if (orderType == 2) {

            mAdapter.clear();
            mAdapter.addTracks(mNativeOrderList);
            mOrderType = 2;
            mAdapter.notifyDataSetChanged();
        }

        if (orderType == 3) {

            List<Track> list = mAdapter.getTracks();
            TrackActions.sortByDuration(list);

            mAdapter.clear();
            mAdapter.addTracks(list);
            mOrderType = 3;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fails fast with IllegalArgumentException when any of the six extras is missing, so an intent
     * built elsewhere cannot reach initUi half-filled.
     */
    protected void ensureSaneExtras(Intent intent) {

        if (
            !intent.hasExtra(EXTRA_ALBUM_ID) ||
            !intent.hasExtra(EXTRA_ALBUM_TYPE) ||
            !intent.hasExtra(EXTRA_ARTIST_NAME) ||
            !intent.hasExtra(EXTRA_ALBUM_NAME) ||
            !intent.hasExtra(EXTRA_ALBUM_COVER) ||
            !intent.hasExtra(EXTRA_MUSIC_SOURCE_ID)
        ) {
            throw new IllegalArgumentException("Missing Extras. Please use AlbumActivity#startForAlbum(Album)");
        }
    }

    /**
     * Phone and tablet use different layouts. On a phone the header views are fixed above the list
     * and onScroll moves them. On a tablet the header is a ListView header row that scrolls with
     * the tracks, with a blurred cover behind it.
     */
    protected void findViews() {
        mListView = (ListView) findViewById(R.id.album_list);

        if (!isTabletVersion) {
            mTextViewAlbumName = (TextView) findViewById(R.id.album_name);
            mTextViewArtistName = (TextView) findViewById(R.id.album_artist_name);
            mCover = (ImageView) findViewById(R.id.album_cover);
            // Tints the phone cover with album_cover_filter so the text drawn over it stays
            // readable.
            mCover.setColorFilter(ContextCompat.getColor(mCover.getContext(), R.color.album_cover_filter));
            mClippingHeader = findViewById(R.id.album_clipping_header);
            mClippingHeaderBottomBorder = (View) findViewById(R.id.album_clipping_header_border);
        } else {

            //inflate the ListView HeaderView
            View headerView = LayoutInflater.from(this).inflate(R.layout.album_list_header, mListView, false);
            mListView.addHeaderView(headerView);
            mTextViewAlbumName = (TextView) headerView.findViewById(R.id.header_album_name);
            mTextViewArtistName = (TextView) headerView.findViewById(R.id.header_artist_name);

            mCover = (ImageView) headerView.findViewById(R.id.header_album_cover);

            mBackgroundCover = (ImageView) findViewById(R.id.album_background_cover);
            mBackgroundCover.setColorFilter(ContextCompat.getColor(mCover.getContext(), R.color.album_background_filter));
        }
    }

    /**
     * Builds the listener that onResume registers. After a removal for this album, the list is
     * emptied first. With an adapter count of 0, populateTrackList then accepts any non-empty
     * result, and changeOrder re-applies the current sort.
     */
    protected void initMusicSourceListener() {

        mMusicSourceListener = new SourceListener() {
            @Override
            public void onTracksRemoved(MusicSource.SourceResult<Track> result) {
                // Results with code 42, or for a different album id, leave the current list in
                // place; populateTrackList applies the same two checks.
                if (result.getResultCode() != 42 && result.getRequestId().equals(mAlbumId)) {
                    mAdapter.clear();
                    mNativeOrderList = new ArrayList<>();
                    mAdapter.notifyDataSetChanged();
                }
                populateTrackList(result);
                changeOrder(mOrderType);
            }
        };
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Clears the title so the album and artist text views in the header are the only names
            // shown.
            actionBar.setTitle("");
        }
    }

    /**
     * Needs mMusicSource and mAlbumId to be set first, since it loads page 0 of the album's tracks
     * before returning.
     */
    protected void initUi(Intent intent) {
        findViews();
        String albumName = intent.getStringExtra(EXTRA_ALBUM_NAME);
        String artistName = intent.getStringExtra(EXTRA_ARTIST_NAME);
        String cover = intent.getStringExtra(EXTRA_ALBUM_COVER);
        mAdapter = new TrackFromAlbumLibraryAdapter(this, new ArrayList<Track>(), this);
        mListView.setAdapter(mAdapter);
        mTextViewAlbumName.setText(albumName);
        mTextViewArtistName.setText(artistName);
        // Scroll handling and header measurements are set up only on phones; mClippingHeader
        // exists only in the phone layout, so onScroll is never registered on tablets.
        if (!isTabletVersion) {
            mListView.setOnScrollListener(this);
            mClippingHeaderMaxScroll = getResources().getDimensionPixelSize(R.dimen.album_header_max_scroll);
            mListViewPaddingTop = getResources().getDimensionPixelSize(R.dimen.album_list_padding_top);
            mForceHeaderTranslation = true;
        } else {
            initTabletCoverBackground(albumName, cover);
        }
        initCoverHeader(cover);
        mHasMoreData = false;
        mDataOffset = 0;
        // Loads the first page from offset 0 with an empty adapter, so any non-empty result for
        // this album is accepted.
        populateTrackList(mMusicSource.getTracksForAlbum(mAlbumId, 0));
        // Applies the current order to the first page, in case mOrderType already holds a sort.
        changeOrder(mOrderType);

        // Waits for the first layout pass so the header views have sizes before the enter
        // animation is prepared. The listener removes itself so this runs only once.
        mTextViewAlbumName.getViewTreeObserver().addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mTextViewAlbumName.getViewTreeObserver().removeOnPreDrawListener(this);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (!isRecreatedFromStack) {
                            prepareLollipopEnterAnimation();
                            // Resumes the enter transition that onCreateDelegate postponed, now
                            // that the shared cover is laid out.
                            AlbumActivity.this.startPostponedEnterTransition();
                        }
                    }

                    return true;
                }
            }
        );

        // Used by the add-to-deck action; when tracks are accepted the list is redrawn so rows can
        // show their new state.
        mTrackAddQueueListener = new TrackActions.TrackActionCallback() {
            @Override
            public void onAccepted() {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onBlocked() {
                // nothing to do here
            }
        };
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void launchLollipopEnterAnimation() {
        super.launchLollipopEnterAnimation();
        // Fades in each view that prepareLollipopEnterAnimation set to alpha 0, after the shared
        // delay and over the shared duration.
        for (View view : mLollipopViewsToAnimate) {
            view.animate().alpha(1).setDuration(LOLLIPOP_ANIMATION_DURATION).setStartDelay(LOLLIPOP_ANIMATION_DELAY);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void launchLollipopExitAnimation() {
        super.launchLollipopExitAnimation();
        // Hides the toolbar at once so it does not stay visible over the returning transition.
        mToolbar.setAlpha(0);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        }

        super.onClick(view);
    }

    @Override
    protected void onCreateDelegate() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The enter transition is held back until the pre-draw listener in initUi starts it,
            // so the shared cover animates into a laid-out view.
            postponeEnterTransition();
        }

        setContentView(R.layout.activity_album);
        Intent intent = getIntent();
        ensureSaneExtras(intent);
        // The source is looked up by the integer id from the intent, with -1 as the default if the
        // extra cannot be read as an int.
        int musicSourceId = intent.getIntExtra(EXTRA_MUSIC_SOURCE_ID, -1);
        mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);

        // mAlbumId must be set before initUi, which requests this album's tracks and compares
        // result request ids against it.
        mAlbumId = intent.getStringExtra(EXTRA_ALBUM_ID);

        initToolbar();
        initUi(intent);
        // Only builds the listener; it is registered in onResume, which runs after creation.
        initMusicSourceListener();
    }

    @Override
    protected void onDestroyDelegate() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.album, menu);

        // Sorting is offered only for LocalMediaSource albums; importing is offered only while
        // Automix is not running.
        if (mMusicSource instanceof LocalMediaSource) {
            MenuItem sortOption = menu.findItem(R.id.menu_sort);
            if (null != sortOption) {
                sortOption.setVisible(true);
            }
        }

        if (! AutomixManager.getInstance(this).isRunning()) {
            MenuItem importOption = menu.findItem(R.id.menu_import);
            if (null != importOption) {
                importOption.setVisible(true);
            }
        }
        return true;
    }

    @Override
    public void onEditTextDialogFragmentPositiveButtonClick(int requestCode, String text, Bundle extras) {
        // Request code 10 creates a playlist named by the entered text, then calls
        // CreatePlaylistDialog.createPlaylist.
        if (requestCode == 10) {
            MultiSourceLibrary.getInstance().getResult().createPlaylist(text);
            CreatePlaylistDialog.createPlaylist(this);
        }
    }

    @Override
    public void onEditTextDialogFragmentNegativeButtonClick(int requestCode, Bundle extras) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_add_to_deck) {
            // Sends the tracks in their current on-screen order. The ListOwnerCallback is needed
            // by the call, but every method here does nothing, and onQueryChanged returns false.
            TrackActions.addTracksToDeck(this, mAdapter.getTracks(), mTrackAddQueueListener, new ListOwnerCallback() {
                @Override
                public void onFirstLoad() {

                }

                @Override
                public boolean onQueryChanged(String text) {
                    return false;
                }

                @Override
                public void onReset() {

                }

                @Override
                public void onClose() {

                }

                @Override
                public void onTabSelected(int position) {

                }
            });
            return true;
        }

        if (id == R.id.menu_sort) {

            int index = 0;

            // Maps mOrderType to the dialog's row, the reverse of onSelect: order 0 to row 0
            // (BPM), 2 to row 1 (default), 3 to row 2 (duration). Any other value selects row 0.
            switch (mOrderType) {
                case 2: index = 1;
                    break;
                case 3: index = 2;
                    break;
                case 0: index = 0;
                    break;
            }

            StringChoiceDialogs.createStringChoiceDialog(
                0,
                new String[]{
                    getString(R.string.sort_by_bpm),
                    getString(R.string.sort_default),
                    getString(R.string.sort_by_duration)
                },
                index,
                this,
                this
            ).show();
            return true;
        }

        if (id == R.id.menu_add_to_playlist) {

            PlaylistAddingManager.getInstance().addTracks(this, mAdapter.getTracks());
            return true;
        }

        if (id == R.id.menu_import) {

            // Sets the browse mode to ALBUM before importing, so the import runs with this
            // screen's album context.
            LibraryEventRouter.getInstance().setBrowseMode(LibraryEventManager.BrowseMode.ALBUM);
            TrackImporter.importTracks(this, mAdapter.getTracks());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves the phone header up as the list scrolls. For example, with a top padding of 200 px, a
     * max scroll of 100 px and a first row whose top is at 150, diffScroll is 50, the ratio is 0.5
     * and the header shifts by -50. With the top at 50, diffScroll is 150, the ratio is capped at
     * 1 and the shift at -100. Because 150 is greater than 100, the border is shown and the header
     * is scaled by 1.01.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if ((mForceHeaderTranslation || mListView.getFirstVisiblePosition() == 0) && mListView.getChildAt(0) != null) {
            mForceHeaderTranslation = false;
            float diffScroll = mListViewPaddingTop - mListView.getChildAt(0).getTop();
            float ratio = Math.min(diffScroll / mClippingHeaderMaxScroll, 1);
            mClippingHeader.setTranslationY((-mClippingHeaderMaxScroll * ratio));
            if (diffScroll > mClippingHeaderMaxScroll) {
                mClippingHeaderBottomBorder.setVisibility(View.VISIBLE);
                mClippingHeader.setScaleX(1.01f);
                mClippingHeader.setScaleY(1.01f);
            } else {
                mClippingHeaderBottomBorder.setVisibility(View.INVISIBLE);
                mClippingHeader.setScaleX(1f);
                mClippingHeader.setScaleY(1f);
            }
        }

        // Requests the next page once the last visible row is within one screen of the end. For
        // example, with 40 rows and 10 visible, reaching row 30 requests more from mDataOffset.
        if (mHasMoreData) {
            if (totalItemCount >= visibleItemCount) {
                if (view.getLastVisiblePosition() >= (totalItemCount-visibleItemCount)) {
                    populateTrackList(mMusicSource.getTracksForAlbum(mAlbumId, mDataOffset));
                }
            }
        }

        // Passes the first visible row on so the floating button can react to the scroll position.
        scrollFab(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void onPause() {
        // The listener is active only while the screen is in the foreground; onResume registers it
        // again.
        mMusicSource.unregister(mMusicSourceListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMusicSource.register(mMusicSourceListener);
    }

    @Override
    public void onSelect(int section, int selection) {

        if (selection == 0) {
            changeOrder(0);
        } else if(selection == 1) {
            changeOrder(2);
        } else {
            changeOrder(3);
        }
    }

    @SuppressLint("NewApi")
    protected void populateTrackList(MusicSource.SourceResult<Track> result) {

        // This is replaced only by a result the check below accepts, so order 2 shows the
        // latest result list for this album.
        if (
            result.getResultCode() != 42 &&
            result.getRequestId().equals(mAlbumId) && result.getResultList().size() > mAdapter.getCount()
        ) {

            mNativeOrderList = result.getResultList();

            // For LocalMediaSource the native order is kept in its own ArrayList rather than in
            // the result's list object.
            if (mMusicSource instanceof LocalMediaSource) {
                mNativeOrderList = new ArrayList<>();
                mNativeOrderList.addAll(result.getResultList());
            }

            mAdapter.addTracks(result.getResultList().subList(mAdapter.getCount(), result.getResultList().size()));
            mAdapter.notifyDataSetChanged();

            mDataOffset = result.getResultList().size();

            if (result.getTotal() == result.getResultList().size()) {
                mHasMoreData = false;
            } else {
                mHasMoreData = true;
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void prepareLollipopEnterAnimation() {
        super.prepareLollipopEnterAnimation();
        // Lists the views to fade in and sets each to alpha 0. launchLollipopEnterAnimation later
        // brings them back to alpha 1.
        mLollipopViewsToAnimate.clear();
        mLollipopViewsToAnimate.add(mTextViewAlbumName);
        mLollipopViewsToAnimate.add(mTextViewArtistName);
        mLollipopViewsToAnimate.add(mToolbar);

        for (View view : mLollipopViewsToAnimate) {
            view.setAlpha(0);
        }
    }
}
