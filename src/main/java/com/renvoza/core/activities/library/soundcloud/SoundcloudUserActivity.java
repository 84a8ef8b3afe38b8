/*
 * A launcher packs the user's id, name and cover url into the intent. The inherited setup steps
 * then check the id and name, read the three extras, set the layout, find the views, build the
 * clipping header and fill the UI, in that order. The top container slides up toward the negated
 * header limit and is cut where it passes under the toolbar. Meanwhile the solid background fades
 * in over the negated normal limit, and page events from the tab strip plus scrolls of the shown
 * page's list drive it all.
 */
package com.renvoza.core.activities.library.soundcloud;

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

import com.astuetz.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.bumptech.glide.Glide;
import com.belberio.android.sdk.multisource.datamodels.User;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.HeaderPagerScrollActivity;
import com.renvoza.core.adapters.streaming.SoundcloudUserPagerAdapter;

/**
 * Page of one SoundCloud user: a header with the user's picture and name above the tabs of
 * {@link SoundcloudUserPagerAdapter} (tracks, playlists, likes). It uses the top charts layout.
 */
public class SoundcloudUserActivity extends HeaderPagerScrollActivity {

    /**
     * Request code used when the launching context is an Activity.
     */
    public static final int REQUEST_CODE_SOUNDCLOUD_USER = 900;

    private static final String EXTRA_USER_ID = "SoundcloudUserActivity.Extra.EXTRA_USER_ID";
    private static final String EXTRA_USER_NAME = "SoundcloudUserActivity.Extra.EXTRA_USER_NAME";
    private static final String EXTRA_USER_COVER = "SoundcloudUserActivity.Extra.EXTRA_USER_COVER";

    protected ImageView mCover;
    protected View mTopContainer;
    protected TextView mUserNameView;
    protected PagerSlidingTabStrip mTabStrip;
    protected SoundcloudUserPagerAdapter mAdapter;

    protected String mUserId;
    protected String mUserName;
    protected String mUserCover;

    public static void startForSoundcloudUser(Context context, User user, MusicSource musicSource) {
        Intent intent = new Intent(context, SoundcloudUserActivity.class);
        intent.putExtra(EXTRA_USER_ID, user.getDataId());
        intent.putExtra(EXTRA_USER_NAME, user.getName());
        intent.putExtra(EXTRA_USER_COVER, user.getCover(-1, -1));
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK and gets no result back.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_SOUNDCLOUD_USER);
    }

    @Override
    protected void ensureSaneExtras(Intent intent) {
        super.ensureSaneExtras(intent);
        // The cover is not required: without it mUserCover is null, and initUI shows the default
        // image.
        if (!intent.hasExtra(EXTRA_USER_ID) || !intent.hasExtra(EXTRA_USER_NAME)) {
            throw new IllegalArgumentException(
                    "Missing Extras. Please use SoundcloudUserActivity#startForSoundcloudUser(User)");
        }
    }

    @Override
    protected void getDataFromIntent(Intent intent) {
        super.getDataFromIntent(intent);
        mUserId = intent.getStringExtra(EXTRA_USER_ID);
        mUserName = intent.getStringExtra(EXTRA_USER_NAME);
        mUserCover = intent.getStringExtra(EXTRA_USER_COVER);
    }

    @Override
    protected void setView() {
        super.setView();
        setContentView(R.layout.activity_top_charts);
    }

    @Override
    protected void findViews() {
        super.findViews();
        mCover = (ImageView) findViewById(R.id.E0);
        mSolidColorBackground = findViewById(R.id.G0);
        mTopContainer = findViewById(R.id.I0);
        mUserNameView = (TextView) findViewById(R.id.F0);
        mViewPager = (ViewPager) findViewById(R.id.J0);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.H0);
        // The toolbar is set up here, inside findViews, so that it exists when initClippingHeader
        // adds it as the clipping reference.
        initToolbar();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // Transparent, so the header shows through it; the solid colour comes from the background
        // view that the clipping header fades in.
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }

    @Override
    protected void initClippingHeader() {
        super.initClippingHeader();
        mHeaderMaxScroll = getResources().getDimensionPixelSize(R.dimen.v);
        mNormalMaxScroll = getResources().getDimensionPixelSize(R.dimen.u);
        // The dimensions are negated because the header moves upward. For example, with sizes of
        // 300 and 200 px, the container can slide to -300, while the background reaches full alpha
        // at -200.
        mClippingHeader = new ClippingHeader((int) -mHeaderMaxScroll, (int) -mNormalMaxScroll);
        mClippingHeader.addViewToTranslate(mTopContainer);
        // The top container is cut where it slides under the toolbar's bottom edge.
        mClippingHeader.addViewToClip(mToolbar);
        mClippingHeader.setBackgroundView(mSolidColorBackground, getResources().getColor(R.color.a));
    }

    @Override
    protected void initUI() {
        super.initUI();
        // A null or empty url gets the default drawable without a Glide load.
        if (mUserCover == null || mUserCover.isEmpty()) {
            mCover.setImageResource(R.drawable.o);
        } else {
            Glide.with(getApplicationContext()).load(mUserCover).placeholder(R.drawable.o).into(mCover);
        }
        mUserNameView.setText(mUserName);

        // The adapter needs mUserId, which getDataFromIntent set earlier in the setup order.
        mAdapter = new SoundcloudUserPagerAdapter(this, getSupportFragmentManager(), mUserId);
        mViewPager.setAdapter(mAdapter);
        mTabStrip.setViewPager(mViewPager);
        // The activity receives the pager's page events through the strip, and
        // HeaderScrollContainer passes them on to the clipping header.
        mTabStrip.setOnPageChangeListener(this);
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
            int firstChildTop, Object scrolledFragment) {
        // Only the list of the page on screen moves the header.
        if (scrolledFragment != mAdapter.getItem(mViewPager.getCurrentItem())) {
            return;
        }
        // The fragment check compares references, and only a match reaches HeaderScrollContainer
        // and the header.
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, firstChildTop, scrolledFragment);
    }
}
