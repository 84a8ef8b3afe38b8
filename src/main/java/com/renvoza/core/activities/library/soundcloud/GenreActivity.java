/*
 * Lists the tracks of one music genre from a music source that is chosen by id. The static
 * starters put the genre name, genre id and source id into an intent and launch for a result.
 * onCreateDelegate checks those extras, looks up the source, builds the toolbar, views and
 * adapter, then fetches tracks and fills the list. On phones a clipping header slides up as the
 * list scrolls. On tablets the cover sits in a list header instead, over a darkened, blurred
 * background. The source listener is registered in onResume and fetchTracks, and unregistered in
 * onPause.
 */
package com.renvoza.core.activities.library.soundcloud;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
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

import app.source.MusicSource;
import app.source.SourceListener;

import com.bumptech.glide.Glide;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Genre;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.utils.LibListActivity;
import com.renvoza.core.adapters2.TrackLibraryAdapter;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.util.BlurUtils;

import java.util.ArrayList;
import java.util.List;

public class GenreActivity extends LibListActivity implements AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * Request code that both starters pass to startActivityForResult, so the calling activity can
     * match the result in its own onActivityResult.
     */
    public final static int REQUEST_CODE_GENRE = 600;

    /**
     * Intent extra keys; ensureSaneExtras requires all three, and only the static starters write
     * them.
     */
    private final static String EXTRA_GENRE_ID = "GenreActivity.Extra.EXTRA_GENRE_ID";
    private final static String EXTRA_GENRE_NAME = "GenreActivity.Extra.EXTRA_GENRE_NAME";
    private final static String EXTRA_MUSIC_SOURCE_ID = "GenreActivity.Extra.EXTRA_MUSIC_SOURCE_ID";


    protected ImageView mCover;
    protected ImageView mBackgroundCover;
    protected TextView mGenreName;

    protected TrackLibraryAdapter mTrackAdapter;
    protected SourceListener mMusicSourceListener;
    protected MusicSource mMusicSource;

    protected int mDataOffset;
    protected String mGenreId;

    protected View mClippingHeader;
    protected View mClippingHeaderBottomBorder;

    /**
     * Pixel distance the phone clipping header may slide up, and the list's top padding, i.e.
     * where the first row's top sits before any scrolling; both are loaded only in the phone
     * layout.
     */
    protected float mClippingHeaderMaxScroll;
    protected float mListViewPaddingTop;

    protected boolean mHasMoreData;
    /**
     * When true, the next onScroll repositions the header even if the first visible position is
     * not 0; it is cleared once a first child exists.
     */
    protected boolean mForceHeaderTranslation;


    /**
     * Fails fast when any of the three extras is absent, before onCreateDelegate reads them or
     * looks up the source.
     */
    protected void ensureSaneExtras(Intent intent) {
        if (!intent.hasExtra(EXTRA_GENRE_ID)
                || !intent.hasExtra(EXTRA_GENRE_NAME)
                || !intent.hasExtra(EXTRA_MUSIC_SOURCE_ID)) {
            throw new IllegalArgumentException(
                    "Missing extras. Please use GenreActivity#startForGenre().");
        }
    }

    /**
     * Registers the listener, then asks only a DeezerProvider for the genre's tracks starting at
     * 0; any other source yields null, which populateWithTracks ignores, so the list stays empty.
     * mGenreId must already be set.
     */
    protected MusicSource.SourceResult<Track> fetchTracks() {
        MusicSource.SourceResult<Track> result = null;
        mMusicSource.register(mMusicSourceListener);
        if (mMusicSource instanceof DeezerProvider) {
            DeezerProvider deezerSource = (DeezerProvider) mMusicSource;
            result = deezerSource.fetchTracksOfGenre(mGenreId, 0);
        }

        return result;
    }

    /**
     * Phone and tablet layouts use different view ids; on tablets the cover lives in an inflated
     * list header, while the genre name is still looked up in the activity layout.
     */
    protected void findViews() {
        mListView = (ListView) findViewById(R.id.E);

        if (!isTabletVersion) {
            mCover = (ImageView) findViewById(R.id.z);
            mClippingHeader = findViewById(R.id.x);
            mClippingHeaderBottomBorder = findViewById(R.id.y);
            mGenreName = (TextView) findViewById(R.id.A);
        }
        else {
            mBackgroundCover = (ImageView) findViewById(R.id.B);
            // A semi-opaque black filter in DARKEN mode dims the tablet background image so that
            // content drawn over it stays readable.
            mBackgroundCover.setColorFilter(Color.parseColor("#CC000000"), PorterDuff.Mode.DARKEN);

            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflating against mListView without attaching gives the header list layout params;
            // addHeaderView then does the attaching.
            View headerView = inflater.inflate(R.layout.genre_list_header, mListView,
                    false);
            mListView.addHeaderView(headerView);

            mCover = (ImageView) headerView.findViewById(R.id.C);
            mGenreName = (TextView) findViewById(R.id.D);
        }
    }

    protected void initMusicSourceListener() {
        // An anonymous SourceListener with no overrides; it must exist before fetchTracks or
        // onResume registers it.
        mMusicSourceListener = new SourceListener() {
        };
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is cleared because the genre name is shown by the layout's own TextView.
            Drawable backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.d);
            actionBar.setBackgroundDrawable(backgroundDrawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
    }

    protected void initUi(Intent intent) {
        findViews();

        final String genreName = intent.getStringExtra(EXTRA_GENRE_NAME);

        mTrackAdapter = new TrackLibraryAdapter(this, new ArrayList<Track>(), this);
        mListView.setAdapter(mTrackAdapter);

        mGenreName.setText(genreName);

        if (!isTabletVersion) {
            mClippingHeaderMaxScroll = getResources()
                    .getDimensionPixelSize(R.dimen.f);
            mListViewPaddingTop = getResources()
                    .getDimensionPixelSize(R.dimen.g);
            mListView.setOnScrollListener(this);
            mForceHeaderTranslation = true;
        }
        else {
            // Tablets show the placeholder cover right away, until the first fetched track
            // supplies a cover URL.
            initCoverHeader(null);
        }

        // The listener removes itself, so it runs once, after the genre name has been laid out;
        // only then, on Lollipop and later and not when recreated from the stack, does the
        // postponed enter transition start. Returning true lets the frame draw.
        mGenreName.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mGenreName.getViewTreeObserver().removeOnPreDrawListener(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isRecreatedFromStack) {
                    GenreActivity.this.prepareLollipopEnterAnimation();
                    startPostponedEnterTransition();
                }
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These child result codes are handed on through the base class's finishWithResult; any
        // other code is ignored here.
        if (resultCode == -20
                || resultCode == -30
                || resultCode == -40
                || resultCode == -10) {
            finishWithResult(resultCode);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        throw new IllegalArgumentException("View clicked not supported. Found : " + view);
    }

    @Override
    protected void onCreateDelegate() {
        // The order matters: extras are checked before being read, the source is resolved before
        // anything uses it, the listener is created before fetchTracks registers it, and mGenreId
        // is set before fetchTracks reads it.
        setContentView(R.layout.activity_genre);

        Intent intent = getIntent();
        ensureSaneExtras(intent);

        // The -1 default cannot be reached once ensureSaneExtras has passed.
        int sourceId = intent.getIntExtra(EXTRA_MUSIC_SOURCE_ID, -1);
        mMusicSource = MultiSourceLibrary.getInstance().getSource(sourceId);

        initToolbar();
        initUi(intent);
        initMusicSourceListener();

        mGenreId = intent.getStringExtra(EXTRA_GENRE_ID);

        populateWithTracks(fetchTracks());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.e, menu);
        return true;
    }

    @Override
    protected void onDestroyDelegate() {

    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the register in onResume, so the source holds the listener
        // only while the screen is in the foreground.
        mMusicSource.unregister(mMusicSourceListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMusicSource.register(mMusicSourceListener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Translate the clipping header according to how far the first child has scrolled.
        if (mForceHeaderTranslation || mListView.getFirstVisiblePosition() == 0) {
            View topChild = mListView.getChildAt(0);
            if (topChild != null) {
                mForceHeaderTranslation = false;

                // Example: padding 100 and top child at -50 give a scrolled distance of 150; with
                // max 120, the ratio is min(1.25, 1) = 1, so the header moves up 120 and, since
                // 150 > 120, it shows its border at scale 1.01. A top of 40 gives 60/120 = 0.5, so
                // it moves up 60 with no border.
                float scrolledDistance = mListViewPaddingTop - mListView.getChildAt(0).getTop();
                float headerPercentage = Math.min(scrolledDistance / mClippingHeaderMaxScroll, 1);
                mClippingHeader.setTranslationY(-mClippingHeaderMaxScroll * headerPercentage);

                if (scrolledDistance > mClippingHeaderMaxScroll) {
                    mClippingHeaderBottomBorder.setVisibility(View.VISIBLE);
                    mClippingHeader.setScaleX(1.01F);
                    mClippingHeader.setScaleY(1.01F);
                }
                else {
                    mClippingHeaderBottomBorder.setVisibility(View.INVISIBLE);
                    mClippingHeader.setScaleX(1F);
                    mClippingHeader.setScaleY(1F);
                }
            }
        }

        /*
         * Load more data when the last visible item reaches the end of the list.
         */
        if (mHasMoreData && totalItemCount >= visibleItemCount && (view.getLastVisiblePosition() >= (totalItemCount - visibleItemCount))) {
            populateWithTracks(fetchTracks());
        }
        // Hands the first visible position to the base class's scrollFab on every scroll event.
        scrollFab(firstVisibleItem);
    }

    /**
     * A null result is ignored. A non-empty result takes the first track's cover, sized to the
     * measured cover views, for the header (and the tablet background). Any result code other than
     * 42 replaces the adapter's whole contents; with 42 only the covers change.
     */
    protected void populateWithTracks(MusicSource.SourceResult<Track> result) {
        if (result == null) {
            return;
        }
        List<Track> resultTracks = result.getResultList();

        if (resultTracks.size() > 0) {
            Track firstTrack = resultTracks.get(0);
            initCoverHeader(firstTrack.getCover(mCover.getMeasuredWidth(), mCover.getMeasuredHeight()));

            if (isTabletVersion) {
                initTabletCoverBackground(firstTrack.getDataId(), firstTrack.getCover(mBackgroundCover.getMeasuredWidth(), mBackgroundCover.getMeasuredHeight()));
            }
        }

        if (result.getResultCode() != 42) {
            mTrackAdapter.clear();
            mTrackAdapter.addTracks(resultTracks);
            mTrackAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Null or empty URLs, and low-end devices, get the static placeholder; otherwise Glide loads
     * the URL into the cover with the same placeholder and uses the application context.
     */
    private void initCoverHeader(String url) {
        if (url == null || url.isEmpty() || BaseApplication.isLowDevice()) {
            mCover.setImageResource(R.drawable.t);
        }
        else {
            Glide.with(getApplicationContext())
                    .load(url)
                    .placeholder(R.drawable.t)
                    .into(mCover);
        }
    }

    /**
     * Same rules as initCoverHeader, but the loaded image is blurred by
     * BlurUtils.BlurTransformation, which is given the track id.
     */
    private void initTabletCoverBackground(String trackId, String url) {
        if (url == null || url.isEmpty() || BaseApplication.isLowDevice()) {
            mBackgroundCover.setImageResource(R.drawable.t);
        }
        else {
            Glide.with(getApplicationContext())
                    .load(url)
                    .placeholder(R.drawable.t)
                    .transform(new BlurUtils.BlurTransformation(trackId, 3, 5))
                    .into(mBackgroundCover);
        }
    }

    /**
     * The three Lollipop animation hooks are empty here; prepareLollipopEnterAnimation is still
     * called from the pre-draw listener in initUi.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void launchLollipopEnterAnimation() {
        // do nothing
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void launchLollipopExitAnimation() {
        // do nothing
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void prepareLollipopEnterAnimation() {
        // do nothing
    }

    /**
     * Puts in the three extras ensureSaneExtras demands and launches for a result under
     * REQUEST_CODE_GENRE; FLAG_ACTIVITY_NEW_TASK is added when the context is not an Activity.
     */
    public static void startForGenre(Context context, Genre genre, MusicSource source) {
        Intent intent = new Intent(context, GenreActivity.class);

        intent.putExtra(EXTRA_GENRE_NAME, genre.getGenreName());
        intent.putExtra(EXTRA_GENRE_ID, genre.getDataId());
        intent.putExtra(EXTRA_MUSIC_SOURCE_ID, source.getId());

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_GENRE);
    }

    /**
     * Like startForGenre, but on Lollipop and later it pairs coverView with the shared transition
     * name from resources, for a scene transition; on older versions an empty options bundle is
     * passed.
     */
    @TargetApi(21)
    public static void startForGenreWithTransition(Context context, Genre genre,
                                                   MusicSource source, View coverView) {

        Intent intent = new Intent(context, GenreActivity.class);
        Bundle options = new Bundle();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Pair<View, String> coverPair = Pair.create(coverView,
                    context.getString(R.string.r2));

            options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    (Activity) context, coverPair).toBundle();
        }

        intent.putExtra(EXTRA_GENRE_NAME, genre.getGenreName());
        intent.putExtra(EXTRA_GENRE_ID, genre.getDataId());
        intent.putExtra(EXTRA_MUSIC_SOURCE_ID, source.getId());

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_GENRE, options);
    }
}
