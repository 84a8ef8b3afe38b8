/*
 * Shows a Deezer recommendation screen as a tabbed pager under a collapsing header, for the music
 * source whose id arrives in the launch intent. startForRecommendation packs that id, and
 * getDataFromIntent resolves it through MultiSourceLibrary into a DeezerProvider. The overridden
 * HeaderPagerScrollActivity hooks bind views, set up header clipping and attach
 * DeezerRecommandationPagerAdapter to the pager and tab strip. Scroll events reach the header
 * logic only for the page in view, and certain child result codes are passed back to the caller.
 */
package com.renvoza.core.activities.library.deezer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.source.MusicSource;
import app.source.SourceListener;

import com.astuetz.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.HeaderPagerScrollActivity;
import com.renvoza.core.activities.library.soundcloud.HeaderScrollContainer;
import com.renvoza.core.adapters.streaming.DeezerRecommandationPagerAdapter;

public class RecommendationActivity extends HeaderPagerScrollActivity {

  /**
   * Request code used when the launcher is an Activity, so that caller's onActivityResult can
   * recognise this screen's result.
   */
  public static final int REQUEST_CODE_RECOMMENDATION = 700;

  private static final String EXTRA_MUSIC_SOURCE_ID =
      "RecommendationActivity.Extra.EXTRA_MUSIC_SOURCE_ID";

  protected DeezerProvider mMusicSource;
  protected SourceListener mMusicSourceListener;

  protected boolean mForceHeaderTranslation;

  protected ImageView mCover;
  protected View mTopContainer;
  protected TextView mGenreNameView;
  protected PagerSlidingTabStrip mTabStrip;
  protected Toolbar mToolbar;

  protected DeezerRecommandationPagerAdapter mAdapter;

  public static void startForRecommendation(
      Context context, MusicSource musicSource) {
    Intent intent = new Intent(context, RecommendationActivity.class);

    // The source id is the only extra; getDataFromIntent reads it back as an int to look up the
    // provider.
    intent.putExtra(RecommendationActivity.EXTRA_MUSIC_SOURCE_ID, musicSource.getId());

    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // No result can be delivered to a non-activity context
      context.startActivity(intent);
      return;
    }

    ((Activity) context).startActivityForResult(intent, REQUEST_CODE_RECOMMENDATION);
  }

  @Override
  protected void ensureSaneExtras(Intent intent) {
    super.ensureSaneExtras(intent);
    // Rejects intents built without startForRecommendation, since without the id no provider could
    // be resolved.
    if (!intent.hasExtra(EXTRA_MUSIC_SOURCE_ID)) {
      throw new IllegalArgumentException(
          "Missing Extras. Please use Recommendation#startForuser(User)");
    }
  }

  @Override
  protected void findViews() {
    super.findViews();
    mCover = findViewById(R.id.c0);
    mSolidColorBackground = findViewById(R.id.e0);
    mTopContainer = findViewById(R.id.h0);
    mToolbar = findViewById(R.id.g0);
    mGenreNameView = findViewById(R.id.d0);
    mViewPager = findViewById(R.id.i0);
    mTabStrip = findViewById(R.id.f0);
  }

  @Override
  protected void getDataFromIntent(Intent intent) {
    super.getDataFromIntent(intent);
    // Falls back to id 2 when the extra is absent.
    int musicSourceId =
        intent.getIntExtra(
            EXTRA_MUSIC_SOURCE_ID, 2);
    // The cast requires the source registered under this id to be a DeezerProvider; any other
    // provider type throws ClassCastException.
    mMusicSource =
        (DeezerProvider) MultiSourceLibrary.getInstance().getSource(musicSourceId);
  }

  @Override
  protected void initClippingHeader() {
    super.initClippingHeader();
    // Both scroll limits come from dimension resources and are negated below, so the header is
    // moved upward by at most these pixel amounts.
    mHeaderMaxScroll = getResources().getDimensionPixelSize(R.dimen.m);
    mNormalMaxScroll = getResources().getDimensionPixelSize(R.dimen.l);
    mClippingHeader =
        new HeaderScrollContainer.ClippingHeader((int) -mHeaderMaxScroll, (int) -mNormalMaxScroll);
    // Uses views assigned in findViews, so those must be set before this runs: the top container
    // moves with the scroll, the toolbar is clipped, and the solid background takes the given
    // color.
    mClippingHeader.addViewToTranslate(mTopContainer);
    mClippingHeader.addViewToClip(mToolbar);
    mClippingHeader.setBackgroundView(mSolidColorBackground, getResources().getColor(R.color.a));
  }

  @Override
  protected void initUI() {
    super.initUI();

    // Must come before the getSupportActionBar calls below, which act on this toolbar.
    setSupportActionBar(mToolbar);

    mGenreNameView.setText(getString(R.string.a1));

    mAdapter = new DeezerRecommandationPagerAdapter(this, getSupportFragmentManager());

    mViewPager.setAdapter(mAdapter);
    mTabStrip.setViewPager(mViewPager);
    // The tab strip takes the pager's page change events and forwards them to this activity.
    mTabStrip.setOnPageChangeListener(this);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // An empty title leaves the toolbar showing only the up arrow, while the heading text goes to
    // mGenreNameView.
    getSupportActionBar().setTitle("");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Propagate execute action resultCodes
    if (resultCode == -20
        || resultCode == -30
        || resultCode == -40
        || resultCode == -10) {
      finishWithResult(resultCode);
    }
  }

  @Override
  public void onListScroll(
      AbsListView view,
      int firstVisibleItem,
      int visibleItemCount,
      int totalItemCount,
      int firstChildTop,
      Object scrolledFragment) {
    // Let parent handle scroll only if it's the current fragment which is scrolled
    if (mTopContainer == null
        || scrolledFragment != mAdapter.getItem(mViewPager.getCurrentItem())) {
      return;
    }
    super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, firstChildTop, scrolledFragment);
  }

  @Override
  protected void setView() {
    super.setView();
    // Inflates this screen's layout after the superclass hook has run.
    setContentView(R.layout.s);
  }
}
