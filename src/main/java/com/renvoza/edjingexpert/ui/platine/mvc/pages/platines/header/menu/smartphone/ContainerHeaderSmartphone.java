/*
 * A phone header bar for one deck. A cover image sits at the left, with an add-music badge on its
 * top-right corner. From the right edge come an action button, a menu-opening button, then a menu
 * page and an overlay of the same size filling the remaining width; a pull-down menu is placed
 * just right of that area. Child ids are read from XML attributes in the constructor and resolved
 * in onFinishInflate. Two endlessly repeating animators pulse the cover's image alpha and
 * background colour: reset stops them and showLoading restarts them. Tapping the cover marks this
 * deck in the shared core state and opens the library. Menu state, cover URL, badge visibility and
 * vertical translation are kept through a saved-state Bundle.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.TintContextWrapper;

import com.bumptech.glide.Glide;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.CoreState;
import com.renvoza.edjingexpert.activities.PlatineActivity;
import com.renvoza.edjingexpert.library.ExpertLibraryActivity;
import com.renvoza.edjingexpert.ui.platine.customviews.PullDownMenu;
import com.renvoza.edjingexpert.ui.platine.customviews.RatioOpenMenuButtonViewSmartphone;

public class ContainerHeaderSmartphone extends ViewGroup implements View.OnClickListener {

  private Button actionButton;
  private RatioOpenMenuButtonViewSmartphone openMenuButton;
  private ImageView coverImage;
  private ImageView addMusicImage;
  private ContainerMenuPage menuPage;
  private PullDownMenu pullDownMenu;
  private View overlayView;

  private ObjectAnimator alphaAnimator;
  private ValueAnimator colorAnimator;

  /**
   * 0 selects deck A colours and drawables; any other value selects deck B's.
   */
  private int deckIndex;
  private boolean menuOpen;
  private int previousOpenMenu;

  /**
   * Set to the measured size in onMeasure; onLayout starts placing its right-aligned children from
   * this rectangle's right edge.
   */
  private Rect contentRect;
  /**
   * Set by setTrackInformation; after a state restore, true makes the cover reload.
   */
  private boolean musicLoaded;
  private String coverUrl;
  private int topMargin;
  private int buttonSpacing;

  /**
   * Child resource ids read from attributes; an attribute that is not set yields 0.
   */
  private int coverImageId;
  private int buttonId;
  private int openMenuButtonId;
  private int menuPageId;
  private int pullDownMenuId;
  private int addMusicImageId;
  private int overlayId;

  public ContainerHeaderSmartphone(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  /**
   * The overlay is made clickable in onFinishInflate, so while the menu is open it takes taps
   * meant for the area beneath it.
   */
  private void updateOverlayVisibility() {
    if (menuOpen) {
      overlayView.setVisibility(VISIBLE);
    } else {
      overlayView.setVisibility(INVISIBLE);
    }
  }

  @SuppressLint("NewApi")
  private Drawable loadDrawable(Resources res, int drawableId) {
    Drawable drawable;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      drawable = res.getDrawable(drawableId, null);
    } else {
      drawable = res.getDrawable(drawableId);
    }

    return drawable;
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    // Attributes are read at raw indices into the styleable array, with 0 when unset. The
    // TypedArray is recycled in finally, so it is released even if a read throws.
    final TypedArray a =
        context.getTheme().obtainStyledAttributes(attrs, com.renvoza.edjingexpert.R.styleable.ContainerHeaderSmartphone, 0, 0);

    try {
      overlayId = a.getResourceId(18, 0);
      buttonId = a.getResourceId(8, 0);
      menuPageId = a.getResourceId(17, 0);
      pullDownMenuId = a.getResourceId(22, 0);
      openMenuButtonId = a.getResourceId(4, 0);
      topMargin = a.getDimensionPixelSize(20, 0);
      buttonSpacing = a.getDimensionPixelSize(19, 0);
      coverImageId = a.getResourceId(12, 0);
      addMusicImageId = a.getResourceId(0, 0);
      deckIndex = a.getInt(14, 0);
    } finally {
      a.recycle();
    }
    // Initialised here because this runs in the constructor, before onMeasure writes into
    // contentRect.
    contentRect = new Rect();
    musicLoaded = false;
    menuOpen = false;
    previousOpenMenu = 0;
  }

  private void setupAnimators() {
    // Drives setCustomAlpha by property name: the image alpha goes 80 to 255 and back to 80 every
    // 1250 ms, repeating forever.
    alphaAnimator = ObjectAnimator.ofInt(this, "customAlpha", 80, 255, 80);
    alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
    alphaAnimator.setDuration(1250L);
    alphaAnimator.setInterpolator(new LinearInterpolator());

    Resources res = getResources();
    // Deck 0 pulses to the orange colour and other decks to deck B white. The ARGB evaluator fades
    // from the header background to that colour and back, in step with the alpha pulse.
    int toColor =
        deckIndex ==
            0 ? res.getColor(
            R.color.application_orange_color) : res.getColor(
            R.color.platine_deck_b_white);
    int fromColor = res.getColor(R.color.container_header_background);
    colorAnimator = new ValueAnimator();
    colorAnimator.setIntValues(fromColor, toColor, fromColor);
    colorAnimator.setEvaluator(new ArgbEvaluator());
    colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
    colorAnimator.setDuration(1250L);
    // The listener writes to coverImage, so coverImage must already be resolved when
    // setupAnimators runs.
    colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        coverImage.setBackgroundColor((int) valueAnimator.getAnimatedValue());
      }
    });
  }

  @SuppressLint("NewApi")
  private void updateBackground() {
    // From API 16, the deck's selector drawable is used as the background; older versions get a
    // flat deck colour.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      if (deckIndex == 0) {
        coverImage.setBackground(
            loadDrawable(getResources(), R.drawable.background_add_music_deck_a_selector));
      } else {
        coverImage.setBackground(
            loadDrawable(getResources(), R.drawable.background_add_music_deck_b_selector));
      }
    } else {
      if (deckIndex == 0) {
        coverImage.setBackgroundColor(
            getResources().getColor(R.color.background_add_music_deck_a));
      } else {
        coverImage.setBackgroundColor(
            getResources().getColor(R.color.background_add_music_deck_b));
      }
    }
  }

  @SuppressLint("NewApi")
  public void setCustomAlpha(int alpha) {
    // Uses setImageAlpha from API 16 and ImageView's older setAlpha(int) below that.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      coverImage.setImageAlpha(alpha);
    } else {
      coverImage.setAlpha(alpha);
    }
  }

  public void reset() {
    // cancel leaves the animated values where they stopped, so the background and full opacity are
    // set again afterwards.
    if (alphaAnimator.isRunning()) {
      alphaAnimator.cancel();
    }
    if (colorAnimator.isRunning()) {
      colorAnimator.cancel();
    }
    updateBackground();
    setCustomAlpha(255);
  }

  public void setMenuOpen(boolean isMenuOpen) {
    this.menuOpen = isMenuOpen;
    updateOverlayVisibility();
  }

  /**
   * Unlike setMenuOpen(false), this also slides the pull-down menu back to translation 0 and
   * resets the open-menu button.
   */
  public void closeMenu() {
    overlayView.setVisibility(INVISIBLE);
    menuOpen = false;
    if (pullDownMenu != null) {
      pullDownMenu.setTranslationX(0);
    }
    if (openMenuButton != null) {
      openMenuButton.reset();
    }
  }

  public void showLoading() {
    // Only an animator that is not already running is started, so repeated calls do not restart
    // the pulse.
    if (!alphaAnimator.isRunning()) {
      alphaAnimator.start();
    }
    if (!colorAnimator.isRunning()) {
      colorAnimator.start();
    }

    coverImage.setImageResource(R.drawable.pro_load_cover_icon);
    // CENTER shows the loading icon at its own size; setTrackInformation switches back to FIT_XY.
    coverImage.setScaleType(ImageView.ScaleType.CENTER);
  }

  public void setTimecode(int[] time) {
    menuPage.setTimecode(time);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Relies on onFinishInflate having found coverImage; the animators are rebuilt with their
    // update listener.
    setupAnimators();
    alphaAnimator.start();
    colorAnimator.start();
  }

  @Override
  public void onClick(View view) {
    // Marks this deck in the shared core state before opening the library.
    CoreState.setAppMode(deckIndex);
    CoreState.setEnabled(true);

    Context context = view.getContext();
    // AppCompat views can carry a TintContextWrapper, so the base context is unwrapped before
    // checking for the activity.
    if (context instanceof TintContextWrapper) {
      context = ((TintContextWrapper) view.getContext()).getBaseContext();
    }

    if (context instanceof PlatineActivity) {
      final PlatineActivity platineActivity = (PlatineActivity) context;
      boolean isTutoAlreadyPlayed = platineActivity.isTutoAlreadyPlayed();
      ExpertLibraryActivity.launchLibrary(platineActivity, isTutoAlreadyPlayed);
    } else {
      throw new IllegalStateException("Context must be a PlatineActivity");
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // Update listeners are removed first, so no callback touches coverImage after detach;
    // reattaching builds fresh animators through setupAnimators.
    if (colorAnimator != null) {
      colorAnimator.removeAllUpdateListeners();
    }
    alphaAnimator.cancel();
    colorAnimator.cancel();
    super.onDetachedFromWindow();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // Children are resolved from the attribute ids; an id missing from the layout leaves its field
    // null, and onMeasure and onLayout check each one for null.
    coverImage = (ImageView) findViewById(coverImageId);
    pullDownMenu = (PullDownMenu) findViewById(pullDownMenuId);
    actionButton = (Button) findViewById(buttonId);
    openMenuButton = (RatioOpenMenuButtonViewSmartphone) findViewById(openMenuButtonId);
    menuPage = (ContainerMenuPage) findViewById(menuPageId);
    addMusicImage = (ImageView) findViewById(addMusicImageId);
    overlayView = findViewById(overlayId);

    coverImage.setOnClickListener(this);
    overlayView.setClickable(true);
    if (coverImage != null && coverUrl != null){
      //integration de glide

      Glide.with(getContext().getApplicationContext())
          .load(coverUrl)
          .override(150,150)
          .placeholder(R.drawable.pro_default_cover)
          .into(coverImage);
    }
    // Also built here, so reset and showLoading have animators before the view is first attached.
    setupAnimators();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Lays children out right to left, with each one moving currentRight leftwards. For example,
    // with width 1000, a button 80 wide, spacing 10 and a menu button 60 wide, the button spans
    // 920..1000, the menu button spans 850..910, and the menu page and overlay end at 850.
    int currentRight = contentRect.right;
    if (actionButton != null) {
      actionButton.layout(currentRight - actionButton.getMeasuredWidth(), topMargin,
          currentRight, topMargin + actionButton.getMeasuredHeight());
      currentRight -= (actionButton.getMeasuredWidth() + buttonSpacing);
    }
    if (openMenuButton != null) {
      openMenuButton.layout(currentRight - openMenuButton.getMeasuredWidth(), topMargin,
          currentRight, topMargin + openMenuButton.getMeasuredHeight());
      currentRight -= openMenuButton.getMeasuredWidth();
    }
    if (menuPage != null) {
      menuPage.layout(currentRight - menuPage.getMeasuredWidth(), 0, currentRight,
          menuPage.getMeasuredHeight());
    }
    if (overlayView != null) {
      overlayView.layout(currentRight - overlayView.getMeasuredWidth(), 0, currentRight,
          overlayView.getMeasuredHeight());
    }
    if (pullDownMenu != null) {
      // Starts at the menu area's right edge instead of ending there; closeMenu sets its
      // translation back to 0, which returns it to this spot.
      pullDownMenu.layout(currentRight, topMargin, currentRight + pullDownMenu.getMeasuredWidth(),
          topMargin + pullDownMenu.getMeasuredHeight());
    }
    if (coverImage != null) {
      // The cover is pinned to the left edge at topMargin. The badge aligns with the cover's right
      // edge but sits at the very top of the header.
      coverImage.layout(0, topMargin, coverImage.getMeasuredWidth(),
          topMargin + coverImage.getMeasuredHeight());
      if (addMusicImage != null) {
        addMusicImage.layout(coverImage.getRight() - addMusicImage.getMeasuredWidth(), 0,
            coverImage.getRight(), addMusicImage.getMeasuredHeight());
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // super.onMeasure sets this view's own size first, and the children are then sized against it.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = getMeasuredWidth();
    int height = getMeasuredHeight();
    contentRect.set(0, 0, width, height);
    int widthUsed = 0;

    if (coverImage != null) {
      // Passing the height spec for both dimensions measures the cover as a square against the
      // header height.
      coverImage.measure(heightMeasureSpec, heightMeasureSpec);
      widthUsed += coverImage.getMeasuredWidth();
    }
    if (pullDownMenu != null) {
      pullDownMenu.measure(widthMeasureSpec, heightMeasureSpec);
    }
    if (actionButton != null) {
      int buttonHeightMeasureSpec =
          MeasureSpec.makeMeasureSpec(height - buttonSpacing * 2, MeasureSpec.EXACTLY);
      int buttonWidthMeasureSpec =
          MeasureSpec.makeMeasureSpec(height - buttonSpacing * 4, MeasureSpec.EXACTLY);
      actionButton.measure(buttonHeightMeasureSpec, buttonWidthMeasureSpec);
      // Counts the button plus one spacing on each side: a button 80 wide with spacing 10 adds
      // 100.
      widthUsed += buttonSpacing + (actionButton.getMeasuredWidth() + buttonSpacing);
    }
    if (openMenuButton != null) {
      openMenuButton.measure(widthMeasureSpec, heightMeasureSpec);
      widthUsed += openMenuButton.getMeasuredWidth() + buttonSpacing;
    }
    if (menuPage != null) {
      // The menu page gets the width left after the cover and buttons. With width 1000, a cover of
      // 100, a button block of 100 and a menu button of 60 plus 10, it gets 730.
      int menuPageWidth = contentRect.width() - widthUsed;
      int newWidth = MeasureSpec.makeMeasureSpec(menuPageWidth, MeasureSpec.EXACTLY);
      int newHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
      menuPage.measure(newWidth, newHeight);
    }
    if (addMusicImage != null) {
      // The badge is sized to its drawable's intrinsic size, so it needs a drawable set in the
      // layout.
      Drawable addMusicDrawable = addMusicImage.getDrawable();
      int badgeHeight = addMusicDrawable.getIntrinsicHeight();
      int badgeWidthSpec = MeasureSpec.makeMeasureSpec(addMusicDrawable.getIntrinsicWidth(),
          MeasureSpec.EXACTLY);
      int badgeHeightSpec = MeasureSpec.makeMeasureSpec(badgeHeight, MeasureSpec.EXACTLY);
      addMusicImage.measure(badgeWidthSpec, badgeHeightSpec);
    }
    if (overlayView != null) {
      // Uses the same width and height as the menu page, so the overlay covers exactly that area.
      int menuPageWidth = contentRect.width() - widthUsed;
      int newWidth = MeasureSpec.makeMeasureSpec(menuPageWidth, MeasureSpec.EXACTLY);
      int newHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
      overlayView.measure(newWidth, newHeight);
    }
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // Any state other than this view's Bundle restores the superclass from EMPTY_STATE and skips
    // every field below.
    if (!(state instanceof Bundle)) {
      super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
      return;
    }
    Bundle bundle = (Bundle) state;
    super.onRestoreInstanceState(bundle.getParcelable("Bundle.Keys.SAVED_INSTANCE"));
    addMusicImage.setVisibility(bundle.getInt("Bundle.Keys.VISIBILITY_ADD_MUSIC"));
    musicLoaded = bundle.getBoolean("Bundle.Keys.IS_MUSIC_LOADED");
    setTranslationY(bundle.getFloat("Bundle.Keys.TRANSLATION_Y"));
    coverUrl = bundle.getString("Bundle.Keys.COVER_URL");
    previousOpenMenu = bundle.getInt("Bundle.Keys.PREVIOUS_OPEN_MENU");
    menuOpen = bundle.getBoolean("Bundle.Keys.IS_MENU_OPEN");

    updateOverlayVisibility();

    // The cover is reloaded only if a track was loaded; otherwise the restored coverUrl is kept
    // but not shown.
    if (musicLoaded) {
      setTrackInformation(coverUrl);
    }
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    Bundle bundle = new Bundle();
    bundle.putParcelable("Bundle.Keys.SAVED_INSTANCE", superState);
    bundle.putFloat("Bundle.Keys.TRANSLATION_Y", getTranslationY());
    bundle.putString("Bundle.Keys.COVER_URL", coverUrl);
    bundle.putBoolean("Bundle.Keys.IS_MUSIC_LOADED", musicLoaded);
    bundle.putInt("Bundle.Keys.VISIBILITY_ADD_MUSIC", addMusicImage.getVisibility());
    bundle.putBoolean("Bundle.Keys.IS_MENU_OPEN", menuOpen);
    bundle.putInt("Bundle.Keys.PREVIOUS_OPEN_MENU", previousOpenMenu);
    return bundle;
  }

  /**
   * Records the URL and marks music as loaded. Glide then loads the cover at 150×150, showing the
   * default cover until it arrives; FIT_XY replaces the CENTER scale set by showLoading.
   */
  public void setTrackInformation(String coverUrl) {
    this.coverUrl = coverUrl;
    musicLoaded = true;
    coverImage.setScaleType(ImageView.ScaleType.FIT_XY);

    Glide.with(getContext().getApplicationContext())
        .load(this.coverUrl)
        .override(150, 150)
        .placeholder(R.drawable.pro_default_cover)
        .into(coverImage);
  }
}
