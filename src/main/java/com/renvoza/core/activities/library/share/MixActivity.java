/*
 * Shows one stored mix so its title, artist field, tags and cover can be edited, and so it can be
 * shared as a link or a file through an installed app picked from a list. The intent's mode and
 * mix id choose the layout, the first page, and whether back returns to the edit page or closes.
 * The mix comes from source 1 of the multi-source library, and every save goes back through that
 * source and is followed by a track-edited broadcast. Moving from the edit page to the share page
 * fills the app list, measures the views, writes computed positions into a prebuilt animator set
 * and plays it; back plays the mirrored set. Shares, deletions and closes reach the caller through
 * a fixed result code and local broadcasts.
 */
package com.renvoza.core.activities.library.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import app.renridex.source.RenriDexSource;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.renridex.model.dist.Music;
import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;
import com.renvoza.core.R;
import com.renvoza.core.adapter.AppListAdapter;
import com.renvoza.core.receivers.TrackEditionReceiver;
import com.renvoza.core.ui.dialog.ConfirmationDialogFragment;
import com.renvoza.core.ui.fullscreen.FullscreenController;
import com.renvoza.core.util.CoreUtils;
import com.renvoza.core.util.DialogUtils;
import com.renvoza.core.image.RoundedTransform;
import com.renvoza.core.share.ShareIntents;
import com.renvoza.core.share.ShareUtils;
import com.renvoza.core.cover.picker.AppGalleryPicker;
import com.renvoza.core.cover.picker.CoverCapture;
import com.renvoza.core.cover.picker.CoverListener;
import com.renvoza.core.cover.picker.SystemGalleryPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Manages the edit and sharing of the mix.
 */
public class MixActivity extends AppCompatActivity
        implements CoverListener, ConfirmationDialogFragment.ConfirmationCallback {

  /**
   * Boolean extra put into the result intent, set to true, when back leaves the edit page in
   * saving mode.
   */
  public static final String EXTRA_OPEN_FOR_SAVING = "MixActivity.EXTRA_OPEN_FOR_SAVING";

  /**
   * Action of the local broadcast sent after a share; it carries the share kind and the chosen
   * app's label.
   */
  public static final String INTENT_ACTION_RECORD_SHARED
          = "MixActivity.INTENT_ACTION_RECORD_SHARED";
  public static final String INTENT_EXTRA_RECORD_SHARING_APP_NAME
          = "MixActivity.EXTRA.RECORD_SHARING_APP_NAME";
  /**
   * Action of the local broadcast sent from the confirmation dialog's positive-button callback.
   */
  public static final String INTENT_ACTION_RECORD_DELETED = "MixActivity.INTENT_ACTION_RECORD_DELETED";
  public static final String INTENT_EXTRA_RECORD_SHARED_KIND
          = "MixActivity.EXTRA.RECORD_SHARED_KIND";
  /**
   * Result code set on each exit path shown here: the close after a share or a delete, and back in
   * any mode.
   */
  public static final int RESULT_CODE_MIX = 42;
  /**
   * Open modes, numbered 1 to 4 in a chain. initData and startActivityFor reject any other value,
   * including the 0 that a missing extra yields. The two sharing values also serve as the share
   * kind in broadcasts.
   */
  public static final int OPEN_FOR_SAVING = 1;
  public static final int OPEN_FOR_EDITING = OPEN_FOR_SAVING + 1;
  public static final int OPEN_FOR_SHARING_LINK = OPEN_FOR_EDITING + 1;
  public static final int OPEN_FOR_SHARING_FILE = OPEN_FOR_SHARING_LINK + 1;
  /**
   * Inclusive bounds checked against mRenriDex.getDuration().
   */
  public static final long SHARE_DURATION_MIN = 5000;
  /**
   * Upper end of the same inclusive range; both share buttons show the restriction popup for a
   * duration outside it.
   */
  public static final long SHARE_DURATION_MAX = 2700000;
  /**
   * Intent extra keys that startActivityFor writes and initData reads back.
   */
  protected static final String KEY_OPEN_FOR = "MixActivity.KEY_OPEN_FOR";
  protected static final String KEY_RENVOZA_MIX_ID = "MixActivity.KEY_RENVOZA_MIX_ID";
  /**
   * Folder name given to all three cover pickers.
   */
  private static final String COVER_FOLDER = "my_record_covers";
  /**
   * Request code that lets the confirmation callback tell the delete dialog apart from other
   * dialogs.
   */
  private static final int REQUEST_CODE_DELETE_MIX = 234;
  /**
   * Page ids held in mPage: the edit page is 1 and the share page is 2.
   */
  private static final int PAGE_EDITION = 1;
  private static final int PAGE_SHARE = PAGE_EDITION + 1;
  /**
   * List of the installed apps
   */
  protected ListView mListViewApps;
  /**
   * Built by the thread that constructs the activity, so the delayed re-hiding of the system UI
   * runs on that thread's looper.
   */
  private Handler mUIHandler = new Handler();
  /**
   * Hides the system UI on resume, and again one second after it reappears.
   */
  private FullscreenController mSystemUiHelper;
  /**
   * Cover pickers built in initHelpers with request codes 100, 200 and 300; each one reports its
   * pick through onCoverSelected.
   */
  private CoverCapture mHelperCamera;
  private SystemGalleryPicker mHelperGallery;
  private AppGalleryPicker mHelperTrackCover;
  /**
   * Id of the displayed page.
   */
  private int mPage;
  /**
   * Open mode, read once from the intent. It selects the layout, the first page, which views are
   * filled and what back does.
   */
  protected int mOpenFor;
  /**
   * Kind sent with the share broadcast. It is set to OPEN_FOR_SHARING_FILE or
   * OPEN_FOR_SHARING_LINK when a share button opens the share page, and stays at 0 when the
   * activity was opened straight into sharing.
   */
  private int shareKind;
  private ImageButton mBackImageButton;
  private ImageButton mDeleteImageButton;
  private TextView mToolbarTitleTextView;
  private ImageView mCoverImageView;
  private ImageView mMixCoverMoreIcon;
  private FrameLayout mContainerMixCover;
  private Button mShareLinkButton;
  private Button mShareFileButton;
  private View mToolbarLayout;
  /**
   * The edit fields are used on the edit page. Their static text twins copy the field text and
   * move into the toolbar on the way to the share page.
   */
  private EditText mMixTitleEditText;
  private EditText mMixArtistNameEditText;
  private EditText mMixTagsEditText;
  private TextView mSeparatorTextView;
  private TextView mMixTitleTextView;
  private TextView mMixArtistNameTextView;
  /**
   * Mix loaded in initData and saved again by updateRenriDex; the screen setup, the listeners and
   * each share step read it.
   */
  private RenriDex mRenriDex;
  /**
   * Helps to share mix with external apps
   */
  private ShareUtils mShareHelper;
  /**
   * Forward set and its animators. The translation, scale and colour animators are built with
   * placeholder values in initAnimations, and setValueAnimations gives them their real ends before
   * each play.
   */
  private AnimatorSet mAnimatorSetPageEditionToShare;
  private ObjectAnimator mAnimatorCoverTranslationY;
  private ObjectAnimator mAnimatorCoverTranslationX;
  private ObjectAnimator mAnimatorCoverScale;
  private ObjectAnimator mAnimatorCoverTranslationYReverse;
  private ObjectAnimator mAnimatorCoverTranslationXReverse;
  private ObjectAnimator mAnimatorCoverScaleReverse;
  private ObjectAnimator mAnimatorMixTitleEditTextTranslationY;
  private ObjectAnimator mAnimatorMixTitleEditTextTranslationX;
  private ObjectAnimator mAnimatorMixTitleTextViewTranslationY;
  private ObjectAnimator mAnimatorMixTitleTextViewTranslationX;
  private ObjectAnimator mAnimatorMixTitleEditTextTranslationYReverse;
  private ObjectAnimator mAnimatorMixTitleEditTextTranslationXReverse;
  private ObjectAnimator mAnimatorMixTitleTextViewTranslationYReverse;
  private ObjectAnimator mAnimatorMixTitleTextViewTranslationXReverse;
  private ObjectAnimator mAnimatorMixArtistNameEditTextTranslationY;
  private ObjectAnimator mAnimatorMixArtistNameEditTextTranslationX;
  private ObjectAnimator mAnimatorMixArtistNameTextViewTranslationY;
  private ObjectAnimator mAnimatorMixArtistNameTextViewTranslationX;
  private ObjectAnimator mAnimatorMixArtistNameEditTextTranslationYReverse;
  private ObjectAnimator mAnimatorMixArtistNameEditTextTranslationXReverse;
  private ObjectAnimator mAnimatorMixArtistNameTextViewTranslationYReverse;
  private ObjectAnimator mAnimatorMixArtistNameTextViewTranslationXReverse;
  private ObjectAnimator mAnimatorMixArtistNameTextViewTextColor;
  private ObjectAnimator mAnimatorMixArtistNameTextViewTextColorReverse;
  private ObjectAnimator mAnimatorMixSeparatorTextViewTranslationX;
  private ObjectAnimator mAnimatorMixSeparatorTextViewTranslationXReverse;
  private ObjectAnimator mAnimatorMixTagsEditTextTranslationY;
  private ObjectAnimator mAnimatorMixTagsEditTextTranslationYReverse;
  private ObjectAnimator mAnimatorShareLinkButtonTranslationY;
  private ObjectAnimator mAnimatorShareLinkButtonTranslationYReverse;
  private ObjectAnimator mAnimatorShareFileButtonTranslationY;
  private ObjectAnimator mAnimatorShareFileButtonTranslationYReverse;
  /**
   * Mirrored set, played by back from the share page; each Reverse animator swaps the ends of its
   * forward twin.
   */
  private AnimatorSet mAnimatorSetPageShareToEdition;
  /**
   * The app list slides up from tagsOffset below its place on the way to the share page, and
   * slides back down on return.
   */
  private ObjectAnimator mAnimatorAppsListViewTranslationY;
  private ObjectAnimator mAnimatorAppsListViewTranslationYReverse;
  private View mBackground;

  @Override
  public void onConfirmationDialogFragmentPositiveButtonClick(int requestCode, Bundle data) {
    // For the delete request, closeActivity(false) removes the mix file and calls finish().
    // finish() does not stop this method, so the deletion broadcast below still goes out
    // afterwards.
    switch (requestCode) {
      case REQUEST_CODE_DELETE_MIX:
        closeActivity(false);
        break;
      default:
        // nothing
    }
    notifyRecordDeleted();
  }

  @Override
  public void onConfirmationDialogFragmentNeutralButtonClick(int requestCode, Bundle data) {
    // Not needed
  }

  @Override
  public void onConfirmationDialogFragmentNegativeButtonClick(int requestCode, Bundle data) {
    // Not needed
  }

  /**
   * Keeps only the runs of accepted tag characters (letters, digits and '-').
   *
   * @param tagsString input tag string
   * @return the accepted runs joined by single spaces.
   */
  private String checkRestrictionTags(String tagsString) {
    // Null and empty input are returned unchanged. Otherwise each maximal run of letters, digits
    // and hyphens is kept, and every other character acts as a separator. Example: "rock,
    // hip-hop!! 90s" gives the runs rock, hip-hop and 90s, returned as "rock hip-hop 90s"; ",,,"
    // has no run and gives an empty string.
    if (tagsString != null && !tagsString.isEmpty()) {
      StringBuilder stringBuilder = new StringBuilder();
      Pattern pattern = Pattern.compile("[a-zA-Z0-9\\-]+");
      Matcher matcher = pattern.matcher(tagsString);
      while (matcher.find()) {
        stringBuilder.append(matcher.group());
        stringBuilder.append(' ');
      }
      //delete last space
      if (stringBuilder.length() > 0) {
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
      }
      tagsString = stringBuilder.toString();
    }
    return tagsString;
  }

  /**
   * Set result code for Activity and close activity.
   *
   * @param saveMix {@code true} to save the mix changes, {@code false} after the mix deletion
   *                was confirmed
   */
  private void closeActivity(boolean saveMix) {
    // The true path saves the edits. The false path, used after deletion is confirmed, deletes
    // the mix's file: the mix source then drops the mix from its list and its database.
    if (saveMix) {
      updateRenriDex(null);
    } else {
      MultiSourceLibrary multiSourceLibrary = MultiSourceLibrary.getInstance();
      RenriDexSource renriDexSource = (RenriDexSource) multiSourceLibrary.getSource(1);
      // Long.parseLong throws NumberFormatException when the data id is not a decimal number.
      long dataId = Long.parseLong(mRenriDex.getDataId());
      renriDexSource.isMixStored(dataId);
      // The path comes from the mix's data URI. File.delete returns false, and does not throw,
      // when the file cannot be removed.
      new File(Uri.parse(mRenriDex.getDataUri()).getPath()).delete();
    }
    // finish() only schedules the close, so code after the call site still runs.
    setResult(RESULT_CODE_MIX);
    finish();
  }

  /**
   * Displays popup prohibiting sharing a duration record
   */
  private void displayPopupRestrictionDuration() {
    // Both share buttons show this popup when the duration falls outside SHARE_DURATION_MIN to
    // SHARE_DURATION_MAX. It uses request code 0 and an empty fragment tag.
    String okText = getString(R.string.D3);
    int message = R.string.E3;
    ConfirmationDialogFragment dialogFragment = ConfirmationDialogFragment.newInstance(0, message,
            android.R.string.ok, okText);
    FragmentManager fragmentManager = getSupportFragmentManager();
    dialogFragment.show(fragmentManager, "");
  }

  /**
   * Fill Apps list to display
   */
  private void fillAppList(int platform) {
    // Callers pass 1 for link sharing and 2 for file sharing. Each call installs a new adapter,
    // which replaces any earlier list.
    List<ResolveInfo> activities = mShareHelper.queryShareActivities(platform, this);
    mListViewApps.setAdapter(new AppListAdapter(this, R.layout.row_share_app, activities));
  }

  private void hideKeyboard() {
    // Hiding the keyboard needs a window token, taken from the focused view; when nothing has
    // focus the call is skipped.
    View currentView = getCurrentFocus();
    // check if no view has focus:
    if (currentView != null) {
      InputMethodManager inputManager
              = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      inputManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    }
  }

  private void initAnimations() {
    // Base duration in milliseconds for the main moves. Fades use half of it, and the separator
    // moves use short slices near its end.
    int animationDuration = 250;
    // =============================================================================================
    // Generic animations
    // =============================================================================================
    ObjectAnimator animatorFadeOutMixTitleTextView
            = ObjectAnimator.ofFloat(mToolbarTitleTextView, "alpha", 1, 0).setDuration(
            animationDuration);
    // Listeners are rebound at the start of the forward transition and read mPage.
    // showAppsLaunchable sets mPage to PAGE_SHARE before it starts the set.
    animatorFadeOutMixTitleTextView.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animator) {
        initListeners(mPage);
      }
    });

    ObjectAnimator animatorFadeInMixTitleTextView
            = ObjectAnimator.ofFloat(mToolbarTitleTextView, "alpha", 0, 1).setDuration(
            animationDuration);
    // On the way back, the share-page text views are hidden and the edit listeners restored only
    // once the transition ends. onBackPressed sets mPage to PAGE_EDITION before it starts the set.
    animatorFadeInMixTitleTextView.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animator) {
        initTextViewsForAnimationShareToEdition();
        initListeners(mPage);
      }
    });

    AccelerateDecelerateInterpolator accelerateDecelerateInterpolator
            = new AccelerateDecelerateInterpolator();

    // Targets the coverScale property of the activity itself, so ObjectAnimator calls
    // setCoverScale. The 0 to 0 values are placeholders that setValueAnimations replaces.
    mAnimatorCoverScale
            = ObjectAnimator.ofFloat(this, "coverScale", 0, 0).setDuration(animationDuration);
    mAnimatorCoverScale.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorCoverScaleReverse
            = ObjectAnimator.ofFloat(this, "coverScale", 0, 0).setDuration(animationDuration);
    mAnimatorCoverScaleReverse.setInterpolator(accelerateDecelerateInterpolator);

    // Moves the whole cover container; setValueAnimations fills the ends from the measured cover
    // and toolbar.
    mAnimatorCoverTranslationX
            = ObjectAnimator.ofFloat(mContainerMixCover, "translationX", 0, 0).setDuration(
            animationDuration);
    mAnimatorCoverTranslationX.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorCoverTranslationXReverse
            = ObjectAnimator.ofFloat(mContainerMixCover, "translationX", 0, 0).setDuration(
            animationDuration);
    mAnimatorCoverTranslationXReverse.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorCoverTranslationY
            = ObjectAnimator.ofFloat(mContainerMixCover, "translationY", 0, 0).setDuration(
            animationDuration);
    mAnimatorCoverTranslationY.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorCoverTranslationYReverse
            = ObjectAnimator.ofFloat(mContainerMixCover, "translationY", 0, 0).setDuration(
            animationDuration);
    mAnimatorCoverTranslationYReverse.setInterpolator(accelerateDecelerateInterpolator);

    // Drives setCustomAlpha, which fades the delete button and the cover icon out on the way to
    // the share page and back in on return.
    ObjectAnimator animatorCustomAlpha
            = ObjectAnimator.ofFloat(this, "customAlpha", 1, 0).setDuration(animationDuration);
    animatorCustomAlpha.setInterpolator(accelerateDecelerateInterpolator);

    ObjectAnimator animatorCustomAlphaReverse
            = ObjectAnimator.ofFloat(this, "customAlpha", 0, 1).setDuration(animationDuration);
    animatorCustomAlphaReverse.setInterpolator(accelerateDecelerateInterpolator);

    // =============================================================================================
    // Title edition animation
    // =============================================================================================
    ObjectAnimator animatorFadeOutMixTitleEditText
            = ObjectAnimator.ofFloat(mMixTitleEditText, "alpha", 1, 0).setDuration(
            (long) (0.5 * animationDuration));
    animatorFadeOutMixTitleEditText.setInterpolator(accelerateDecelerateInterpolator);

    // The fade-in lasts half the base duration and waits half the base duration before it starts,
    // so it fills the second half of the return transition: 125 ms long, starting at 125 ms.
    ObjectAnimator animatorFadeInMixTitleEditText
            = ObjectAnimator.ofFloat(mMixTitleEditText, "alpha", 0, 1).setDuration(
            (long) (0.5 * animationDuration));
    animatorFadeInMixTitleEditText.setInterpolator(accelerateDecelerateInterpolator);
    animatorFadeInMixTitleEditText.setStartDelay((long) (0.5 * animationDuration));

    // Each edit field and its static text twin get the same translation ends, so the static copy
    // stays over the field while both move into the toolbar.
    mAnimatorMixTitleEditTextTranslationY
            = ObjectAnimator.ofFloat(mMixTitleEditText, "translationY", 0, 0).setDuration(
            animationDuration);
    mAnimatorMixTitleEditTextTranslationY.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorMixTitleEditTextTranslationX
            = ObjectAnimator.ofFloat(mMixTitleEditText, "translationX", 0, 0).setDuration(
            animationDuration);
    mAnimatorMixTitleEditTextTranslationX.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorMixTitleEditTextTranslationYReverse
            = ObjectAnimator.ofFloat(mMixTitleEditText, "translationY", 0, 0).setDuration(
            animationDuration);
    mAnimatorMixTitleEditTextTranslationYReverse.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorMixTitleEditTextTranslationXReverse
            = ObjectAnimator.ofFloat(mMixTitleEditText, "translationX", 0, 0).setDuration(
            animationDuration);
    mAnimatorMixTitleEditTextTranslationXReverse.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorMixTitleTextViewTranslationY
            = ObjectAnimator.ofFloat(mMixTitleTextView, "translationY", 0, 0).setDuration(
            animationDuration);
    mAnimatorMixTitleTextViewTranslationY.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorMixTitleTextViewTranslationX
            = ObjectAnimator.ofFloat(mMixTitleTextView, "translationX", 0, 0).setDuration(
            animationDuration);
    mAnimatorMixTitleTextViewTranslationX.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorMixTitleTextViewTranslationYReverse
            = ObjectAnimator.ofFloat(mMixTitleTextView, "translationY", 0, 0).setDuration(
            animationDuration);
    mAnimatorMixTitleTextViewTranslationYReverse.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorMixTitleTextViewTranslationXReverse
            = ObjectAnimator.ofFloat(mMixTitleTextView, "translationX", 0, 0).setDuration(
            animationDuration);
    mAnimatorMixTitleTextViewTranslationXReverse.setInterpolator(accelerateDecelerateInterpolator);

    // =============================================================================================
    // Artist name edition animation
    // =============================================================================================
    ObjectAnimator animatorFadeOutMixArtistNameEditText
            = ObjectAnimator.ofFloat(mMixArtistNameEditText, "alpha", 1, 0).setDuration(
            (long) (0.5 * animationDuration));
    animatorFadeOutMixArtistNameEditText.setInterpolator(accelerateDecelerateInterpolator);

    // Same half-length, half-delayed fade as the title field.
    ObjectAnimator animatorFadeInMixArtistNameEdit
            = ObjectAnimator.ofFloat(mMixArtistNameEditText, "alpha", 0, 1).setDuration(
            (long) (0.5 * animationDuration));
    animatorFadeInMixArtistNameEdit.setInterpolator(accelerateDecelerateInterpolator);
    animatorFadeInMixArtistNameEdit.setStartDelay((long) (0.5 * animationDuration));

    mAnimatorMixArtistNameEditTextTranslationY
            = ObjectAnimator.ofFloat(mMixArtistNameEditText, "translationY", 0, 0).setDuration(
            animationDuration);
    mAnimatorMixArtistNameEditTextTranslationY.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorMixArtistNameEditTextTranslationX
            = ObjectAnimator.ofFloat(mMixArtistNameEditText, "translationX", 0, 0).setDuration(
            animationDuration);
    mAnimatorMixArtistNameEditTextTranslationX.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorMixArtistNameEditTextTranslationYReverse = ObjectAnimator.ofFloat(
            mMixArtistNameEditText, "translationY", 0, 0).setDuration(animationDuration);
    mAnimatorMixArtistNameEditTextTranslationYReverse.setInterpolator(
            accelerateDecelerateInterpolator);

    mAnimatorMixArtistNameEditTextTranslationXReverse = ObjectAnimator.ofFloat(
            mMixArtistNameEditText, "translationX", 0, 0).setDuration(animationDuration);
    mAnimatorMixArtistNameEditTextTranslationXReverse.setInterpolator(
            accelerateDecelerateInterpolator);

    mAnimatorMixArtistNameTextViewTranslationY
            = ObjectAnimator.ofFloat(mMixArtistNameTextView, "translationY", 0, 0).setDuration(
            animationDuration);
    mAnimatorMixArtistNameTextViewTranslationY.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorMixArtistNameTextViewTranslationX
            = ObjectAnimator.ofFloat(mMixArtistNameTextView, "translationX", 0, 0).setDuration(
            animationDuration);
    mAnimatorMixArtistNameTextViewTranslationX.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorMixArtistNameTextViewTranslationYReverse
            = ObjectAnimator.ofFloat(mMixArtistNameTextView, "translationY", 0, 0).setDuration(
            animationDuration);
    mAnimatorMixArtistNameTextViewTranslationYReverse.setInterpolator(
            accelerateDecelerateInterpolator);

    mAnimatorMixArtistNameTextViewTranslationXReverse
            = ObjectAnimator.ofFloat(mMixArtistNameTextView, "translationX", 0, 0).setDuration(
            animationDuration);
    mAnimatorMixArtistNameTextViewTranslationXReverse.setInterpolator(
            accelerateDecelerateInterpolator);

    // Start and end are the same placeholder colour here. setValueAnimations replaces them with
    // the view's current text colour and this colour.
    Integer colorValueStart
            = ContextCompat.getColor(this, R.color.E);
    Integer colorValueEnd = colorValueStart;
    // The colour change runs in the second half of the forward transition, after a 125 ms delay.
    mAnimatorMixArtistNameTextViewTextColor
            = ObjectAnimator.ofObject(mMixArtistNameTextView, "textColor", new ArgbEvaluator(),
            colorValueStart, colorValueEnd).setDuration((long) (0.5 * animationDuration));
    mAnimatorMixArtistNameTextViewTextColor.setInterpolator(accelerateDecelerateInterpolator);
    mAnimatorMixArtistNameTextViewTextColor.setStartDelay((long) (0.5 * animationDuration));

    mAnimatorMixArtistNameTextViewTextColorReverse
            = ObjectAnimator.ofObject(mMixArtistNameTextView, "textColor", new ArgbEvaluator(),
            colorValueStart, colorValueEnd).setDuration((long) (0.5 * animationDuration));
    mAnimatorMixArtistNameTextViewTextColorReverse.setInterpolator(accelerateDecelerateInterpolator);
    // =============================================================================================
    // Separator name edition animation
    // =============================================================================================
    mAnimatorMixSeparatorTextViewTranslationX
            = ObjectAnimator.ofFloat(mSeparatorTextView, "translationX", 0, 0).setDuration(10);
    mAnimatorMixSeparatorTextViewTranslationX.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorMixSeparatorTextViewTranslationXReverse
            = ObjectAnimator.ofFloat(mSeparatorTextView, "translationX", 0, 0).setDuration(10);
    mAnimatorMixSeparatorTextViewTranslationXReverse.setInterpolator(accelerateDecelerateInterpolator);
    mAnimatorMixSeparatorTextViewTranslationXReverse.setStartDelay((long) (0.9 * animationDuration));

    // Going forward, the separator moves in 10 ms at the start and fades in over the last tenth of
    // the duration (25 ms from 225 ms). Going back, it fades out over the first 25 ms and moves
    // back only at 225 ms.
    ObjectAnimator animatorFadeInMixSeparatorTextView
            = ObjectAnimator.ofFloat(mSeparatorTextView, "alpha", 0, 1).setDuration(
            (long) (0.1 * animationDuration));
    animatorFadeInMixSeparatorTextView.setInterpolator(accelerateDecelerateInterpolator);
    animatorFadeInMixSeparatorTextView.setStartDelay((long) (0.9 * animationDuration));

    ObjectAnimator animatorFadeOutMixSeparatorTextView
            = ObjectAnimator.ofFloat(mSeparatorTextView, "alpha", 1, 0).setDuration(
            (long) (0.1 * animationDuration));
    animatorFadeOutMixSeparatorTextView.setInterpolator(accelerateDecelerateInterpolator);

    // =============================================================================================
    // Tags edition animation
    // =============================================================================================
    ObjectAnimator animatorFadeOutMixTagsEditText
            = ObjectAnimator.ofFloat(mMixTagsEditText, "alpha", 1, 0).setDuration(
            (long) (0.5 * animationDuration));
    animatorFadeOutMixTagsEditText.setInterpolator(accelerateDecelerateInterpolator);

    ObjectAnimator animatorFadeInMixTagsEditText
            = ObjectAnimator.ofFloat(mMixTagsEditText, "alpha", 0, 1).setDuration(
            (long) (0.5 * animationDuration));
    animatorFadeInMixTagsEditText.setInterpolator(accelerateDecelerateInterpolator);
    animatorFadeInMixTagsEditText.setStartDelay((long) (0.5 * animationDuration));

    // The tags field and both share buttons move up by tagsOffset in the forward set and come back
    // down on return.
    mAnimatorMixTagsEditTextTranslationY
            = ObjectAnimator.ofFloat(mMixTagsEditText, "translationY", 0, 0).setDuration(
            animationDuration);
    mAnimatorMixTagsEditTextTranslationY.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorMixTagsEditTextTranslationYReverse
            = ObjectAnimator.ofFloat(mMixTagsEditText, "translationY", 0, 0).setDuration(
            animationDuration);
    mAnimatorMixTagsEditTextTranslationYReverse.setInterpolator(accelerateDecelerateInterpolator);

    // =============================================================================================
    // Share buttons animation
    // =============================================================================================
    ObjectAnimator animatorFadeOutShareFileButton
            = ObjectAnimator.ofFloat(mShareFileButton, "alpha", 1, 0).setDuration(
            (long) (0.5 * animationDuration));
    animatorFadeOutShareFileButton.setInterpolator(accelerateDecelerateInterpolator);

    ObjectAnimator animatorFadeOutShareLinkButton
            = ObjectAnimator.ofFloat(mShareLinkButton, "alpha", 1, 0).setDuration(
            (long) (0.5 * animationDuration));
    animatorFadeOutShareLinkButton.setInterpolator(accelerateDecelerateInterpolator);

    ObjectAnimator animatorFadeInShareFileButton
            = ObjectAnimator.ofFloat(mShareFileButton, "alpha", 0, 1).setDuration(
            (long) (0.5 * animationDuration));
    animatorFadeInShareFileButton.setInterpolator(accelerateDecelerateInterpolator);
    animatorFadeInShareFileButton.setStartDelay((long) (0.5 * animationDuration));

    ObjectAnimator animatorFadeInShareLinkButton
            = ObjectAnimator.ofFloat(mShareLinkButton, "alpha", 0, 1).setDuration(
            (long) (0.5 * animationDuration));
    animatorFadeInShareLinkButton.setInterpolator(accelerateDecelerateInterpolator);
    animatorFadeInShareLinkButton.setStartDelay((long) (0.5 * animationDuration));

    mAnimatorShareLinkButtonTranslationY
            = ObjectAnimator.ofFloat(mShareLinkButton, "translationY", 0, 0).setDuration(
            animationDuration);
    mAnimatorShareLinkButtonTranslationY.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorShareLinkButtonTranslationYReverse
            = ObjectAnimator.ofFloat(mShareLinkButton, "translationY", 0, 0).setDuration(
            animationDuration);
    mAnimatorShareLinkButtonTranslationYReverse.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorShareFileButtonTranslationY
            = ObjectAnimator.ofFloat(mShareFileButton, "translationY", 0, 0).setDuration(
            animationDuration);
    mAnimatorShareFileButtonTranslationY.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorShareFileButtonTranslationYReverse
            = ObjectAnimator.ofFloat(mShareFileButton, "translationY", 0, 0).setDuration(
            animationDuration);
    mAnimatorShareFileButtonTranslationYReverse.setInterpolator(accelerateDecelerateInterpolator);

    // =============================================================================================
    // Apps list view animation
    // =============================================================================================
    mAnimatorAppsListViewTranslationY
            = ObjectAnimator.ofFloat(mListViewApps, "translationY", 0, 0).setDuration(
            animationDuration);
    mAnimatorAppsListViewTranslationY.setInterpolator(accelerateDecelerateInterpolator);

    mAnimatorAppsListViewTranslationYReverse
            = ObjectAnimator.ofFloat(mListViewApps, "translationY", 0, 0).setDuration(
            animationDuration);
    mAnimatorAppsListViewTranslationYReverse.setInterpolator(accelerateDecelerateInterpolator);

    // =============================================================================================
    // Animator set who contains all animation
    // (for switch from edition page to share page)
    // =============================================================================================
    mAnimatorSetPageEditionToShare = new AnimatorSet();
    // All forward animators start together. Order inside the set comes only from each animator's
    // own start delay and duration, so the whole move takes 250 ms.
    mAnimatorSetPageEditionToShare.playTogether(animatorFadeOutMixTitleTextView,
            mAnimatorCoverScale, mAnimatorCoverTranslationY, mAnimatorCoverTranslationX,
            animatorCustomAlpha, animatorFadeOutMixTitleEditText,
            mAnimatorMixTitleEditTextTranslationY, mAnimatorMixTitleTextViewTranslationY,
            mAnimatorMixTitleEditTextTranslationX, mAnimatorMixTitleTextViewTranslationX,
            mAnimatorMixArtistNameTextViewTextColor, mAnimatorMixSeparatorTextViewTranslationX,
            animatorFadeOutMixArtistNameEditText, mAnimatorMixArtistNameEditTextTranslationY,
            mAnimatorMixArtistNameTextViewTranslationY, mAnimatorMixArtistNameEditTextTranslationX,
            mAnimatorMixArtistNameTextViewTranslationX, animatorFadeInMixSeparatorTextView,
            animatorFadeOutMixTagsEditText, animatorFadeOutShareFileButton,
            animatorFadeOutShareLinkButton, mAnimatorAppsListViewTranslationY,
            mAnimatorMixTagsEditTextTranslationY, mAnimatorShareLinkButtonTranslationY,
            mAnimatorShareFileButtonTranslationY);
    // =============================================================================================
    // Animator set who contains all animation
    // (for switch from share page to edition page)
    // =============================================================================================
    mAnimatorSetPageShareToEdition = new AnimatorSet();
    // Mirror set: fade-ins replace fade-outs, and every Reverse animator returns its view to
    // translation 0, scale 1 and the captured colour.
    mAnimatorSetPageShareToEdition.playTogether(animatorFadeInMixTitleTextView,
            mAnimatorCoverScaleReverse, mAnimatorCoverTranslationYReverse,
            mAnimatorCoverTranslationXReverse, animatorCustomAlphaReverse,
            animatorFadeInMixTitleEditText, mAnimatorMixTitleEditTextTranslationYReverse,
            mAnimatorMixTitleTextViewTranslationYReverse, mAnimatorMixTitleEditTextTranslationXReverse,
            mAnimatorMixTitleTextViewTranslationXReverse,
            mAnimatorMixSeparatorTextViewTranslationXReverse, animatorFadeOutMixSeparatorTextView,
            animatorFadeInMixArtistNameEdit, mAnimatorMixArtistNameEditTextTranslationYReverse,
            mAnimatorMixArtistNameTextViewTranslationYReverse,
            mAnimatorMixArtistNameEditTextTranslationXReverse,
            mAnimatorMixArtistNameTextViewTranslationXReverse,
            mAnimatorMixArtistNameTextViewTextColorReverse, animatorFadeInMixTagsEditText,
            animatorFadeInShareFileButton, animatorFadeInShareLinkButton,
            mAnimatorAppsListViewTranslationYReverse, mAnimatorMixTagsEditTextTranslationYReverse,
            mAnimatorShareLinkButtonTranslationYReverse,
            mAnimatorShareFileButtonTranslationYReverse);
  }

  /**
   * Reads the open mode and mix id from the launching intent, loads the mix and sets the first
   * page. Any missing or unexpected value throws IllegalArgumentException; this happens in
   * onCreate, before any view is set.
   */
  private void initData() {
    // get extras from intent
    Intent intent = getIntent();
    // A missing extra yields 0, which matches no open mode and is rejected below.
    mOpenFor = intent.getIntExtra(KEY_OPEN_FOR, 0);

    if (mOpenFor != OPEN_FOR_SAVING && mOpenFor != OPEN_FOR_EDITING
            && mOpenFor != OPEN_FOR_SHARING_FILE && mOpenFor != OPEN_FOR_SHARING_LINK) {
      throw new IllegalArgumentException("use MixActivity.startActivityFor(Activity, String)");
    }
    String dataId = intent.getStringExtra(KEY_RENVOZA_MIX_ID);
    if (dataId == null || dataId.isEmpty()) {
      throw new IllegalArgumentException("use MixActivity.startActivityFor(Activity, String)");
    }
    MultiSourceLibrary multiSourceLibrary = MultiSourceLibrary.getInstance();
    RenriDexSource renriDexSource = (RenriDexSource) multiSourceLibrary.getSource(1);
    // Source 1 of the shared library is cast to RenriDexSource, and the first result of the id
    // lookup is taken as the mix.
    mRenriDex = (RenriDex) renriDexSource.getTrackForId(dataId).getResultList().get(0);
    if (mRenriDex == null) {
      throw new IllegalArgumentException("use MixActivity.startActivityFor(Activity, String)");
    }
    // The loaded mix must carry the same id that was asked for.
    if (!dataId.equals(mRenriDex.getDataId())) {
      throw new IllegalArgumentException("use MixActivity.startActivityFor(Activity, String)");
    }
    // Edit modes start on the edit page; sharing modes open straight on the share page.
    if (mOpenFor == OPEN_FOR_SAVING || mOpenFor == OPEN_FOR_EDITING) {
      mPage = PAGE_EDITION;
    } else if (mOpenFor == OPEN_FOR_SHARING_FILE || mOpenFor == OPEN_FOR_SHARING_LINK) {
      mPage = PAGE_SHARE;
    }
  }

  /**
   * Init all helpers
   */
  private void initHelpers() {
    // Request codes 100, 200 and 300 keep the three pickers' results apart in onActivityResult.
    // All three write into the same cover folder and call back onCoverSelected.
    mHelperCamera = new CoverCapture.CoverCaptureBuilder()
            .with(this)
            .setRequestCode(100)
            .setFolderName(COVER_FOLDER)
            .setCoverListener(this)
            .build();

    mHelperGallery = new SystemGalleryPicker.SystemGalleryPickerBuilder()
            .with(this)
            .setRequestCode(200)
            .setFolderName(COVER_FOLDER)
            .setCoverListener(this)
            .build();

    mHelperTrackCover = new AppGalleryPicker.AppGalleryPickerBuilder()
            .with(this)
            .setRequestCode(300)
            .setFolderName(COVER_FOLDER)
            .setCoverListener(this)
            .build();

    // Package names are registered with fixed priority numbers from 1000 down to 100; the last
    // three share 100.
    ShareUtils.Builder builderShare = new ShareUtils.Builder();
    mShareHelper = builderShare.with(this)
            .setPackagePriority("com.facebook.katana", 1000)
            .setPackagePriority("com.facebook.orca", 900)
            .setPackagePriority("com.google.android.apps.plus", 800)
            .setPackagePriority("com.twitter.android", 700)
            .setPackagePriority("com.whatsapp", 600)
            .setPackagePriority("com.google.android.gm", 500)
            .setPackagePriority("com.google.android.talk", 400)
            .setPackagePriority("jp.naver.line.android", 300)
            .setPackagePriority("com.vkontakte.android", 200)
            .setPackagePriority("com.google.android.apps.docs", 100)
            .setPackagePriority("com.dropbox.android", 100)
            .setPackagePriority("com.soundcloud.android", 100)
            .setListener(new ShareUtils.ShareCallback() {
              // A finished share saves the edits and closes with RESULT_CODE_MIX through
              // closeActivity(true).
              @Override
              public void onShared(String packageName) {
                closeActivity(true);
              }
            })
            .build();
    // Attached here and detached in onDestroy, so the helper stays attached for the activity's
    // whole life.
    mShareHelper.attach(this);
  }

  /**
   * Binds click handlers for the given page. It is called in onCreate, and again by the transition
   * listeners each time the page changes. The back button is bound on every call.
   */
  private void initListeners(int page) {
    // set listeners
    if (page == PAGE_EDITION) {
      mCoverImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Collects the non-null cover URIs of the mix's musics so the in-app picker can offer
          // them; with no mix the list stays empty.
          List<String> listCoverUris = new ArrayList<>();

          if (mRenriDex != null) {
            List<Music> listMusics = mRenriDex.getListMusics();
            for (Music music : listMusics) {
              if (music.getCoverUri() != null) {
                listCoverUris.add(music.getCoverUri());
              }
            }
          }
          showPopupCoverHelpers(v, listCoverUris);
        }
      });

      mShareLinkButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The edits are saved first, so they persist even when the checks below refuse the
          // share.
          updateRenriDex(null);
          long duration = mRenriDex.getDuration();
          // Both bounds are inclusive: a duration of 5000 passes, while 4999, or anything above
          // 2700000, shows the restriction popup.
          if (duration < SHARE_DURATION_MIN || duration > SHARE_DURATION_MAX) {
            displayPopupRestrictionDuration();
          } else if (!CoreUtils.isNetworkAvailable(MixActivity.this)) { // Check network available
            DialogUtils.showSimpleDialog(getApplicationContext(), getSupportFragmentManager());
          } else {
            // The keyboard is hidden before the page switch, which measures the edit fields and
            // moves them.
            hideKeyboard();
            onClickShareLink();
          }
        }
      });

      mShareFileButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          updateRenriDex(null);
          long duration = mRenriDex.getDuration();
          if (duration < SHARE_DURATION_MIN || duration > SHARE_DURATION_MAX) {
            displayPopupRestrictionDuration();
          } else {
            hideKeyboard();
            onClickShareFile();
          }
        }
      });

      mDeleteImageButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The dialog uses REQUEST_CODE_DELETE_MIX, so its positive button reaches
          // closeActivity(false) through the confirmation callback.
          ConfirmationDialogFragment dialogFragment =
                  ConfirmationDialogFragment.newInstance(REQUEST_CODE_DELETE_MIX,
                          R.string.S1, android.R.string.ok, android.R.string.cancel, null);
          FragmentManager fragmentManager = getSupportFragmentManager();
          dialogFragment.show(fragmentManager, "dialog.delete.mix");
        }
      });
    } else if (page == PAGE_SHARE) {
      // On the share page, a tap on the cover no longer opens the picker popup.
      mCoverImageView.setOnClickListener(null);
      // In edit modes, the share buttons and the delete button are faded out by the transition, so
      // their clicks are removed until the edit page returns.
      if (mOpenFor == OPEN_FOR_SAVING || mOpenFor == OPEN_FOR_EDITING) {
        mShareLinkButton.setOnClickListener(null);
        mShareFileButton.setOnClickListener(null);
        mDeleteImageButton.setOnClickListener(null);
      }
      mListViewApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // The item comes from the current adapter, which fillAppList replaced for the chosen
          // platform.
          ResolveInfo resolveInfo = ((AppListAdapter) mListViewApps.getAdapter()).getItem(position);
          onClickItemApps(resolveInfo);
        }
      });
    }

    mBackImageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
  }

  /**
   * Copies the edited title and artist into the static text views and shows them, the app list and
   * the separator. Each view is measured with unspecified specs so setValueAnimations can read its
   * size before layout.
   */
  private void initTextViewsForAnimationEditionToShare() {
    // TextView and separator initialization for animation edition to share
    String mixTitle = mMixTitleEditText.getText().toString();
    mMixTitleTextView.setPadding(mMixTitleEditText.getPaddingLeft(), 0, 0, 0);
    mMixTitleTextView.setText(mixTitle);
    mMixTitleTextView.setVisibility(View.VISIBLE);
    mMixTitleTextView.measure(0, 0);

    String mixArtistName = mMixArtistNameEditText.getText().toString();
    mMixArtistNameTextView.setPadding(mMixArtistNameEditText.getPaddingLeft(), 0, 0, 0);
    mMixArtistNameTextView.setText(mixArtistName);
    mMixArtistNameTextView.setVisibility(View.VISIBLE);
    mMixArtistNameTextView.measure(0, 0);

    mListViewApps.setVisibility(View.VISIBLE);
    mListViewApps.measure(0, 0);

    // Focus is cleared from the three fields before they move.
    mMixTitleEditText.clearFocus();
    mMixArtistNameEditText.clearFocus();
    mMixTagsEditText.clearFocus();

    // The separator holds a placeholder for an empty side plus the dash. Title "A" with an empty
    // artist gives " - (sans nom)"; an empty title with artist "B" gives "(sans titre) - "; both
    // filled give " - ".
    StringBuilder separatorStringBuilder = new StringBuilder();
    if (mixTitle.isEmpty()) {
      separatorStringBuilder.append("(sans titre)");
    }
    separatorStringBuilder.append(" - ");
    if (mixArtistName.isEmpty()) {
      separatorStringBuilder.append("(sans nom)");
    }
    mSeparatorTextView.setText(separatorStringBuilder.toString());
    mSeparatorTextView.setPadding(mMixTitleEditText.getPaddingLeft(), 0, 0, 0);
    mSeparatorTextView.setVisibility(View.VISIBLE);
    mSeparatorTextView.measure(0, 0);
  }

  /**
   * Runs after the return transition ends. The separator stays INVISIBLE rather than GONE, so it
   * keeps its layout space.
   */
  private void initTextViewsForAnimationShareToEdition() {
    // TextView and separator reset after animation share to edition
    mMixTitleTextView.setVisibility(View.GONE);
    mMixArtistNameTextView.setVisibility(View.GONE);
    mListViewApps.setVisibility(View.GONE);
    mSeparatorTextView.setVisibility(View.INVISIBLE);
  }

  /**
   * Applies full screen, loads the rounded cover and fills the texts for the mode. In sharing
   * modes it also fills the app list, since those modes open straight on the share page.
   */
  private void initUI() {
    // full screen
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // load cover
    int size = getResources().getDimensionPixelSize(R.dimen.o);
    // Rounded corners with fit-centre scaling; updateCoverSrc builds the same transform again.
    BitmapTransformation myRoundedTransform = new RoundedTransform()
            .build()
            .setCornerRadius(getResources().getDimensionPixelSize(R.dimen.n))
            .setScaleType(ImageView.ScaleType.FIT_CENTER)
            .createTransformation();

    // The cover is requested at a square size taken from a dimension resource; the placeholder
    // shows while Glide loads it.
    String coverUri = mRenriDex.getCover(size, size);
    com.bumptech.glide.Glide
            .with(getApplicationContext())
            .load(coverUri)
            .transform(myRoundedTransform)
            .placeholder(R.drawable.w)
            .into(mCoverImageView);

    if (mOpenFor == OPEN_FOR_SAVING || mOpenFor == OPEN_FOR_EDITING) {
      String defaultTitle = ShareIntents.getDefaultTitle(getApplicationContext());
      // A default title equal to string F3 counts as no value, so the artist field is left empty
      // instead of showing it.
      if (defaultTitle != null && defaultTitle.equals(getString(R.string.F3))) {
        defaultTitle = null;
      }
      // These fields get no fallback, so empty values leave them empty.
      setTextView(mMixTitleEditText, mRenriDex.getTrackName(), null);
      setTextView(mMixArtistNameEditText, defaultTitle, null);
      setTextView(mMixTagsEditText, mRenriDex.getTags(), null);
    } else {
      // In sharing modes, the static views show strings G3 and F3 when the title or the default
      // title is empty.
      setTextView(mMixTitleTextView, mRenriDex.getTrackName(), getString(R.string.G3));
      setTextView(mMixArtistNameTextView, ShareIntents.getDefaultTitle(getApplicationContext()),
              getString(R.string.F3));
    }

    // Platform 1 is used for link sharing and 2 for file sharing, the same numbers
    // onClickShareLink and onClickShareFile pass.
    if (mOpenFor == OPEN_FOR_SHARING_LINK) {
      fillAppList(1);
    } else if (mOpenFor == OPEN_FOR_SHARING_FILE) {
      fillAppList(2);
    }
  }

  /**
   * The broadcast goes through LocalBroadcastManager, so only receivers registered in this app's
   * process get it.
   */
  private void notifyRecord(int shareKind, String appName) {
    Intent intent = new Intent(INTENT_ACTION_RECORD_SHARED);
    intent.putExtra(INTENT_EXTRA_RECORD_SHARED_KIND, shareKind);
    intent.putExtra(INTENT_EXTRA_RECORD_SHARING_APP_NAME, appName);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  private void notifyRecordDeleted() {
    Intent intent = new Intent(INTENT_ACTION_RECORD_DELETED);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  /**
   * Share Mix with selected apps
   *
   * @param resolveInfo selected app
   */
  private void onClickItemApps(ResolveInfo resolveInfo) {
    // Strings I3 and H3 are passed with the mix as subject and text. The broadcast is sent right
    // after share() returns, with the app's label as its name.
    Resources resources = getResources();
    String emailSubjectSaving = resources.getString(R.string.I3);
    String emailTextSaving = resources.getString(R.string.H3);
    mShareHelper.share(resolveInfo, emailSubjectSaving, emailTextSaving, mRenriDex);
    String appName = resolveInfo.loadLabel(getPackageManager()).toString();
    notifyRecord(shareKind, appName);
  }

  /**
   * The page switch starts before shareKind is set; both happen within the same click, before any
   * app item can be chosen.
   */
  private void onClickShareFile() {
    showAppsLaunchable(2);
    shareKind = OPEN_FOR_SHARING_FILE;
  }

  private void onClickShareLink() {
    showAppsLaunchable(1);
    shareKind = OPEN_FOR_SHARING_LINK;
  }

  /**
   * value is used only when it is non-empty. fallback is used whenever it is non-null, even if
   * empty. Returns false, and clears the text, only when neither applies.
   */
  private boolean setTextView(TextView textView, String value, String fallback) {
    // Example: value "" with fallback "x" shows "x"; value null with fallback null clears the text
    // and returns false. The callers here do not use the result.
    boolean isOk = true;
    if (value != null && !value.isEmpty()) {
      textView.setText(value);
    } else if (fallback != null) {
      textView.setText(fallback);
    } else {
      isOk = false;
      textView.setText(null);
    }
    return isOk;
  }

  /**
   * Computes every animator end from the current measured sizes and positions. It calls
   * initTextViewsForAnimationEditionToShare first so the copies are measured, must finish before
   * the forward set starts, and runs again on every switch so changed texts are picked up.
   */
  private void setValueAnimations() {
    initTextViewsForAnimationEditionToShare();
    int toolbarHeight = mToolbarLayout.getMeasuredHeight();
    int coverHeight = mCoverImageView.getMeasuredHeight();
    // The cover shrinks to three quarters of the toolbar height: a 160 px toolbar and a 480 px
    // cover give 0.75 × 160 / 480 = 0.25.
    float scale = 0.75f * toolbarHeight / coverHeight;
    View viewCoverParent = (View) mCoverImageView.getParent();
    // Scaling about the centre moves the left edge in by half the lost size, 0.5 × height × (1 −
    // scale), with the height standing in for the width. Subtracting that and the current left
    // puts the scaled cover's left edge at dimension p. With p = 32, left = 100, height 480 and
    // scale 0.25: 32 − 100 − 180 = −248.
    int coverTranslationX =
            (int) (getResources().getDimensionPixelSize(R.dimen.p) -
                    (mCoverImageView.getLeft()) - 0.5f * coverHeight * (1 - scale));
    float valueTranslationY0 = 0;
    // Centres the cover vertically in the toolbar. With toolbar top 0, parent top 400, toolbar 160
    // and cover 480: 0 − 400 + 0.5 × (160 − 480) = −560.
    int valueTranslationY1 = (int) (mToolbarLayout.getTop() - viewCoverParent.getTop()
            + 0.5f * (toolbarHeight - coverHeight));
    mAnimatorCoverScale.setFloatValues(1, scale);
    mAnimatorCoverScaleReverse.setFloatValues(scale, 1);
    mAnimatorCoverTranslationY.setFloatValues(valueTranslationY0, valueTranslationY1);
    // valueTranslationY0 is 0 and serves as the start of every X move as well as every Y move.
    mAnimatorCoverTranslationX.setFloatValues(valueTranslationY0, coverTranslationX);
    mAnimatorCoverTranslationYReverse.setFloatValues(valueTranslationY1, valueTranslationY0);
    mAnimatorCoverTranslationXReverse.setFloatValues(coverTranslationX, valueTranslationY0);

    valueTranslationY0 = 0;
    int mixTitleTextViewWidth = mMixTitleTextView.getMeasuredWidth();
    int mixTitleEditTextHeight = mMixTitleEditText.getMeasuredHeight();
    // The title is centred in the toolbar the same way, using the field's own top and height.
    valueTranslationY1 = (int) (mToolbarLayout.getTop() - mMixTitleEditText.getTop()
            + 0.5f * (toolbarHeight - mixTitleEditTextHeight));
    // The title lands right of the scaled cover: the cover's shift, plus the scaled cover width,
    // plus the field's left offset.
    int mixTitleTranslationX =
            (int) (coverTranslationX + (coverHeight * scale) + mMixTitleEditText.getLeft());
    // The separator and the artist follow the title across the toolbar, spaced by the measured
    // widths of the title and separator views.
    int separatorTextViewTranslationX =
            mMixTitleEditText.getLeft() + mixTitleTranslationX + mixTitleTextViewWidth;
    int separatorTextViewWidth = mSeparatorTextView.getMeasuredWidth();
    int mixArtistNameTranslationX =
            mixTitleTextViewWidth + mixTitleTranslationX + separatorTextViewWidth;

    mAnimatorMixTitleEditTextTranslationY.setFloatValues(valueTranslationY0, valueTranslationY1);
    mAnimatorMixTitleEditTextTranslationX.setFloatValues(valueTranslationY0, mixTitleTranslationX);
    mAnimatorMixTitleEditTextTranslationYReverse.setFloatValues(valueTranslationY1,
            valueTranslationY0);
    mAnimatorMixTitleEditTextTranslationXReverse.setFloatValues(mixTitleTranslationX,
            valueTranslationY0);
    mAnimatorMixTitleTextViewTranslationY.setFloatValues(valueTranslationY0, valueTranslationY1);
    mAnimatorMixTitleTextViewTranslationX.setFloatValues(valueTranslationY0, mixTitleTranslationX);
    mAnimatorMixTitleTextViewTranslationYReverse.setFloatValues(valueTranslationY1,
            valueTranslationY0);
    mAnimatorMixTitleTextViewTranslationXReverse.setFloatValues(mixTitleTranslationX,
            valueTranslationY0);

    // The artist field gets its own vertical centring, from its own top and height.
    int mixArtistNameEditTextHeight = mMixArtistNameEditText.getMeasuredHeight();
    valueTranslationY1 = (int) (mToolbarLayout.getTop() - mMixArtistNameEditText.getTop()
            + 0.5f * (toolbarHeight - mixArtistNameEditTextHeight));

    mAnimatorMixArtistNameEditTextTranslationY.setFloatValues(valueTranslationY0, valueTranslationY1);
    mAnimatorMixArtistNameEditTextTranslationX.setFloatValues(valueTranslationY0,
            mixArtistNameTranslationX);
    mAnimatorMixArtistNameEditTextTranslationYReverse.setFloatValues(valueTranslationY1,
            valueTranslationY0);
    mAnimatorMixArtistNameEditTextTranslationXReverse.setFloatValues(mixArtistNameTranslationX,
            valueTranslationY0);
    mAnimatorMixArtistNameTextViewTranslationY.setFloatValues(valueTranslationY0, valueTranslationY1);
    mAnimatorMixArtistNameTextViewTranslationX.setFloatValues(valueTranslationY0,
            mixArtistNameTranslationX);
    mAnimatorMixArtistNameTextViewTranslationYReverse.setFloatValues(valueTranslationY1,
            valueTranslationY0);
    mAnimatorMixArtistNameTextViewTranslationXReverse.setFloatValues(mixArtistNameTranslationX,
            valueTranslationY0);

    // The colour goes from the artist view's current text colour to colour E; the reverse captures
    // the same current colour so it can restore it.
    mAnimatorMixArtistNameTextViewTextColor
            .setIntValues(mMixArtistNameTextView.getCurrentTextColor(), ContextCompat.getColor(this,
                    R.color.E));
    mAnimatorMixArtistNameTextViewTextColorReverse
            .setIntValues(ContextCompat.getColor(this, R.color.E),
                    mMixArtistNameTextView.getCurrentTextColor());

    mAnimatorMixSeparatorTextViewTranslationX
            .setFloatValues(valueTranslationY0, separatorTextViewTranslationX);
    mAnimatorMixSeparatorTextViewTranslationXReverse
            .setFloatValues(separatorTextViewTranslationX, valueTranslationY0);

    // The lower block moves up by the background height minus the toolbar height, and the app list
    // starts that far below its place: a background of 1600 and a toolbar of 160 give a 1440 px
    // shift.
    int backgroundHeight = mBackground.getMeasuredHeight();
    int toolbarLayoutHeight = mToolbarLayout.getMeasuredHeight();
    int tagsOffset = backgroundHeight - toolbarLayoutHeight;
    mAnimatorMixTagsEditTextTranslationY.setFloatValues(valueTranslationY0, -tagsOffset);
    mAnimatorMixTagsEditTextTranslationYReverse.setFloatValues(-tagsOffset, valueTranslationY0);

    mAnimatorShareLinkButtonTranslationY.setFloatValues(valueTranslationY0, -tagsOffset);
    mAnimatorShareLinkButtonTranslationYReverse.setFloatValues(-tagsOffset, valueTranslationY0);

    mAnimatorShareFileButtonTranslationY.setFloatValues(valueTranslationY0, -tagsOffset);
    mAnimatorShareFileButtonTranslationYReverse.setFloatValues(-tagsOffset, valueTranslationY0);

    mAnimatorAppsListViewTranslationY.setFloatValues(tagsOffset, valueTranslationY0);
    mAnimatorAppsListViewTranslationYReverse.setFloatValues(valueTranslationY0, tagsOffset);
  }

  /**
   * Order matters. mPage must be PAGE_SHARE before the set starts, because the fade-out's start
   * listener binds listeners for mPage. The list must be filled before setValueAnimations makes it
   * visible and measures it.
   */
  private void showAppsLaunchable(int platform) {
    mPage = PAGE_SHARE;
    fillAppList(platform);
    setValueAnimations();
    startTransitionPageEditionToShare();
  }

  /**
   * Display popup for edit cover of track
   *
   * @param anchor       anchor view of the popup
   * @param listCoverUri list of covers for helper track cover
   */
  private void showPopupCoverHelpers(View anchor, final List<String> listCoverUri) {
    // The camera item is removed when no camera is available. Each remaining item starts its
    // picker, and the picker's result comes back through onActivityResult.
    PopupMenu popupMenu = new PopupMenu(this, anchor);
    popupMenu.getMenuInflater().inflate(R.menu.t, popupMenu.getMenu());
    if (!mHelperCamera.hasCamera()) {
      popupMenu.getMenu().removeItem(R.id.K6);
    }
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.K6) {
          mHelperCamera.startCapture(MixActivity.this);
          return true;
        } else if (item.getItemId() == R.id.M6) {
          mHelperGallery.startPick(MixActivity.this);
          return true;
        } else if (item.getItemId() == R.id.L6) {
          // The in-app picker receives the cover URIs collected from the mix's musics.
          mHelperTrackCover.startPick(MixActivity.this, listCoverUri);
          return true;
        }
        return false;
      }
    });
    popupMenu.show();
  }

  /**
   * Start MixActivity with correct parameters.
   *
   * @param activity called from
   * @param renriDex target mix
   * @param dest      should contain one of {@link #OPEN_FOR_SAVING}, {@link #OPEN_FOR_EDITING},
   *                  {@link #OPEN_FOR_SHARING_LINK} or {@link #OPEN_FOR_SHARING_FILE}
   */
  protected static void startActivityFor(@NonNull Activity activity, @NonNull RenriDex renriDex,
                                         int dest) {
    // These checks run despite @NonNull, which only annotates and enforces nothing at run time.
    if (activity == null) {
      throw new IllegalArgumentException("activity can't be null");
    }
    if (renriDex == null) {
      throw new IllegalArgumentException("renriDex can't be null");
    }
    // Same mode check as initData, done here so a bad mode fails in the caller rather than in the
    // new activity.
    if (dest != OPEN_FOR_SAVING && dest != OPEN_FOR_EDITING
            && dest != OPEN_FOR_SHARING_FILE && dest != OPEN_FOR_SHARING_LINK) {
      throw new IllegalArgumentException(
              "use startActivityForEditing() or " + "startActivityForSharingFile() or "
                      + "startActivityForSharingLink()");
    }
    Intent intent = new Intent(activity, MixActivity.class);
    intent.putExtra(KEY_RENVOZA_MIX_ID, renriDex.getDataId());
    intent.putExtra(KEY_OPEN_FOR, dest);
    // Started for a result with request code 0. The mix is passed by id and reloaded in initData.
    activity.startActivityForResult(intent, 0);
  }

  /**
   * Start MixActivity for edit mix.
   *
   * @param activity called from
   * @param renriDex target mix
   */
  public static void startActivityForEditing(@NonNull Activity activity,
                                             @NonNull RenriDex renriDex) {
    startActivityFor(activity, renriDex, OPEN_FOR_EDITING);
  }

  /**
   * Start MixActivity for save mix.
   *
   * @param activity called from
   * @param renriDex target mix
   */
  public static void startActivityForSaving(@NonNull Activity activity,
                                            @NonNull RenriDex renriDex) {
    startActivityFor(activity, renriDex, OPEN_FOR_SAVING);
  }

  /**
   * Start MixActivity for share file of mix.
   *
   * @param activity called from
   * @param renriDex target mix
   */
  public static void startActivityForSharingFile(@NonNull Activity activity,
                                                 @NonNull RenriDex renriDex) {
    startActivityFor(activity, renriDex, OPEN_FOR_SHARING_FILE);
  }

  /**
   * Start MixActivity for share link of mix.
   *
   * @param activity called from
   * @param renriDex target mix
   */
  public static void startActivityForSharingLink(@NonNull FragmentActivity activity,
                                                 @NonNull RenriDex renriDex) {
    // The network is checked before starting, and the FragmentActivity supplies the fragment
    // manager for the offline dialog.
    if (!CoreUtils.isNetworkAvailable(activity)) {
      DialogUtils.showSimpleDialog(activity, activity.getSupportFragmentManager());
    } else {
      startActivityFor(activity, renriDex, OPEN_FOR_SHARING_LINK);
    }
  }

  private void startTransitionPageEditionToShare() {
    mAnimatorSetPageEditionToShare.start();
  }

  private void startTransitionPageShareToEdition() {
    mAnimatorSetPageShareToEdition.start();
  }

  /**
   * Saves the new cover URI into the mix first, then reloads the view with the same rounded
   * transform used in initUI.
   */
  private void updateCoverSrc(Uri coverUri) {
    updateRenriDex(coverUri);
    BitmapTransformation myRoundedTransform = new RoundedTransform()
            .build()
            .setCornerRadius(getResources().getDimensionPixelSize(R.dimen.n))
            .setScaleType(ImageView.ScaleType.FIT_CENTER)
            .createTransformation();
    com.bumptech.glide.Glide
            .with(getApplicationContext())
            .load(coverUri)
            .transform(myRoundedTransform)
            .placeholder(R.drawable.w)
            .into(mCoverImageView);
  }

  /**
   * Stores the edited title, tags and cover into the mix, saves it and notifies the edition.
   * Server data of the mix is cleared when something changed.
   */
  private void updateRenriDex(Uri coverUri) {
    // Previous values are read before any setter runs, so changes can be detected. The cover is
    // read at size 0 × 0, as in the broadcast below.
    String prevName = mRenriDex.getTrackName();
    String prevTags = mRenriDex.getTags();
    String prevCoverUri = mRenriDex.getCover(0, 0);
    boolean hasModification = false;

    // These null checks let the method run when a field view is absent from the inflated layout.
    if (mMixTitleEditText != null) {
      String value;
      // An empty title is stored as string G3, so an empty field also counts as a change whenever
      // G3 differs from the previous name.
      if (mMixTitleEditText.getText().toString().isEmpty()) {
        value = getString(R.string.G3);
      } else {
        value = mMixTitleEditText.getText().toString();
      }
      mRenriDex.setName(value);
      hasModification |= !value.equals(prevName);
    }

    if (mMixTagsEditText != null) {
      String edittextTag = null;
      // Empty tags become null. The filtered value is stored, but the change test compares the
      // text as typed. Example: previous null with typed "rock" counts as a change, and so does
      // previous "rock" with an empty field.
      if (!mMixTagsEditText.getText().toString().isEmpty()) {
        edittextTag = mMixTagsEditText.getText().toString();
      }
      mRenriDex.setTags(checkRestrictionTags(edittextTag));
      hasModification |=
              edittextTag == null && prevTags != null || edittextTag != null && prevTags == null
                      || edittextTag != null && !edittextTag.equals(prevTags);
    }

    // The cover counts only when a new URI is passed; the share and back paths pass null and keep
    // the current cover.
    if (coverUri != null) {
      String cover = coverUri.toString();
      mRenriDex.setCoverUri(cover);
      hasModification |= !cover.equals(prevCoverUri);
    }

    // Any change clears the mix's server id and its share, mix and cover URLs.
    if (hasModification) {
      mRenriDex.setServerMixId(null);
      mRenriDex.setServerShareUrl(null);
      mRenriDex.setServerMixUrl(null);
      mRenriDex.setServerCoverUrl(null);
    }

    MultiSourceLibrary multiSourceLibrary = MultiSourceLibrary.getInstance();
    RenriDexSource renriDexSource = (RenriDexSource) multiSourceLibrary.getSource(1);
    // The mix is saved on every call, whether or not anything changed, and the edit broadcast
    // follows with id, name, artist, album and cover.
    renriDexSource.saveMix(mRenriDex);

    TrackEditionReceiver.sendTrackEdited(this, mRenriDex.getDataId(), mRenriDex.getTrackName(),
            mRenriDex.getTrackArtist(), mRenriDex.getTrackAlbum(), mRenriDex.getCover(0, 0));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A helper that returns true has taken the result, and the first true stops the chain; results
    // that no helper takes go to the superclass.
    if (mHelperCamera.onActivityResult(requestCode, resultCode, data)) {
      return;
    }
    if (mHelperGallery.onActivityResult(requestCode, resultCode, data)) {
      return;
    }
    if (mHelperTrackCover.onActivityResult(requestCode, resultCode, data)) {
      return;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // In edit modes, back from the share page only reverses the transition and stays open, while
    // back from the edit page saves and closes. Sharing modes close without saving.
    if (mOpenFor == OPEN_FOR_SAVING || mOpenFor == OPEN_FOR_EDITING) {
      if (mPage == PAGE_SHARE) {
        mPage = PAGE_EDITION;
        startTransitionPageShareToEdition();
      } else {
        updateRenriDex(null);
        Intent intent = new Intent();
        // Saving mode marks the result with EXTRA_OPEN_FOR_SAVING; editing mode shows a toast
        // instead.
        if (mOpenFor == OPEN_FOR_SAVING) {
          intent.putExtra(EXTRA_OPEN_FOR_SAVING, true);
        } else if (mOpenFor == OPEN_FOR_EDITING) {
          Toast.makeText(this, R.string.y2, Toast.LENGTH_SHORT).show();
        }
        setResult(RESULT_CODE_MIX, intent);
        super.onBackPressed();
      }
    } else {
      setResult(RESULT_CODE_MIX);
      super.onBackPressed();
    }
  }

  /**
   * Editing the selected cover
   *
   * @param uri Uri of a new cover
   */
  @Override
  public void onCoverSelected(Uri uri) {
    updateCoverSrc(uri);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The soft keyboard starts hidden, so the edit fields do not open it at launch.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    // set full screen
    mSystemUiHelper = new FullscreenController(this,
            3,
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, new FullscreenController.OnVisibilityChangeListener() {
      @Override
      public void onVisibilityChanged(boolean visible) {
        if (visible) {
          // hide the system UI again one second after it became visible
          mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              mSystemUiHelper.hide();
            }
          }, 1000);
        }
      }
    });

    // init
    initData();
    // initData must run first because mOpenFor picks the layout below. initHelpers must come
    // before initUI, because initUI's fillAppList uses mShareHelper.
    initHelpers();

    // set view
    if (mOpenFor == OPEN_FOR_SAVING || mOpenFor == OPEN_FOR_EDITING) {
      // Edit modes use layout w and sharing modes use layout x; initData has already rejected
      // every other mode, so one branch always runs.
      setContentView(R.layout.w);
    } else if (mOpenFor == OPEN_FOR_SHARING_LINK || mOpenFor == OPEN_FOR_SHARING_FILE) {
      setContentView(R.layout.x);
    }

    // find views (or alias)
    mBackImageButton = (ImageButton) findViewById(R.id.h1);
    mDeleteImageButton = (ImageButton) findViewById(R.id.v1);
    mToolbarTitleTextView = (TextView) findViewById(R.id.W6);
    mCoverImageView = (ImageView) findViewById(R.id.j3);
    mMixCoverMoreIcon = (ImageView) findViewById(R.id.k3);
    mContainerMixCover = (FrameLayout) findViewById(R.id.s1);
    mShareLinkButton = (Button) findViewById(R.id.J6);
    mShareFileButton = (Button) findViewById(R.id.I6);
    mToolbarLayout = findViewById(R.id.V6);
    mMixTitleEditText = (EditText) findViewById(R.id.n3);
    mMixTitleTextView = (TextView) findViewById(R.id.o3);
    mMixArtistNameEditText = (EditText) findViewById(R.id.h3);
    mMixArtistNameTextView = (TextView) findViewById(R.id.i3);
    mSeparatorTextView = (TextView) findViewById(R.id.l3);
    mMixTagsEditText = (EditText) findViewById(R.id.m3);
    mListViewApps = (ListView) findViewById(R.id.t2);
    mBackground = findViewById(R.id.i1);

    // init further
    initUI();
    // Listeners are bound for the first page. Animators are built last, after every view is found,
    // since each one targets a view.
    initListeners(mPage);
    initAnimations();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaches the share helper attached in initHelpers.
    mShareHelper.detach(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The system UI is hidden each time the activity returns to the foreground.
    mSystemUiHelper.hide();
  }

  @Keep
  protected void setCoverScale(float scaleValue) {
    mCoverImageView.setScaleX(scaleValue);
    mCoverImageView.setScaleY(scaleValue);
    mMixCoverMoreIcon.setScaleX(scaleValue);
    mMixCoverMoreIcon.setScaleY(scaleValue);
  }

  /**
   * Setter for the customAlpha property, kept for the same reason; it fades the delete button and
   * the cover icon together.
   */
  @Keep
  @SuppressWarnings("unused")
  protected void setCustomAlpha(float value) {
    mDeleteImageButton.setAlpha(value);
    mMixCoverMoreIcon.setAlpha(value);
  }
}
