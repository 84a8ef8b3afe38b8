/*
 * Shows one artist's albums, each followed by its tracks, in a single list, with a header that
 * carries the artist name and cover. Callers start it through the two static launchers, which put
 * the artist id, type, name, cover URL and music source id into the intent. onCreateDelegate
 * checks those extras, resolves the music source, builds the views and fills the adapter from the
 * source's albums and each album's tracks. A SourceListener, registered from onResume to onPause,
 * rebuilds the list when albums arrive and requests the next batch when a track result is
 * incomplete. Menu actions pass the adapter's track list to deck, playlist or import handlers.
 */
package com.renvoza.core.activities.library;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import app.source.MusicSource;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.utils.LibListActivity;
import com.renvoza.core.adapters2.MixedLibraryAdapter;
import com.renvoza.core.automix.AutomixManager;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.event.LibraryEventManager;
import com.renvoza.core.event.LibraryEventRouter;
import com.renvoza.core.listeners.ListOwnerCallback;
import com.renvoza.core.automix.PlaylistAddingManager;
import com.renvoza.core.session.TrackActions;
import com.renvoza.core.ui.dialog.CreatePlaylistDialog;
import com.renvoza.core.ui.dialog.EditTextDialogFragment;
import com.renvoza.core.util.BlurUtils;
import com.renvoza.core.util.TrackImporter;

public class ArtistActivity
    extends LibListActivity
    implements AbsListView.OnScrollListener, View.OnClickListener,
               EditTextDialogFragment.Callback {

  /**
   * Intent extra keys written by both launchers; ensureSaneExtras requires all five before the
   * activity reads any of them.
   */
  private static final String
      EXTRA_ARTIST_TYPE     = "ArtistActivity.Extra.EXTRA_ARTIST_TYPE";
  private static final String
      EXTRA_ARTIST_ID       = "ArtistActivity.Extra.EXTRA_ARTIST_ID";
  private static final String
      EXTRA_ARTIST_NAME     = "ArtistActivity.Extra.EXTRA_ARTIST_NAME";
  private static final String
      EXTRA_ARTIST_COVER    = "ArtistActivity.Extra.EXTRA_ARTIST_COVER";
  private static final String
      EXTRA_MUSIC_SOURCE_ID = "ArtistActivity.Extra.EXTRA_MUSIC_SOURCE_ID";

  /**
   * Request code used when the launcher's context is an Activity, so the caller can match the
   * result in onActivityResult.
   */
  public static final int REQUEST_CODE_ARTIST = 200;

  /**
   * Resolved in onCreateDelegate from EXTRA_MUSIC_SOURCE_ID, and it must be set before initUi
   * because the adapter is built with it.
   */
  protected MusicSource mMusicSource;
  /**
   * Created in initMusicSourceListener and registered only between onResume and onPause, so
   * deliveries update the list only while the activity is in the foreground.
   */
  protected SourceListener mMusicSourceListener;

  protected TextView mArtistName;
  protected ImageView mCover;

  /**
   * Largest upward shift of the phone clipping header in pixels; onScroll caps the header's
   * translation at this value.
   */
  protected float mClippingHeaderMaxScroll;
  /**
   * Top padding of the list; before any scroll the first child's top equals this, so the
   * difference measures how far the list has scrolled.
   */
  protected float mListViewPaddingTop;
  protected View mClippingHeader;
  protected View mClippingHeaderBottomBorder;
  /**
   * Set in initUi so the first onScroll call positions the header even if position 0 is not
   * reported as visible; onScroll clears it after one use.
   */
  protected boolean mForceHeaderTranslation;

  protected MixedLibraryAdapter mAlbumTrackAdapter;

  protected Toast mToast;
  /**
   * Passed to TrackActions when tracks are added to the deck; onAccepted refreshes the adapter.
   */
  private TrackActions.TrackActionCallback mTrackAddQueueListener;
  /**
   * Only found in the tablet layout and stays null on phones.
   */
  protected ImageView mBackgroundCover;

  /**
   * Glide loads the cover URL with the placeholder drawable and no transition animation; on
   * low-end devices or with a null or empty URL, the placeholder is set directly and no network
   * load happens.
   */
  private void initCoverHeader(String cover) {
    if (cover != null && !cover.isEmpty() && !BaseApplication.isLowDevice()) {
      com.bumptech.glide.Glide.with(getApplicationContext()).load(cover)
          .dontAnimate().placeholder(R.drawable.t).into(mCover);
    } else {
      mCover.setImageResource(R.drawable.t);
    }
  }

  /**
   * Same fallback rule as initCoverHeader, but the tablet background image passes through
   * BlurUtils' blur transformation, which is built with the artist name.
   */
  private void initTabletCoverBackground(String artistName, String cover) {
    if (cover != null && !cover.isEmpty() && !BaseApplication.isLowDevice()) {
      com.bumptech.glide.Glide.with(getApplicationContext())
          .load(cover)
          .placeholder(R.drawable.t)
          .transform(new BlurUtils.BlurTransformation(artistName, 3, 5))
          .into(mBackgroundCover);
    } else {
      mBackgroundCover.setImageResource(R.drawable.t);
    }
  }

  /**
   * The cover URL is requested as a square at the R.dimen.B pixel size. A context that is not an
   * Activity cannot receive a result, so it starts the activity with FLAG_ACTIVITY_NEW_TASK, which
   * is needed to start an activity outside an activity context.
   */
  public static void startForArtist(Context context, Artist artist,
                                    MusicSource musicSource) {

    Intent intent = new Intent(context, ArtistActivity.class);
    intent.putExtra(EXTRA_ARTIST_ID, artist.getDataId());
    intent.putExtra(EXTRA_ARTIST_TYPE, artist.getDataType());
    intent.putExtra(EXTRA_ARTIST_NAME, artist.getArtistName());
    intent.putExtra(EXTRA_ARTIST_COVER, artist.getCover(
        context.getResources().getDimensionPixelSize(R.dimen.B),
        context.getResources().getDimensionPixelSize(R.dimen.B)));
    intent.putExtra(EXTRA_MUSIC_SOURCE_ID, musicSource.getId());

    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      return;
    }

    ((Activity) context).startActivityForResult(
            intent, ArtistActivity.REQUEST_CODE_ARTIST);
  }

  /**
   * Works like startForArtist, but on API 21+ from an Activity it adds a shared-element transition
   * that maps transitionView to the R.string.r2 transition name. Otherwise the options bundle
   * stays empty, and the non-Activity path ignores it.
   */
  @TargetApi (21)
  public static void startForArtistWithTransition(Context context,
                                                  Artist artist,
                                                  MusicSource musicSource,
                                                  View transitionView) {
    Intent intent = new Intent(context, ArtistActivity.class);
    Bundle bundle = new Bundle();

    if (Build.VERSION.SDK_INT >= 21 && context instanceof Activity) {
      Pair<View, String> pair =
          Pair.create(transitionView,
              context.getString(R.string.r2));

      bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
          ((Activity) context), pair).toBundle();
    }

    intent.putExtra(EXTRA_ARTIST_ID, artist.getDataId());
    intent.putExtra(EXTRA_ARTIST_TYPE, artist.getDataType());
    intent.putExtra(EXTRA_ARTIST_NAME, artist.getArtistName());
    intent.putExtra(EXTRA_ARTIST_COVER, artist.getCover(
        context.getResources().getDimensionPixelSize(R.dimen.B),
        context.getResources().getDimensionPixelSize(R.dimen.B)));
    intent.putExtra(EXTRA_MUSIC_SOURCE_ID, musicSource.getId());

    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      return;
    }

    ((Activity) context).startActivityForResult(
            intent, REQUEST_CODE_ARTIST, bundle);
  }

  /**
   * The enter transition is postponed here and resumed by the pre-draw listener in initUi once the
   * views are laid out.
   */
  @Override
  protected void onCreateDelegate() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      postponeEnterTransition();
    }

    super.setContentView(R.layout.activity_artist);

    Intent intent = getIntent();
    ensureSaneExtras(intent);

    // The -1 default is never used, because ensureSaneExtras has already confirmed that the extra
    // is present.
    int musicSourceId = intent.getIntExtra(EXTRA_MUSIC_SOURCE_ID, -1);
    mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);

    initToolbar();

    initUi(intent);

    initMusicSourceListener();

    String artistId = intent.getStringExtra(EXTRA_ARTIST_ID);
    // The first page of albums is loaded synchronously at offset 0, following the same offset
    // convention the listener uses when it requests more tracks.
    MusicSource.SourceResult<Album> albumList = mMusicSource.getAlbumForArtist(
        artistId, 0);
    populateWithAlbum(albumList);
  }

  @Override
  protected void onDestroyDelegate() {
  }

  /**
   * An intent built by anything other than the two launchers fails here with
   * IllegalArgumentException, before any view is created.
   */
  protected void ensureSaneExtras(Intent intent) {
    if (!intent.hasExtra(EXTRA_ARTIST_TYPE) ||
        !intent.hasExtra(EXTRA_ARTIST_ID) ||
        !intent.hasExtra(EXTRA_ARTIST_NAME) ||
        !intent.hasExtra(EXTRA_ARTIST_COVER) ||
        !intent.hasExtra(EXTRA_MUSIC_SOURCE_ID)) {

      throw new IllegalArgumentException(
          "Missing extras. Please use ArtistActivity#startForArtist().");
    }
  }

  /**
   * The title is emptied because the artist name is shown by mArtistName in the header.
   */
  @Override
  protected void initToolbar() {
    super.initToolbar();

    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setDisplayHomeAsUpEnabled(true);
      supportActionBar.setTitle("");
    }
  }

  /**
   * On phones the cover, clipping header, border and name belong to the activity layout, and the
   * cover gets a color tint. On tablets a separate header is inflated into the list so it scrolls
   * with the items, and the clipping-header fields stay null.
   */
  protected void findViews() {
    mListView = findViewById(R.id.s);

    if (!isTabletVersion) {
      mCover = findViewById(R.id.o);
      int filterColor = ContextCompat.getColor(mCover.getContext(), R.color.o);

      mCover.setColorFilter(filterColor);
      mClippingHeader = findViewById(R.id.l);
      mClippingHeaderBottomBorder = findViewById(R.id.n);
      mArtistName = findViewById(R.id.m);

    } else {
      // attachToRoot is false, so the list supplies the layout params and addHeaderView does the
      // actual attaching.
      View header = LayoutInflater.from(this)
          .inflate(R.layout.d, mListView, false);

      mListView.addHeaderView(header);

      mCover = header.findViewById(R.id.r);
      mArtistName = header.findViewById(R.id.q);

      mBackgroundCover = findViewById(R.id.p);

      int filterColor = ContextCompat.getColor(mCover.getContext(), R.color.n);
      mBackgroundCover.setColorFilter(filterColor);
    }
  }

  protected void initUi(Intent intent) {
    findViews();

    String artistName = intent.getStringExtra(EXTRA_ARTIST_NAME);
    String cover = intent.getStringExtra(EXTRA_ARTIST_COVER);

    mAlbumTrackAdapter = new MixedLibraryAdapter(this, mMusicSource, this);

    mListView.setAdapter(mAlbumTrackAdapter);

    mArtistName.setText(artistName);

    // Only phones get the scroll listener and header dimensions, because onScroll uses the
    // clipping-header views that exist only in the phone layout.
    if (!isTabletVersion) {
      mClippingHeaderMaxScroll = getResources()
          .getDimensionPixelSize(R.dimen.c);
      mListViewPaddingTop = getResources()
          .getDimensionPixelSize(R.dimen.d);

      mListView.setOnScrollListener(this);

      mForceHeaderTranslation = true;

    } else {
      initTabletCoverBackground(artistName, cover);
    }

    initCoverHeader(cover);

    // The listener removes itself on its first call, so it runs once, just before the first frame.
    // It hides the animated views and resumes the postponed transition unless the activity was
    // recreated from the back stack. Returning true lets that frame draw.
    ViewTreeObserver.OnPreDrawListener preDrawListener =
        new ViewTreeObserver.OnPreDrawListener() {

          @Override
          public boolean onPreDraw() {
            mArtistName.getViewTreeObserver()
                .removeOnPreDrawListener(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              if (!isRecreatedFromStack) {
                prepareLollipopEnterAnimation();
                startPostponedEnterTransition();
              }
            }

            return true;
          }
        };

    mArtistName.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

    mTrackAddQueueListener = new TrackActions.TrackActionCallback() {
      @Override
      public void onAccepted() {
        mAlbumTrackAdapter.notifyDataSetChanged();
      }

      @Override
      public void onBlocked() {

      }
    };


  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  /**
   * The header moves only while the first item is visible or a forced update is pending, and the
   * null check skips an empty list. Once the first row scrolls out of view, the header keeps its
   * last position.
   */
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
                       int visibleItemCount, int totalItemCount) {
    // Slide the clipping header up with the list, up to its maximum scroll.
    if ((mForceHeaderTranslation ||
        mListView.getFirstVisiblePosition() == 0) &&
        mListView.getChildAt(0) != null) {

      mForceHeaderTranslation = false;

      // Example: padding 200 and child top 80 give traveled 120; with a max of 160 the factor is
      // 0.75, so the header moves to -120. A child top of -40 gives 240, the factor is capped at
      // 1, the header moves to -160, and the border appears.
      float traveled = mListViewPaddingTop - mListView.getChildAt(0).getTop();

      float factor = Math.min(traveled / mClippingHeaderMaxScroll, 1);
      mClippingHeader.setTranslationY(-mClippingHeaderMaxScroll * factor);

      if (traveled > mClippingHeaderMaxScroll) {
        mClippingHeaderBottomBorder.setVisibility(View.VISIBLE);

        mClippingHeader.setScaleX(1.01f);
        mClippingHeader.setScaleY(1.01f);
      } else {
        mClippingHeaderBottomBorder.setVisibility(View.INVISIBLE);

        mClippingHeader.setScaleX(1.0f);
        mClippingHeader.setScaleY(1.0f);
      }
    }

    // Runs on every scroll event, whether or not the header moved.
    scrollFab(firstVisibleItem);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
  }

  @Override
  protected void onResume() {
    super.onResume();

    mMusicSource.register(mMusicSourceListener);
  }

  @Override
  protected void onPause() {
    // The toast is cancelled before the listener is unregistered, so none stays on screen after
    // the activity leaves the foreground.
    hideToast();

    mMusicSource.unregister(mMusicSourceListener);

    super.onPause();
  }

  protected void hideToast() {
    if (mToast != null) {
      mToast.cancel();
    }

    mToast = null;
  }

  protected void initMusicSourceListener() {
    mMusicSourceListener = new SourceListener() {
        @Override
        public void onTracksDelivered(MusicSource.SourceResult<Track> results) {
            mAlbumTrackAdapter.onTracksLoaded(results);
            mAlbumTrackAdapter.notifyDataSetChanged();

            // Example: total 50 with 20 received requests the next batch for the same request id
            // starting at offset 20, and the following delivery repeats the check until the counts
            // match.
            if (results.getTotal() > results.getResultList().size()) {
                mMusicSource.getTracksForAlbum(
                    results.getRequestId(),
                    results.getResultList().size());
            }
        }

        @Override
        public void onAlbumsDelivered(MusicSource.SourceResult<Album> results) {
            populateWithAlbum(results);
        }

    };
  }

  /**
   * When the album result code is not 42, the adapter is cleared and rebuilt. Each album's tracks
   * are fetched synchronously from offset 0, and the album is added only if that track result code
   * is also not 42. With code 42 the current contents stay.
   */
  protected void populateWithAlbum(MusicSource.SourceResult<Album> albumResult) {
      if (albumResult.getResultCode() != 42) {
          mAlbumTrackAdapter.clear();

          for (Album album : albumResult.getResultList()) {
              MusicSource.SourceResult<Track> tracks = mMusicSource.getTracksForAlbum(
                  album.getDataId(), 0);

              if (tracks.getResultCode() != 42) {
                  MixedLibraryAdapter.AlbumTracks albumTracks =
                      new MixedLibraryAdapter.AlbumTracks(
                          album,
                          tracks.getResultList());

                  mAlbumTrackAdapter.addAlbum(albumTracks);
              }
          }

          // The list is notified once, after all albums are added, rather than once per album.
          mAlbumTrackAdapter.notifyDataSetChanged();
      }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.b, menu);

    // The import item is shown only while the automix manager is not running; otherwise it keeps
    // the visibility set in the menu resource.
    if (!AutomixManager.getInstance(this).isRunning()) {
      MenuItem importMenuItem = menu.findItem(R.id.Q2);

      if (importMenuItem != null) {
        importMenuItem.setVisible(true);
      }
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int menuItemId = item.getItemId();

    // Adds all tracks in the adapter to the deck. mTrackAddQueueListener refreshes the list when
    // the add is accepted, and the ListOwnerCallback implements every method as a no-op.
    if (menuItemId == R.id.O2) {
      TrackActions.addTracksToDeck(this,
          mAlbumTrackAdapter.getTrackList(),
          mTrackAddQueueListener,
          new ListOwnerCallback() {
            @Override
            public void onFirstLoad() {

            }

            @Override
            public boolean onQueryChanged(String newQuery) {
              return false;
            }

            @Override
            public void onTabSelected(int position) {

            }

            @Override
            public void onReset() {

            }

            @Override
            public void onClose() {

            }
          });

      return true;

    } else if (menuItemId == R.id.P2) {
      PlaylistAddingManager.getInstance().addTracks(this,
          mAlbumTrackAdapter.getTrackList());
      return true;

    } else if (menuItemId == R.id.Q2) {
      // The browse mode is set to ARTIST before the import starts.
      LibraryEventRouter.getInstance().setBrowseMode(
          LibraryEventManager.BrowseMode.ARTIST);

      TrackImporter.importTracks(this,
          mAlbumTrackAdapter.getTrackList());
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Every view in mLollipopViewsToAnimate is set to alpha 0, including any the superclass added,
   * and launchLollipopEnterAnimation then fades each one back to 1.
   */
  @Override
  public void prepareLollipopEnterAnimation() {
    super.prepareLollipopEnterAnimation();

    mLollipopViewsToAnimate.add(mArtistName);
    mLollipopViewsToAnimate.add(mToolbar);

    for (View v : mLollipopViewsToAnimate) {
      v.setAlpha(0);
    }
  }

  @Override
  public void launchLollipopEnterAnimation() {
    super.launchLollipopEnterAnimation();

    Log.d(this.getClass().getName(), "launchLollipopEnterAnimation()");

    for (View v : mLollipopViewsToAnimate) {
      v.animate()
          .alpha(1)
          .setDuration(LOLLIPOP_ANIMATION_DURATION)
          .setStartDelay(LOLLIPOP_ANIMATION_DELAY);
    }
  }

  @Override
  public void launchLollipopExitAnimation() {
    super.launchLollipopExitAnimation();

    // The toolbar is hidden at once instead of fading, so it does not show during the return
    // transition.
    mToolbar.setAlpha(0);
  }

  @Override
  public void onEditTextDialogFragmentPositiveButtonClick(int requestCode,
                                                          String name,
                                                          Bundle extras) {
    // Only request code 10 is handled: it creates a playlist named by the entered text through
    // MultiSourceLibrary and then calls CreatePlaylistDialog.createPlaylist.
    if (requestCode == 10) {
      MultiSourceLibrary.getInstance().getResult().createPlaylist(name);

      CreatePlaylistDialog.createPlaylist(this);
    }
  }

  @Override
  public void onEditTextDialogFragmentNegativeButtonClick(int requestCode,
                                                          Bundle extras) {
  }

}
