/*
 * Shows a playlist's tracks from one music source and loads more as the list nears its end. A
 * launcher puts the playlist's id, name and cover, and the source id, into the intent.
 * onCreateDelegate reads them back, builds the views and an empty adapter, and asks the source for
 * the first page. Results come either straight back from getTracksForPlaylist or later through the
 * source listener, which is registered only between onResume and onPause. Both paths go to
 * populateTrackList, which keeps mDataOffset and mHasMoreData up to date; onScroll reads those two
 * to request the next page and, off the tablet layout, to slide the header.
 */
package com.renvoza.core.activities.library;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import app.source.MusicSource;
import app.source.SourceListener;

import com.bumptech.glide.Glide;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.utils.LibListActivity;
import com.renvoza.core.adapters2.TrackFromAlbumLibraryAdapter;
import com.renvoza.core.automix.PlaylistAddingManager;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.listeners.ListOwnerCallback;
import com.renvoza.core.session.TrackActions;

import java.util.ArrayList;

/**
 * Tracks of one playlist of a music source, fetched page by page. It shares the radio screen's
 * layout and menu: add all loaded tracks to the deck, or to a playlist.
 */
public class PlaylistActivity extends LibListActivity implements AbsListView.OnScrollListener {

    /**
     * Keys of the extras that createIntent writes and onCreateDelegate reads. Only the playlist id
     * and the source id are checked; the name and the cover are only displayed.
     */
    private static final String EXTRA_PLAYLIST_ID = "PlaylistActivity.Extra.EXTRA_PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_NAME = "PlaylistActivity.Extra.EXTRA_PLAYLIST_NAME";
    private static final String EXTRA_PLAYLIST_COVER = "PlaylistActivity.Extra.EXTRA_PLAYLIST_COVER";
    private static final String EXTRA_MUSIC_SOURCE_ID = "PlaylistActivity.Extra.EXTRA_MUSIC_SOURCE_ID";

    /**
     * Request code that both launchers pass to startActivityForResult when the context is an
     * Activity.
     */
    public static final int REQUEST_CODE_PLAYLIST = 800;

    protected MusicSource mMusicSource;
    protected SourceListener mMusicSourceListener;
    protected TrackFromAlbumLibraryAdapter mAdapter;
    protected String mPlaylistId;
    /**
     * True while the source reports a total larger than the list received so far.
     * populateTrackList sets it and onScroll reads it.
     */
    protected boolean mHasMoreData;
    /**
     * Number of tracks received so far, passed as the offset of the next getTracksForPlaylist
     * call.
     */
    protected int mDataOffset;
    protected ImageView mCover;
    protected TextView mPlaylistName;
    protected View mClippingHeader;
    protected View mClippingHeaderBottomBorder;
    protected float mClippingHeaderMaxScroll;
    protected float mListViewPaddingTop;
    private TrackActions.TrackActionCallback mTrackAddQueueListener;

    public static void startForPlaylist(Context context, Playlist playlist, MusicSource musicSource) {
        Intent intent = createIntent(context, playlist, musicSource);
        // A context that is not an Activity cannot start one for a result and needs
        // FLAG_ACTIVITY_NEW_TASK, so it gets a plain start and no result comes back.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_PLAYLIST);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void startForPlaylistWithTransition(Context context, Playlist playlist, MusicSource musicSource,
            View viewToTransition) {
        // Without an Activity no scene transition can be made, so this falls back to the plain
        // launch.
        if (!(context instanceof Activity)) {
            startForPlaylist(context, playlist, musicSource);
            return;
        }
        // The shared view is paired with the transition name from R.string.r2. A view in the
        // started screen must carry the same transition name for the animation to have a target.
        Pair<View, String> sharedViewPair = Pair.create(viewToTransition, context.getString(R.string.r2));
        Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, sharedViewPair).toBundle();
        ((Activity) context).startActivityForResult(createIntent(context, playlist, musicSource), REQUEST_CODE_PLAYLIST,
                options);
    }

    private static Intent createIntent(Context context, Playlist playlist, MusicSource musicSource) {
        Intent intent = new Intent(context, PlaylistActivity.class);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getDataId());
        intent.putExtra(EXTRA_PLAYLIST_NAME, playlist.getPlaylistName());
        intent.putExtra(EXTRA_PLAYLIST_COVER, playlist.getCover(-1, -1));
        intent.putExtra(EXTRA_MUSIC_SOURCE_ID, musicSource.getId());
        return intent;
    }

    @Override
    protected void onCreateDelegate() {
        setContentView(R.layout.q);
        Intent intent = getIntent();
        // A missing name or cover reads as null, which setText shows as empty and initCover turns
        // into the default image.
        if (!intent.hasExtra(EXTRA_PLAYLIST_ID) || !intent.hasExtra(EXTRA_MUSIC_SOURCE_ID)) {
            throw new IllegalArgumentException("Missing Extras. Please use PlaylistActivity#startForPlaylist()");
        }
        mMusicSource = MultiSourceLibrary.getInstance().getSource(intent.getIntExtra(EXTRA_MUSIC_SOURCE_ID, -1));
        mPlaylistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);

        initToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        findViews();

        // The adapter starts empty, and populateTrackList appends each page to it.
        mAdapter = new TrackFromAlbumLibraryAdapter(this, new ArrayList<Track>(), this);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mPlaylistName.setText(intent.getStringExtra(EXTRA_PLAYLIST_NAME));
        initCover(intent.getStringExtra(EXTRA_PLAYLIST_COVER));

        // Refreshes the rows after the deck accepts the tracks added from the menu. A blocked add
        // leaves the list as it is.
        mTrackAddQueueListener = new TrackActions.TrackActionCallback() {
            @Override
            public void onAccepted() {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onBlocked() {
            }
        };

        // Receives results that the source delivers later. Because it is registered only while the
        // screen is resumed, results arriving while paused do not reach the list through it.
        mMusicSourceListener = new SourceListener() {
            @Override
            public void onTracksFiltered(MusicSource.SourceResult<Track> result) {
                populateTrackList(result);
            }
        };

        mHasMoreData = false;
        mDataOffset = 0;
        // The first page is requested from offset 0, and its returned result is handled at once;
        // populateTrackList drops it if it is null.
        populateTrackList(mMusicSource.getTracksForPlaylist(mPlaylistId, mDataOffset));
    }

    @Override
    protected void onDestroyDelegate() {
    }

    private void findViews() {
        mListView = (ListView) findViewById(R.id.b0);
        // On the tablet layout the cover and name sit in a list header that scrolls with the list.
        // No clipping header is set there, so onScroll skips the header step; otherwise the header
        // views are fixed and onScroll moves them.
        if (isTabletVersion) {
            View header = LayoutInflater.from(this).inflate(R.layout.r, mListView, false);
            mListView.addHeaderView(header);
            mCover = (ImageView) header.findViewById(R.id.Z);
            mPlaylistName = (TextView) header.findViewById(R.id.a0);
            ImageView backgroundCover = (ImageView) findViewById(R.id.Y);
            backgroundCover.setColorFilter(Color.parseColor("#CC000000"), PorterDuff.Mode.DARKEN);
        } else {
            mCover = (ImageView) findViewById(R.id.W);
            mPlaylistName = (TextView) findViewById(R.id.X);
            mClippingHeader = findViewById(R.id.U);
            mClippingHeaderBottomBorder = findViewById(R.id.V);
            // Pixel sizes used by onScroll: how far the header may slide, and the list's top
            // padding that the first row starts below.
            mClippingHeaderMaxScroll = getResources().getDimensionPixelSize(R.dimen.j);
            mListViewPaddingTop = getResources().getDimensionPixelSize(R.dimen.k);
        }
    }

    private void initCover(String url) {
        // Null or empty urls, and low-end devices, get the default drawable with no Glide load.
        // Otherwise the default drawable also serves as the placeholder while the image loads.
        if (url == null || url.isEmpty() || BaseApplication.isLowDevice()) {
            mCover.setImageResource(R.drawable.t);
        } else {
            Glide.with(getApplicationContext()).load(url).placeholder(R.drawable.t).into(mCover);
        }
    }

    /**
     * Appends the part of a cumulative result beyond what the list already shows.
     */
    protected void populateTrackList(MusicSource.SourceResult<Track> result) {
        // A null result, or one with result code 42, changes nothing.
        if (result == null || result.getResultCode() == 42) {
            return;
        }
        // Results for other request ids are ignored, and so is a result no longer than the
        // adapter. For example, with 50 tracks shown and a result listing 100 of a total of 230,
        // tracks 50 to 99 are added, mDataOffset becomes 100 and mHasMoreData is true; with a
        // total of 100 it turns false.
        if (mPlaylistId.equals(result.getRequestId()) && result.getResultList().size() > mAdapter.getCount()) {
            mAdapter.addTracks(result.getResultList().subList(mAdapter.getCount(), result.getResultList().size()));
            mAdapter.notifyDataSetChanged();
            mDataOffset = result.getResultList().size();
            mHasMoreData = result.getTotal() != result.getResultList().size();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.l, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the tracks loaded so far go to the deck, not the whole playlist. The list owner
        // callback does nothing.
        if (item.getItemId() == R.id.O2) {
            TrackActions.addTracksToDeck(this, mAdapter.getTracks(), mTrackAddQueueListener, new ListOwnerCallback() {
                @Override
                public void onFirstLoad() {
                }

                @Override
                public void onReset() {
                }

                @Override
                public void onClose() {
                }

                @Override
                public void onTabSelected(int idPosition) {
                }

                @Override
                public boolean onQueryChanged(String query) {
                    return false;
                }
            });
            return true;
        }
        if (item.getItemId() == R.id.P2) {
            // This also uses only the tracks loaded so far.
            PlaylistAddingManager.getInstance().addTracks(this, mAdapter.getTracks());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMusicSource.register(mMusicSourceListener);
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, the reverse of onResume, which registers after
        // super.onResume.
        mMusicSource.unregister(mMusicSourceListener);
        super.onPause();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mClippingHeader != null && firstVisibleItem == 0 && view.getChildAt(0) != null) {
            // Measures how far the first row has moved above its padded start. For example, with
            // padding 200, the first row at top 80 and a max scroll of 150: translation is 120,
            // ratio 0.8, the header moves up 120 and the border stays hidden. With the first row
            // at top 20, the ratio is capped at 1, the header stops at -150 and the border shows.
            float translation = mListViewPaddingTop - view.getChildAt(0).getTop();
            float ratio = Math.min(translation / mClippingHeaderMaxScroll, 1f);
            mClippingHeader.setTranslationY(-mClippingHeaderMaxScroll * ratio);
            mClippingHeaderBottomBorder.setVisibility(translation > mClippingHeaderMaxScroll ? View.VISIBLE : View.INVISIBLE);
        }
        // Asks for the next page once the last visible row is within one screen of the end. For
        // example, with 50 rows of which 10 are visible, this happens from last position 40
        // onward.
        if (mHasMoreData && totalItemCount >= visibleItemCount
                && view.getLastVisiblePosition() >= totalItemCount - visibleItemCount) {
            populateTrackList(mMusicSource.getTracksForPlaylist(mPlaylistId, mDataOffset));
        }
        scrollFab(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
