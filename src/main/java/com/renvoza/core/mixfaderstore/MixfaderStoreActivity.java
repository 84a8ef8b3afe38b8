/*
 * Shows the store screen: a toolbar with an up arrow, a swipeable image pager with a dot
 * indicator, a price that stays a spinner until text is available, and three clickable views that
 * either restart the store through StoreManager or open a web page. onCreate builds everything
 * from StoreManager.getInstance() and registers the activity as its listener, and onDestroy
 * unregisters it. Both price callbacks rely on initPrice having looked up the price views first.
 */
package com.renvoza.core.mixfaderstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.renvoza.core.R;

import java.util.ArrayList;
import java.util.List;

public class MixfaderStoreActivity extends AppCompatActivity
    implements StoreManager.StoreListener, View.OnClickListener {

  private static final String CLICK_BUY_URL = "http://shop.store-demo.example?from=app-android";
  private static final String CLICK_SPECS_URL = "http://shop.store-demo.example#specs_view";

  /**
   * Price and click views stay null until onCreate looks them up; onClick compares the clicked
   * view against them by identity.
   */
  @Nullable private TextView mPriceTextView;
  @Nullable private ProgressBar mPriceProgressBar;
  @Nullable private View mWatchDemoContainer;
  @Nullable private View mBuyButton;
  @Nullable private View mSpecsButton;

  @NonNull
  private final ViewPager.OnPageChangeListener mViewPagerPageChangeListener =
      createViewPagerPageChangeListener();

  static void start(@NonNull Context context) {
    Intent intent = new Intent(context, MixfaderStoreActivity.class);
    if (!(context instanceof Activity)) {
      // Required when starting an activity outside of an activity context
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    context.startActivity(intent);
  }

  @NonNull
  private ViewPager.OnPageChangeListener createViewPagerPageChangeListener() {
    return new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

      @Override
      public void onPageSelected(int position) {}

      @Override
      public void onPageScrollStateChanged(int state) {}
    };
  }

  /**
   * Looks up the price views, then shows the manager's current price text; when that text is
   * already known, syncPrice returns true and the activity is removed from the manager's
   * listeners.
   */
  private void initPrice() {
    mPriceTextView = ((TextView) findViewById(R.id.H));
    mPriceProgressBar = ((ProgressBar) findViewById(R.id.I));

    if (syncPrice(StoreManager.getInstance().getPriceText())) {
      StoreManager.getInstance().removeListener(this);
    }
  }

  private void initToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.K);
    setSupportActionBar(toolbar);

    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setDisplayHomeAsUpEnabled(true);
      // FIXME should be localized
      supportActionBar.setTitle("Store");
    }
  }

  /**
   * Builds the pager from the manager's copied URL list; an empty list (package name not yet
   * known) gives zero pages and zero dots. The indicator reads the page count from the adapter, so
   * setAdapter must come before setupForViewPager.
   */
  private void loadImages(@NonNull List<String> imageUrls) {
    ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(imageUrls);

    ViewPager viewPager = (ViewPager) findViewById(R.id.C0);
    viewPager.setAdapter(imagePagerAdapter);
    viewPager.addOnPageChangeListener(mViewPagerPageChangeListener);

    MixfaderStorePagerIndicator indicator =
        (MixfaderStorePagerIndicator) findViewById(R.id.D0);
    indicator.setupForViewPager(viewPager);
  }

  /**
   * Hands the URL to whatever app handles ACTION_VIEW; if none is installed, startActivity throws
   * ActivityNotFoundException.
   */
  private void openUrl(@NonNull String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));

    startActivity(intent);
  }

  /**
   * Shared by initPrice and the success callback: null means still loading (spinner shown, returns
   * false), and any text is shown and returns true. Throws if called before initPrice has assigned
   * both views.
   */
  private boolean syncPrice(@Nullable String priceText) {
    if (mPriceTextView == null || mPriceProgressBar == null) {
      throw new IllegalStateException("Views price progressBar or textView not found.");
    }

    if (priceText == null) {
      // loading...
      mPriceTextView.setVisibility(View.GONE);
      mPriceProgressBar.setVisibility(View.VISIBLE);
      return false;
    }

    // loaded with success.
    mPriceTextView.setVisibility(View.VISIBLE);
    mPriceProgressBar.setVisibility(View.GONE);
    mPriceTextView.setText(priceText);
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * The watch-demo view calls StoreManager.startStore, which throws IllegalStateException unless
   * startMixfaderStore has already stored a context and a starter.
   */
  @Override
  public void onClick(View v) {
    if (v == mWatchDemoContainer) {
      StoreManager.getInstance().startStore();
    } else if (v == mBuyButton) {
      openUrl(CLICK_BUY_URL);
    } else if (v == mSpecsButton) {
      openUrl(CLICK_SPECS_URL);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_mixfader_store);
    initToolbar();

    loadImages(StoreManager.getInstance().getImageUrls());
    initPrice();

    ImageView imageView = (ImageView) findViewById(R.id.G);
    imageView.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

    mWatchDemoContainer = findViewById(R.id.L);
    mWatchDemoContainer.setOnClickListener(this);

    mBuyButton = findViewById(R.id.F);
    mBuyButton.setOnClickListener(this);

    mSpecsButton = findViewById(R.id.J);
    mSpecsButton.setOnClickListener(this);

    // Registered only after initPrice has assigned the price views that the callbacks use.
    StoreManager.getInstance().addListener(this);
  }

  @Override
  protected void onDestroy() {
    StoreManager.getInstance().removeListener(this);

    super.onDestroy();
  }

  /**
   * Called with loaded price text; it always returns true because the text is non-null.
   */
  public boolean onMixfaderPriceSucceeded(@NonNull String price) {
    return syncPrice(price);
  }

  /**
   * Hides both the spinner and the price text, so no price is shown at all.
   */
  public boolean onOnMixfaderPriceFailed() {
    // loading failed
    mPriceTextView.setVisibility(View.GONE);
    mPriceProgressBar.setVisibility(View.GONE);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Each page's key object is the ImageView itself, which is why isViewFromObject compares by
   * identity and destroyItem removes the object as a View.
   */
  private static class ImagePagerAdapter extends PagerAdapter {

    @NonNull private final List<String> imageUrls = new ArrayList<>();

    /**
     * Copies the URLs so the page count cannot change under the pager if the caller's list
     * changes.
     */
    public ImagePagerAdapter(@NonNull List<String> imageUrls) {
      this.imageUrls.addAll(imageUrls);
    }

    @Override
    public boolean isViewFromObject(View view, Object instantiatedItem) {
      return view == instantiatedItem;
    }

    @Override
    public int getCount() {
      return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

      String imageUrl = imageUrls.get(position);

      ImageView imageView = new ImageView(container.getContext());
      container.addView(imageView);
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

      // Glide loads the image asynchronously; the view is already attached and returned, so the
      // page stays empty until the load completes.
      Glide.with(container.getContext()).load(imageUrl).into(imageView);
      return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }
  }
}
