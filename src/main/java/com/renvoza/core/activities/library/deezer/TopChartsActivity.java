/*
 * Shows Deezer top charts for one genre as a tabbed pager under a collapsing header.
 * startForTopCharts puts the genre name, genre id and music source id into the intent, and
 * getDataFromIntent reads them back, resolving the source into a DeezerProvider. initUI then hands
 * the genre id and name to DeezerTopChartPagerAdapter, which feeds the pager and its tab strip.
 * The overridden HeaderPagerScrollActivity hooks bind views, configure the clipping header and a
 * transparent toolbar, forward header scrolling only for the visible page, and pass certain child
 * result codes back to the caller.
 */
package com.renvoza.core.activities.library.deezer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.source.MusicSource;
import app.source.SourceListener;

import com.astuetz.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Genre;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.HeaderPagerScrollActivity;
import com.renvoza.core.activities.library.soundcloud.HeaderScrollContainer;
import com.renvoza.core.adapters.streaming.DeezerTopChartPagerAdapter;

public class TopChartsActivity extends HeaderPagerScrollActivity {

  /**
   * Request code for startActivityForResult, letting the calling Activity match this screen's
   * result in onActivityResult.
   */
  public static final int REQUEST_CODE_TOP_CHARTS = 700;

  private static final String EXTRA_MUSIC_SOURCE_ID =
      "TopChartsActivity.Extra.EXTRA_MUSIC_SOURCE_ID";
  private static final String EXTRA_TOP_CHARTS_NAME =
      "TopChartsActivity.Extra.EXTRA_TOP_CHARTS_NAME";
  private static final String EXTRA_TOP_CHARTS_ID =
      "TopChartsActivity.Extra.EXTRA_TOP_CHARTS_ID";

  protected DeezerProvider mMusicSource;
  protected SourceListener mMusicSourceListener;

  protected boolean mForceHeaderTranslation;

  protected ImageView mCover;
  protected View mTopContainer;
  protected TextView mGenreNameView;
  protected PagerSlidingTabStrip mTabStrip;

  protected String mGenreName;
  protected String mGenreId;

  protected DeezerTopChartPagerAdapter mAdapter;

  public static void startForTopCharts(Context context, Genre genre,
      MusicSource musicSource) {
    Intent intent = new Intent(context, TopChartsActivity.class);

    // Name and id are read back with getStringExtra, so both must be stored as strings or they
    // come back null.
    intent.putExtra(TopChartsActivity.EXTRA_TOP_CHARTS_NAME, genre.getGenreName());
    intent.putExtra(TopChartsActivity.EXTRA_TOP_CHARTS_ID, genre.getDataId());

    intent.putExtra(TopChartsActivity.EXTRA_MUSIC_SOURCE_ID, musicSource.getId());

    // A context that is not an Activity cannot receive a result, and starting from it needs a new
    // task.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // No result can be delivered to a non-activity context
      context.startActivity(intent);
      return;
    }

    ((Activity) context).startActivityForResult(intent, REQUEST_CODE_TOP_CHARTS);
  }

  @Override
  protected void ensureSaneExtras(Intent intent) {
    super.ensureSaneExtras(intent);
    // All three extras must be present; an intent built without startForTopCharts is rejected
    // here.
    if (!intent.hasExtra(EXTRA_MUSIC_SOURCE_ID) ||
        !intent.hasExtra(EXTRA_TOP_CHARTS_NAME) ||
        !intent.hasExtra(EXTRA_TOP_CHARTS_ID)) {
      throw new IllegalArgumentException(
          "Missing Extras. Please use SoundcloudUserActivity#startForuser(User)");
    }
  }

  @Override
  protected void findViews() {
    super.findViews();
    mCover = (ImageView) findViewById(R.id.E0);
    mSolidColorBackground = findViewById(R.id.G0);
    mTopContainer = findViewById(R.id.I0);
    mGenreNameView = (TextView) findViewById(R.id.F0);
    mViewPager = (ViewPager) findViewById(R.id.J0);
    mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.H0);

    // Runs after the views are bound; initToolbar styles mToolbar, which this method does not
    // assign itself.
    initToolbar();
  }

  @Override
  protected void getDataFromIntent(Intent intent) {
    super.getDataFromIntent(intent);
    // Falls back to id 2 when the extra is absent; the cast below requires the source under that
    // id to be a DeezerProvider, or it throws ClassCastException.
    int musicSourceId = intent.getIntExtra(EXTRA_MUSIC_SOURCE_ID,
                                           2);
    mMusicSource =
        (DeezerProvider) MultiSourceLibrary.getInstance().getSource(musicSourceId);
    mGenreName = intent.getStringExtra(EXTRA_TOP_CHARTS_NAME);
    mGenreId = intent.getStringExtra(EXTRA_TOP_CHARTS_ID);
  }

  @Override
  protected void initClippingHeader() {
    super.initClippingHeader();
    // Scroll limits come from dimension resources and are negated, so the header can move up by at
    // most these many pixels; the container then translates mTopContainer, clips mToolbar and
    // tints the solid background.
    mHeaderMaxScroll = getResources().getDimensionPixelSize(R.dimen.v);
    mNormalMaxScroll = getResources().getDimensionPixelSize(R.dimen.u);
    mClippingHeader =
        new HeaderScrollContainer.ClippingHeader((int) -mHeaderMaxScroll, (int) -mNormalMaxScroll);
    mClippingHeader.addViewToTranslate(mTopContainer);
    mClippingHeader.addViewToClip(mToolbar);
    mClippingHeader.setBackgroundView(mSolidColorBackground, getResources().getColor(R.color.a));
  }

  @Override
  protected void initToolbar() {
    super.initToolbar();

    mToolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));

    // getSupportActionBar is used right after super.initToolbar, so an action bar must be
    // installed by then; the empty title leaves the genre name to mGenreNameView.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("");
  }

  @Override
  protected void initUI() {
    super.initUI();

    // The cover always shows the same drawable; only the genre name text varies per launch.
    mCover.setImageResource(R.drawable.o);
    mGenreNameView.setText(mGenreName);

    // The genre id and name are passed so that the pages the adapter builds are tied to this
    // genre.
    mAdapter = new DeezerTopChartPagerAdapter(this, getSupportFragmentManager(),
                                              mGenreId, mGenreName);

    mViewPager.setAdapter(mAdapter);
    mTabStrip.setViewPager(mViewPager);
    // The tab strip takes the pager's page events and forwards them to this activity.
    mTabStrip.setOnPageChangeListener(this);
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
    // Inflates the top-charts layout after the superclass hook has run.
    setContentView(R.layout.activity_top_charts);
  }
}
