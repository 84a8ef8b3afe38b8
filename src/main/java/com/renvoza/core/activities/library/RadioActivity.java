/*
 * Shows the tracks of one radio in a list, with a cover and title header, and loads more tracks as
 * the user scrolls. The static starters pack the radio id, name, cover URL and music source id
 * into intent extras. onCreateDelegate checks those extras, looks up the provider and stores the
 * radio id, and only then calls initUi, which needs both to request the first page. Track results
 * arrive from the direct fetch call and from a source listener that is registered only between
 * onResume and onPause. populateTrackList is where both paths merge, and it appends only tracks
 * the adapter does not yet hold.
 */
package com.renvoza.core.activities.library;

import android.annotation.SuppressLint;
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
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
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
import com.belberio.android.sdk.multisource.datamodels.Radio;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.utils.LibListActivity;
import com.renvoza.core.adapters2.TrackFromAlbumLibraryAdapter;
import com.renvoza.core.automix.PlaylistAddingManager;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.listeners.ListOwnerCallback;
import com.renvoza.core.session.TrackActions;
import com.renvoza.core.ui.dialog.CreatePlaylistDialog;
import com.renvoza.core.ui.dialog.EditTextDialogFragment;

import java.util.ArrayList;

/**
 * An activity that displays the content of a DeezerRadio
 *
 */
public class RadioActivity extends LibListActivity
        implements AbsListView.OnScrollListener, View.OnClickListener, EditTextDialogFragment.Callback {

    /**
     * Intent extra keys; ensureSaneExtras requires all four of them, and onCreateDelegate and
     * initUi read them back.
     */
    private static final String EXTRA_RADIO_ID = "RadioActivity.Extra.EXTRA_RADIO_ID";
    private static final String EXTRA_RADIO_NAME = "RadioActivity.Extra.EXTRA_RADIO_NAME";
    private static final String EXTRA_RADIO_COVER = "RadioActivity.Extra.EXTRA_RADIO_COVER";
    private static final String EXTRA_MUSIC_SOURCE_ID = "RadioActivity.Extra.EXTRA_MUSIC_SOURCE_ID";

    /**
     * Request code used whenever the caller is an Activity, so that caller can match the result in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_RADIO = 500;

    /**
     * Forwards provider callbacks to populateTrackList; it is created in onCreateDelegate and
     * registered with the provider in onResume.
     */
    protected SourceListener mMusicSourceListener;

    protected DeezerProvider mDeezerSource;

    // -- UI ELEMENTS --
    protected TrackFromAlbumLibraryAdapter mAdapter;
    /**
     * Id the tracks are fetched for; populateTrackList ignores any result whose request id differs
     * from it.
     */
    protected String mRadioId;
    /**
     * Set by populateTrackList when the result total is larger than the list size; onScroll only
     * requests another page while it is true.
     */
    protected boolean mHasMoreData;
    /**
     * Count of tracks already received, passed as the offset of the next fetch; it restarts at 0
     * in initUi.
     */
    protected int mDataOffset;
    protected ImageView mCover;
    protected TextView mRadioName;
    protected View mClippingHeader;
    protected View mClippingHeaderBottomBorder;
    /**
     * Phone layout only: how far, in pixels, the clipping header may slide up before it sticks at
     * the top.
     */
    protected float mClippingHeaderMaxScroll;
    /**
     * Phone layout only: the list's top padding, which is where the first row's top sits before
     * any scrolling.
     */
    protected float mListViewPaddingTop;
    /**
     * Set in initUi so the first onScroll places the header even when the first visible position
     * is not 0.
     */
    protected boolean mForceHeaderTranslation;
    protected ImageView mBackgroundCover;
    /**
     * Refreshes the adapter once tracks have been accepted into the deck; it is created in initUi
     * and used from the options menu.
     */
    private TrackActions.TrackActionCallback mTrackAddQueueListener;

    /**
     * Low devices and empty or null URLs get only the placeholder drawable. Otherwise Glide shows
     * the placeholder until the image loads, and it is bound to the application context rather
     * than the activity.
     */
    private void initCoverHeader(String url) {

        // Do not load a cover if the url is missing or if the device is a low one
        if (url == null || url.isEmpty() || BaseApplication.isLowDevice()) {
            mCover.setImageResource(R.drawable.t);
        } else {
            Glide.with(this.getApplicationContext())
                    .load(url)
                    .placeholder(R.drawable.t)
                    .into(mCover);
        }
    }

    /**
     * Tablet counterpart of initCoverHeader for the darkened full-screen background image; it uses
     * the same placeholder and the same low-device rule.
     */
    private void initTabletCoverBackground(String url) {

        // Do not load a cover if the url is missing or if the device is a low one
        if (url == null || url.isEmpty() || BaseApplication.isLowDevice()) {
            mBackgroundCover.setImageResource(R.drawable.t);
        } else {
            Glide.with(this.getApplicationContext())
                    .load(url)
                    .placeholder(R.drawable.t)
                    .into(mBackgroundCover);
        }
    }


    /**
     * Starts a RadioActivity for the given Radio.
     *
     * @param a_context     The calling context, cast to an Activity.
     * @param a_radio       A radio.
     * @param a_musicSource The music source of the radio.
     */
    public static void startForRadio(Context a_context, Radio a_radio, MusicSource a_musicSource) {
        Intent l_intent = new Intent(a_context, RadioActivity.class);
        l_intent.putExtra(EXTRA_RADIO_ID, a_radio.getDataId());
        l_intent.putExtra(EXTRA_RADIO_NAME, a_radio.getRadioName());
        l_intent.putExtra(EXTRA_RADIO_COVER, a_radio.getCover(-1, -1));
        l_intent.putExtra(EXTRA_MUSIC_SOURCE_ID, a_musicSource.getId());

        // Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK
        // on Android.
        if (!(a_context instanceof Activity)) {
            l_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Only an Activity can receive a result, so other contexts fall back to a plain
        // startActivity without REQUEST_CODE_RADIO.
        if (a_context instanceof Activity) {
            ((Activity) a_context).startActivityForResult(l_intent, REQUEST_CODE_RADIO);
        } else {
            a_context.startActivity(l_intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void startForRadioWithTransition(Context a_context, Radio a_radio, MusicSource a_musicSource, View a_viewToTransitionToRadio) {
        Intent l_intent = new Intent(a_context, RadioActivity.class);
        // Stays an empty bundle unless a shared-element transition can be built, so the result
        // call below still gets valid options on older versions.
        Bundle l_activityOptions = new Bundle();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && a_context instanceof Activity) {
            // Pairs the tapped view with the transition name from a string resource; the target
            // layout has to use the same name for the shared element to animate.
            Pair<View, String> l_sharedViewPair = Pair.create(a_viewToTransitionToRadio, a_context.getString(R.string.r2));
            l_activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) a_context, l_sharedViewPair).toBundle();
        }
        l_intent.putExtra(EXTRA_RADIO_ID, a_radio.getDataId());
        l_intent.putExtra(EXTRA_RADIO_NAME, a_radio.getRadioName());
        l_intent.putExtra(EXTRA_RADIO_COVER, a_radio.getCover(-1, -1));
        l_intent.putExtra(EXTRA_MUSIC_SOURCE_ID, a_musicSource.getId());

        if (!(a_context instanceof Activity)) {
            l_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (a_context instanceof Activity) {
            ((Activity) a_context).startActivityForResult(l_intent, REQUEST_CODE_RADIO, l_activityOptions);
        } else {
            // On this path the transition options are never used, so the activity opens without
            // the shared-element animation.
            a_context.startActivity(l_intent);
        }
    }

    /**
     * We assert the given intent is valid.
     *
     * @param a_intent A non null Intent.
     */
    protected void ensureSaneExtras(Intent a_intent) {
        // Throws when any of the four extras is missing, so a launch that skipped the static
        // starters fails at once instead of producing null values later.
        if (!a_intent.hasExtra(EXTRA_RADIO_ID)
                || !a_intent.hasExtra(EXTRA_RADIO_NAME)
                || !a_intent.hasExtra(EXTRA_RADIO_COVER)
                || !a_intent.hasExtra(EXTRA_MUSIC_SOURCE_ID)) {
            throw new IllegalArgumentException("Missing Extras. Please use RadioActivity#startForRadio()");
        }
    }

    protected void findViews() {
        mListView = (ListView) findViewById(R.id.b0);

        // The tablet layout puts the cover and name in a list header that scrolls with the tracks.
        // The phone layout keeps them in a separate clipping header that onScroll moves.
        if (isTabletVersion) {


            // Inflate listview header;
            View l_header = LayoutInflater.from(this).inflate(R.layout.r, mListView, false);
            // Add header
            mListView.addHeaderView(l_header);
            // Find elements of header
            mCover = (ImageView) l_header.findViewById(R.id.Z);
            mRadioName = (TextView) l_header.findViewById(R.id.a0);

            mBackgroundCover = (ImageView) findViewById(R.id.Y);
            // The color filter darkens the background cover so that the list drawn over it stays
            // readable.
            mBackgroundCover.setColorFilter(Color.parseColor("#CC000000"), PorterDuff.Mode.DARKEN);
        } else {
            mCover = (ImageView) findViewById(R.id.W);
            mRadioName = (TextView) findViewById(R.id.X);


            // On tablets these two views stay null, and onScroll checks mClippingHeader for null
            // before it translates anything.
            mClippingHeader = findViewById(R.id.U);
            mClippingHeaderBottomBorder = findViewById(R.id.V);
        }
    }

    protected void initMusicSourceListener() {

        // Only the genre-tracks callback is overridden; its results pass through
        // populateTrackList, whose request-id check drops results for other ids.
        mMusicSourceListener = new SourceListener() {

            @Override
            public void onGenreTracksFetched(MusicSource.SourceResult<Track> result) {
                populateTrackList(result);
            }
        };
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            // The title is cleared because the radio name is already shown in the header.
            ab.setTitle("");
        }
    }

    protected void initUi(Intent a_intent) {
        findViews();

        String l_radioTitle = a_intent.getStringExtra(EXTRA_RADIO_NAME);

        String l_cover = a_intent.getStringExtra(EXTRA_RADIO_COVER);

        // Initialize an empty adapter
        mAdapter = new TrackFromAlbumLibraryAdapter(this, new ArrayList<Track>(), this);
        // The adapter starts empty, and pages are appended to it by populateTrackList.
        mListView.setAdapter(mAdapter);

        mRadioName.setText(l_radioTitle);

        if (!isTabletVersion) {
            mClippingHeaderMaxScroll = getResources().getDimensionPixelSize(R.dimen.j);
            mListViewPaddingTop = getResources().getDimensionPixelSize(R.dimen.k);
            // Force header translation to be launched the next time onScroll is called
            mForceHeaderTranslation = true;
        } else {
            initTabletCoverBackground(l_cover);
        }
        mListView.setOnScrollListener(this);
        initCoverHeader(l_cover);

        mHasMoreData = false;
        mDataOffset = 0;

        // request the first tracks of the radio on the Deezer source
        populateTrackList(mDeezerSource.fetchTracksOfRadio(mRadioId, mDataOffset));

        mRadioName.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself so that it runs only on the first draw after
                        // layout.
                        mRadioName.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            // This hides the views that are about to fade in and then releases the
                            // transition postponed in onCreateDelegate. When the activity is
                            // recreated from the back stack it neither hides views nor starts the
                            // transition.
                            if (!(RadioActivity.this).isRecreatedFromStack) {
                                prepareLollipopEnterAnimation();
                                startPostponedEnterTransition();
                            }
                        }
                        // Returning true lets this first frame draw.
                        return true;
                    }
                });

        mTrackAddQueueListener = new TrackActions.TrackActionCallback() {

            @Override
            public void onAccepted() {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onBlocked() {
                // nothing to do
            }
        };
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void launchLollipopEnterAnimation() {
        super.launchLollipopEnterAnimation();

        // Fades every view hidden by prepareLollipopEnterAnimation back to full opacity after the
        // shared delay.
        for (View view : mLollipopViewsToAnimate) {
            ViewPropertyAnimator animator = view.animate();
            animator.alpha(1.0f).setDuration(LOLLIPOP_ANIMATION_DURATION).setStartDelay(LOLLIPOP_ANIMATION_DELAY);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void launchLollipopExitAnimation() {
        super.launchLollipopExitAnimation();

        // The toolbar is hidden at once, with no animation, when the exit transition starts.
        mToolbar.setAlpha(0f);
    }

    @Override
    public void onClick(View view) {
        // No view id is matched, so every click that reaches this method throws.
        switch (view.getId()) {
            default:
                throw new IllegalArgumentException("View clicked not supported. Found : " + view);
        }
    }

    @Override
    protected void onCreateDelegate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The enter transition waits until the pre-draw listener set up in initUi starts it,
            // after the views exist and are hidden.
            postponeEnterTransition();
        }

        setContentView(R.layout.q);
        Intent l_intent = getIntent();
        // The extras are checked before any of them is read.
        ensureSaneExtras(l_intent);

        // retrieve used deezer source
        int l_musicSourceId = l_intent.getIntExtra(EXTRA_MUSIC_SOURCE_ID, -1);
        // The id defaults to -1 if absent, although ensureSaneExtras has already required it. The
        // source found for that id is cast to DeezerProvider.
        mDeezerSource = (DeezerProvider) MultiSourceLibrary.getInstance().getSource(l_musicSourceId);

        // Must be set before initUi, because initUi fetches the first page for this id.
        mRadioId = l_intent.getStringExtra(EXTRA_RADIO_ID);

        initToolbar();
        initUi(l_intent);
        initMusicSourceListener();
    }

    @Override
    protected void onDestroyDelegate() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu a_menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.l, a_menu);
        return true;
    }

    @Override
    public void onEditTextDialogFragmentPositiveButtonClick(int requestCode, String text, Bundle extras) {
        switch (requestCode) {
            case 10:
                // For request code 10 the dialog text becomes the name of a new playlist. Every
                // other request code is ignored.
                MultiSourceLibrary.getInstance().getResult().createPlaylist(text);

                CreatePlaylistDialog.createPlaylist(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEditTextDialogFragmentNegativeButtonClick(int requestCode, Bundle extras) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem a_item) {
        int l_id = a_item.getItemId();

        if (l_id == R.id.O2) {
            // Sends all tracks currently in the adapter, not the full radio, to the deck. The
            // list-owner callback does nothing, and its query handler reports false.
            TrackActions.addTracksToDeck(this, mAdapter.getTracks(), mTrackAddQueueListener, new ListOwnerCallback() {
                @Override
                public void onReset() {
                }

                @Override
                public boolean onQueryChanged(String query) {
                    return false;
                }

                @Override
                public void onClose() {
                }

                @Override
                public void onTabSelected(int position) {
                }

                @Override
                public void onFirstLoad() {
                }
            });
            return true;
        }

        if (l_id == R.id.P2) {
            // Again only the tracks loaded so far are handed over.
            PlaylistAddingManager.getInstance().addTracks(this, mAdapter.getTracks());
            return true;
        }

        return super.onOptionsItemSelected(a_item);
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause stops provider callbacks from reaching the list while
        // the activity is paused.
        mDeezerSource.unregister(mMusicSourceListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDeezerSource.register(mMusicSourceListener);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Translate the clipping header when forced or while the first item is visible
        if ((mForceHeaderTranslation || mListView.getFirstVisiblePosition() == 0) && mListView.getChildAt(0) != null && mClippingHeader != null) {
            mForceHeaderTranslation = false;

            float translation = mListViewPaddingTop - mListView.getChildAt(0).getTop();
            float translationRatio = Math.min(translation / mClippingHeaderMaxScroll, 1f);
            mClippingHeader.setTranslationY(-mClippingHeaderMaxScroll * translationRatio);

            // Show bottom border and force header width if header is stuck at top
            if (translation > mClippingHeaderMaxScroll) {
                mClippingHeaderBottomBorder.setVisibility(View.VISIBLE);
                mClippingHeader.setScaleX(1.01f);
                mClippingHeader.setScaleY(1.01f);
            } else {
                mClippingHeaderBottomBorder.setVisibility(View.INVISIBLE);
                mClippingHeader.setScaleX(1.0f);
                mClippingHeader.setScaleY(1.0f);
            }
        }


        // Example: with 30 items and 10 visible, the next page is requested once the last visible
        // position reaches 20. It keeps being requested on each scroll until a result updates
        // mHasMoreData or mDataOffset.
        if (mHasMoreData && totalItemCount >= visibleItemCount && view.getLastVisiblePosition() >= totalItemCount - visibleItemCount) {
            populateTrackList(mDeezerSource.fetchTracksOfRadio(mRadioId, mDataOffset));
        }

        scrollFab(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @SuppressLint("NewApi")
    protected void populateTrackList(MusicSource.SourceResult<Track> a_result) {
        // A result with code 42 is dropped without touching the list or the paging state.
        if (a_result.getResultCode() == 42) {
            return;
        }


        // The result list is treated as cumulative. Example: with 25 tracks shown and a list of 50
        // out of a total of 120, items 25 to 49 are added, the offset becomes 50 and mHasMoreData
        // stays true. A total of 50 would set it to false, and a list no longer than the adapter
        // changes nothing.
        if (a_result.getRequestId().equals(mRadioId) && a_result.getResultList().size() > mAdapter.getCount()) {
            mAdapter.addTracks(a_result.getResultList().subList(mAdapter.getCount(), a_result.getResultList().size()));
            mAdapter.notifyDataSetChanged();

            mDataOffset = a_result.getResultList().size();

            mHasMoreData = a_result.getTotal() != a_result.getResultList().size();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void prepareLollipopEnterAnimation() {
        super.prepareLollipopEnterAnimation();

        // The radio name and toolbar join the views set up by the superclass, and every view in
        // the list starts transparent until launchLollipopEnterAnimation fades it in.
        mLollipopViewsToAnimate.add(mRadioName);
        mLollipopViewsToAnimate.add(mToolbar);

        for (View view : mLollipopViewsToAnimate) {
            view.setAlpha(0.0f);
        }
    }
}
