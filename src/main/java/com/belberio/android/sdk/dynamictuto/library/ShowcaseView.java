/*
 * Overlays an activity with a tutorial step. The step highlights a target, either a
 * TouchTargetTracker view or a RectF, with pulsing circles, optional arrows and a floating panel
 * holding a number, a text and close controls. ShowcaseBuilder configures an instance, and
 * showWithKey adds it to the decor view and inflates the panel unless a SharedPreferences flag
 * says it was already played. The first global layout binds the panel's child views and sets
 * pendingStart; onLayout then computes the panel bounds and posts the scale-in animation. Each
 * later step goes through showViewTarget or showRectTarget, which reset per-step state and play
 * the hide animation. ShowcaseAnimationListener swaps in the pending target when the hide ends,
 * and the static dismissed flag, shared by every instance, decides whether that hide removes the
 * view instead.
 */
package com.belberio.android.sdk.dynamictuto.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A view which allows you to showcase areas of your app with an explanation.
 */
public class ShowcaseView extends RelativeLayout implements View.OnClickListener {

    /**
     * Horizontal codes 0 to 2 belong in horizontalPosition and vertical codes 3 to 5 in
     * verticalPosition; computeLayout throws IllegalStateException for any other value.
     */
    private final static int POSITION_LEFT = 0;

    private final static int POSITION_CENTER = 1;

    private final static int POSITION_RIGHT = 2;

    private final static int POSITION_BOTTOM = 3;

    private final static int POSITION_MIDDLE = 4;

    private final static int POSITION_TOP = 5;

    /* Colors */
    private final static int CENTER_POINT_COLOR = Color.parseColor("#7C7C7E");
    /**
     * onDraw fills the whole view with this before the circles when drawBackgroundCompat is true.
     */
    private final static int BACKGROUND_COLOR = Color.parseColor("#80000000");
    /**
     * Default circle colours; resetState restores them at the start of every step, replacing
     * anything set through setColorBigCircle or setColorSmallCircle.
     */
    private final static int SMALL_CIRCLE_COLOR = Color.parseColor("#aaaaaa");
    private final static int BIG_CIRCLE_COLOR = Color.parseColor("#dddddd");

    /* Drawable */
    private ArrowIndicator arrowIndicator;
    /**
     * Fills the optional dot at the target centre, drawn only when drawPoint is set.
     */
    private Paint pointPaint;
    private Paint bigCirclePaint;
    private Paint smallCirclePaint;
    private Paint backgroundPaint;

    /* Others */
    private int delayOpenAnimation;

    /**
     * Children of contentView, looked up in ShowcaseLayoutListener; they stay null until the first
     * global layout finds a view target.
     */
    private RelativeLayout titleLayout;
    private Button button;
    /**
     * Static, so shared across all instances: attachTo clears dismissed and dismiss sets it, and
     * the hide animation's end removes the view instead of advancing when it is set.
     */
    private static boolean dismissed;
    private static boolean completed;
    private boolean closeOnViewClick;
    /**
     * Panel bounds in this view's coordinates, written by computeLayout and used by onLayout to
     * place contentView when there is no second target.
     */
    private float left = 0;
    private float top = 0;
    private float right = 0;
    private float bottom = 0;
    /**
     * Measured size from the last onLayout; the edge clamping in getHorizontalOffset and
     * getVerticalOffset reads it.
     */
    private int layoutWidth;
    private int layoutHeight;
    private ImageView imgClose;

    /* Animation */
    private ObjectAnimator expandAnimator;
    /**
     * Both animate the "sizeCircle" property, so ObjectAnimator calls setSizeCircle; their real
     * ranges come from updateCircleAnimations.
     */
    private ObjectAnimator shrinkAnimator;
    private AnimatorSet animatorSet;
    /**
     * Rebuilt by every computeLayout so their pivot follows the arrow, and null until the first
     * one; the animation listener identifies them by reference against these fields.
     */
    private ScaleAnimation showAnimation;
    private ScaleAnimation hideAnimation;
    private ShowcaseAnimationListener animationListener;

    /* Position */
    private int verticalPosition;
    private int horizontalPosition;
    private boolean insideView;
    private boolean tablet;
    /**
     * minCircleSize and maxCircleSize are added to circleRadius to bound the inner pulse, while
     * minCircleRadius and maxCircleRadius clamp circleRadius itself when insideView is set.
     */
    private float minCircleSize;
    private float maxCircleSize;

    private float minCircleRadius;
    private float maxCircleRadius;

    /**
     * arrowMargin is the gap between target and panel; the two arrow radii are added to
     * circleRadius and doubled before being passed to Arrows.draw.
     */
    private float arrowMargin;
    private float arrowInnerRadius;
    private float arrowOuterRadius;

    /**
     * True until the first show animation starts; while true, showViewTarget installs its target
     * directly instead of playing the hide animation first.
     */
    private boolean firstTime;
    private boolean hideCloseButton;
    private boolean manualDismiss;
    /**
     * Target installed when the current hide animation ends.
     */
    private TouchTargetTracker pendingTarget;
    /**
     * resetState clears the flag, and the hide end drops secondTarget when the flag is false, so a
     * second target survives only if set again after the step's show call.
     */
    private boolean hasSecondTarget;
    private TouchTargetTracker secondTarget;
    private boolean drawPoint;
    private boolean drawBackgroundCompat;
    private boolean autoIncrement;
    private OnTouchTargetAreaListener touchTargetListener;

    /**
     * isRectTarget describes the current step; pendingIsRect and pendingRect hold the next step's
     * choice until the hide animation ends.
     */
    private boolean isRectTarget;
    private RectF rectTarget;
    private RectF pendingRect;
    private boolean pendingIsRect;
    private int targetId;

    /**
     * Preference key used when no custom key is set.
     */
    private static final String DEFAULT_PREFKEY = "pref_key_already_played";
    /**
     * Minimum distance the panel keeps from this view's edges.
     */
    private float margin;
    private FrameLayout contentView;
    /**
     * Set when the panel must be positioned and shown; onLayout consumes it.
     */
    private boolean pendingStart;
    private boolean visible;
    private boolean showButton;
    private boolean hideArrow;
    private boolean touchNotBlocked;
    private boolean drawCircles;
    private boolean shouldSavePref;
    // delay in ms before auto advancing the showcase, 0 to disable
    private int timer;
    // number refer to show case step
    private int number;
    private TextView numberView;
    private TextView textView;
    /**
     * circleSize is the inner pulsing radius written by the animator; circleRadius is the fixed
     * outer radius.
     */
    private float circleSize;
    private float circleRadius;
    /**
     * Gates every drawing step in onDraw; set when a show animation starts and cleared by
     * resetState.
     */
    private boolean showCircle;
    private String text;
    /**
     * When true, computeLayout places the panel against the target's parent bounds instead of the
     * target's own.
     */
    private boolean targetInParent;
    /**
     * Counter for autoIncrement; each show call pre-increments it into number.
     */
    private int numberCounter;
    private OnCloseTutoListener closeTutoListener;
    private String customPrefKey;
    private TouchTargetTracker target;
    /**
     * Cleared by resetState at each step, so arrows have to be added after the step's show call.
     */
    private List<Arrows> arrows = new ArrayList<>();
    /**
     * Posted when a show animation starts with a non-zero timer, and removed again by resetState.
     */
    private Runnable autoAdvanceRunnable = new Runnable() {
        @Override
        public void run() {
            // In manual mode the step only hides; the hide end then informs closeTutoListener
            // without showing anything.
            if (manualDismiss) {
                contentView.startAnimation(hideAnimation);
            } else {
                // Simulate a tap on the center of the target
                MotionEvent down = createTouchEvent(MotionEvent.ACTION_DOWN);
                MotionEvent up = createTouchEvent(MotionEvent.ACTION_UP);
                getRootView().dispatchTouchEvent(down);
                getRootView().dispatchTouchEvent(up);
            }
        }
    };

    public ShowcaseView(Context context) {
        super(context);
        init();
    }

    /**
     * Clears the static dismissed flag so a flag left by an earlier showcase does not remove this
     * one on its first hide; contentView exists only after this call.
     */
    private static void attachTo(ShowcaseView showcaseView, Activity activity) {
        dismissed = false;

        final ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
        decorViewGroup.addView(showcaseView);

        showcaseView.inflateContentView();
    }

    /**
     * Passing savePrefEnabled false always yields false, so the showcase is attached regardless of
     * the stored flag.
     */
    public static boolean isAlreadyPlayed(Context context, boolean savePrefEnabled) {
        return isPlayedWithKey(context, savePrefEnabled, DEFAULT_PREFKEY);
    }

    public static boolean isPlayedWithKey(Context context, boolean savePrefEnabled, String prefKey) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Example: a stored true with savePrefEnabled false returns false; an absent key returns
        // false.
        return sharedPreferences.getBoolean(prefKey, false) && savePrefEnabled;
    }

    /**
     * Only the default key is cleared; flags stored under custom keys stay set.
     */
    public static void resetAlreadyPlayed(Context context) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(DEFAULT_PREFKEY, false);
        editor.apply();
    }

    public static void markAlreadyPlayed(Context context) {
        markPlayedWithKey(context, DEFAULT_PREFKEY);
    }

    /**
     * apply() writes asynchronously, so a read straight afterwards through the same
     * SharedPreferences instance already sees the new value.
     */
    public static void markPlayedWithKey(Context context, String prefKey) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(prefKey, true);
        editor.apply();
    }

    /**
     * Sets the arrow's left margin inside a panel of the given width. LEFT puts it near the
     * panel's right edge, RIGHT at margin from the left, and CENTER centres it, shifted by half
     * the close image's width when that image is shown. Example for CENTER with width 300, clip
     * 40, thickness 8 and no close image: (300 - 40) / 2 - 8 = 122.
     */
    private void layoutArrowHorizontal(FrameLayout.LayoutParams params, int horizontalPosition, int width, int clipSize, int margin, int arrowThickness, boolean showImgClose) {
        if (horizontalPosition == POSITION_LEFT) { // Left
            params.leftMargin = width - margin;
        } else if (horizontalPosition == POSITION_CENTER) { // Center
            Resources resources = getResources();
            int imgWidth = showImgClose ? resources.getDimensionPixelOffset(R.dimen.close_width)
                    + resources.getDimensionPixelOffset(R.dimen.padding_close) : 0;
            params.leftMargin = (width - clipSize + imgWidth) / 2 - arrowThickness;
        } else if (horizontalPosition == POSITION_RIGHT) { // Right
            params.leftMargin = margin;
        }
    }

    /**
     * Called only when showButton is set, after the panel views are bound.
     */
    private void applyTextPadding() {
        Resources resources = getResources();
        int padding = resources.getDimensionPixelOffset(R.dimen.padding_text);
        titleLayout.setPadding(0, padding, 0, 0);
        numberView.setPadding(padding, 0, 0, 0);
        textView.setPadding(0, 0, padding, padding);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        params.width = resources.getDimensionPixelOffset(R.dimen.button_width);
    }

    /**
     * Takes the target's left, top, width and height, then derives the panel rectangle from the
     * positions. It pushes the rectangle back inside the margins, lays out the close image and the
     * arrow, and rebuilds the show and hide animations around the arrow. It needs contentView and
     * the title views to be measured already.
     */
    private void computeLayout(float left, float top, float width, float height) {

        Resources resources = getResources();

        int clipMargin = resources.getDimensionPixelOffset(R.dimen.margin);
        int halfThickness = resources.getDimensionPixelOffset(R.dimen.thickness) / 2;
        float halfClipSize = resources.getDimensionPixelOffset(R.dimen.clip) / 2;

        // halfThickness * 4 adds one full thickness on each side of the title width.
        int textViewWidth = this.titleLayout.getMeasuredWidth() + halfThickness * 4;
        int widthClose = resources.getDimensionPixelOffset(R.dimen.close_width)
                + resources.getDimensionPixelOffset(R.dimen.padding_close);
        boolean showImgClose = imgClose.getVisibility() == View.VISIBLE;

        if(showImgClose) {
            textViewWidth += widthClose;
        }

        // number == -1 is the no-number marker, so the number view's width and its padding are
        // removed.
        if(number == -1) // if no number
            textViewWidth -= numberView.getMeasuredWidth() + resources.getDimensionPixelOffset(R.dimen.padding_number);

        int contentViewHeight = contentView.getMeasuredHeight();

        /**
         * CURRENT POSITION:
         * PLEFT = 0;
         * PCENTER = 1;
         * PRIGHT = 2;
         * PBOTTOM = 3;
         * PMIDDLE = 4;
         * PTOP = 5;
         */

        switch (horizontalPosition){
            // Panel sits left of the target: in MIDDLE its right edge stops arrowMargin short of
            // the target; otherwise the right edge is set relative to the target's centre so the
            // arrow lands over it.
            case POSITION_LEFT:
                if (verticalPosition == POSITION_MIDDLE)
                    this.right = left - arrowMargin;
                else
                    this.right = left + width / 2.0f + clipMargin - halfClipSize;

                this.left = this.right - textViewWidth;

                break;
            case POSITION_CENTER:
                // Example: target left 100, width 200, textViewWidth 300, halfClipSize 20 gives
                // left = 100 + (200 - 300) / 2 + 20 = 70 and right = 370.
                this.left = left + (width - textViewWidth) / 2.0f + halfClipSize;

                if(showImgClose)
                    this.left -= (widthClose / 2);

                this.right = this.left + textViewWidth;
                break;
            case POSITION_RIGHT:
                if (verticalPosition == POSITION_MIDDLE)
                    this.left = left + width + arrowMargin;
                else
                    this.left = left + (width) / 2.0f - clipMargin - halfClipSize;

                this.right = this.left + textViewWidth;

                break;
            default:
                throw new IllegalStateException("Horizontal position unknown");
        }

        // compute vertical parameter (top, bottom, arrow)
        float basePivotY;
        float pivotY;

        switch (verticalPosition) {
            // BOTTOM places the panel above the target with the arrow under it, so the scale pivot
            // is the panel's bottom edge (1).
            case POSITION_BOTTOM: // Bottom, center aligned
                this.bottom = top - arrowMargin;
                this.top = this.bottom - contentViewHeight;
                basePivotY = 1;
                break;
            case POSITION_MIDDLE:
                this.top = top + ((height - contentViewHeight) / 2.0f);
                this.bottom = this.top + (contentViewHeight);
                basePivotY = 0.5f;
                break;
            // TOP places the panel below the target, so the scale grows from its top edge (0).
            case POSITION_TOP: // Top
                this.top = top + height + arrowMargin;
                this.bottom = this.top + contentViewHeight;
                basePivotY = 0.f;
                break;
            default:
                throw new IllegalStateException("Vertical position unknown");
        }

        // Shifting every edge by the offsets keeps the panel's size and moves it inside the
        // margins.
        float offsetX = getHorizontalOffset();
        float offsetY = getVerticalOffset();

        this.left += offsetX;
        this.right += offsetX;
        this.top += offsetY;
        this.bottom += offsetY;

        // Example: contentViewHeight 200, basePivotY 1 and offsetY 20 give pivotY 0.9, because the
        // panel moved down 20 while the arrow stays aimed at the target.
        pivotY = basePivotY - (offsetY / contentViewHeight);

        if (imgClose != null)
            setImgClosePosition(horizontalPosition);

        if (arrowIndicator != null)
            layoutArrow((int) (this.right - this.left), horizontalPosition, verticalPosition, offsetX, offsetY, showImgClose);

        // The arrow margin is read after layoutArrow has set it, so the pivot uses this pass's
        // arrow position.
        float arrowCenterX = getArrowLeftMargin() + halfThickness;

        // Example: arrow left margin 122 with halfThickness 4 over textViewWidth 300 gives pivotX
        // 0.42 of the panel width.
        float pivotX = arrowCenterX / textViewWidth;
        // Both animations scale around the arrow point, so the panel appears to grow out of and
        // shrink into the arrow.
        hideAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);

        hideAnimation.setDuration(300);
        hideAnimation.setAnimationListener(animationListener);

        this.showAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        this.showAnimation.setDuration(300);
        this.showAnimation.setAnimationListener(animationListener);
    }

    /**
     * Removing a child and adding it back makes it the last child of container_tip. For RIGHT the
     * close image goes after the title with a left margin; otherwise the title moves last, leaving
     * the image first with a right margin.
     */
    private void setImgClosePosition(int horizontalPosition) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.container_tip);

        Resources resources = getResources();

        LinearLayout.LayoutParams paramsClose = (LinearLayout.LayoutParams) imgClose.getLayoutParams();

        if(horizontalPosition == POSITION_RIGHT) {
            paramsClose.leftMargin = resources.getDimensionPixelOffset(R.dimen.close_margin);
            paramsClose.rightMargin = 0;

            linearLayout.removeView(imgClose);

            linearLayout.addView(imgClose);
        } else {
            paramsClose.leftMargin = 0;
            paramsClose.rightMargin = resources.getDimensionPixelOffset(R.dimen.close_margin);

            linearLayout.removeView(titleLayout);

            linearLayout.addView(titleLayout);
        }

        imgClose.setLayoutParams(paramsClose);
    }

    /**
     * Sizes and places the arrow inside contentView, a FrameLayout. Horizontal strips sit below
     * the title for BOTTOM and at the top for TOP; a vertical strip is centred vertically for
     * MIDDLE. The orientation codes are passed to ArrowIndicator as they stand.
     */
    private void layoutArrow(int width, int horizontalPosition, int verticalPosition, float offsetX,
                             float offsetY, boolean showImgClose) {
        Resources res = getResources();
        int clipSize = res.getDimensionPixelOffset(R.dimen.clip);
        int thickness = res.getDimensionPixelOffset(R.dimen.thickness);
        int margin = res.getDimensionPixelOffset(R.dimen.margin);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) arrowIndicator.getLayoutParams();

        // Vertical layout
        if (verticalPosition == POSITION_BOTTOM) { // Bottom, center aligned
            arrowIndicator.setOrientation(3);
            // One thickness below the title, so the arrow hangs under the text block.
            params.topMargin = titleLayout.getMeasuredHeight() + thickness;
            params.width = clipSize;
            params.height = thickness;
            layoutArrowHorizontal(params, horizontalPosition, width, clipSize, margin, thickness,
                    showImgClose);
        } else if (verticalPosition == POSITION_MIDDLE) { // Level on some
            // view
            params.topMargin = (contentView.getMeasuredHeight() - clipSize) / 2;
            params.width = thickness;
            params.height = clipSize;
            if (horizontalPosition == POSITION_LEFT) // Left
            {
                // MIDDLE with LEFT means the panel is left of the target, so the strip sits on its
                // right edge.
                params.leftMargin = width - thickness;
                arrowIndicator.setOrientation(LinearLayout.VERTICAL);
            } else if (horizontalPosition == POSITION_CENTER) // Center
            {
                params.leftMargin = (width - clipSize) / 2 - thickness;
            } else if (horizontalPosition == POSITION_RIGHT) // Right
            {
                params.leftMargin = 0;
                arrowIndicator.setOrientation(LinearLayout.HORIZONTAL);
            }
        } else if (verticalPosition == POSITION_TOP) { // Top
            arrowIndicator.setOrientation(2);
            params.topMargin = 0;
            params.width = clipSize;
            params.height = thickness;
            layoutArrowHorizontal(params, horizontalPosition, width, clipSize, margin, thickness,
                    showImgClose);
        }

        // requestLayout only schedules a pass, so the margin changes below still apply in that
        // pass.
        arrowIndicator.requestLayout();

        // The panel was moved by the offsets, so the arrow moves the opposite way to keep pointing
        // at the target; a panel pushed right by 30 shifts the arrow left by 30.
        params.leftMargin -= offsetX;
        params.topMargin -= offsetY;
    }

    public void setManualDismiss(boolean manualDismiss) {
        this.manualDismiss = manualDismiss;
    }

    /**
     * Reads the view target when isRectTarget is false, so target must be set in that case.
     */
    public void computeRadius() {
        if (isRectTarget)
            circleRadius = calculateCircleRadius(rectTarget.width(), rectTarget.height());
        else
            circleRadius = calculateCircleRadius(target.width, target.height);

        startCircleAnimation(circleRadius);
    }

    public void startCircleAnimation(float radius) {
        updateCircleAnimations(radius);
        animatorSet.start();
    }

    /**
     * Saves the played flag whether or not the removal is animated. The animated path needs
     * hideAnimation, which exists only after the first layout; otherwise the view is removed at
     * once.
     */
    public void dismiss(boolean animate) {
        dismissed = true;
        completed = false;
        if (animate && hideAnimation != null && contentView != null) {
            contentView.startAnimation(hideAnimation);
        } else {
            removeShowcase();
        }
        if (shouldSavePref) {
            markPlayedWithKey(getContext(), customPrefKey == null ? DEFAULT_PREFKEY : customPrefKey);
        }
    }

    /**
     * With insideView the radius is half the smaller side minus circle_padding, capped at
     * maxCircleRadius and then raised to at least minCircleRadius, so the minimum wins if the two
     * conflict. Example: 120×80 with padding 8 gives 32, which stays 32 between 20 and 60. Without
     * insideView it is half the width.
     */
    private float calculateCircleRadius(float width, float height) {
        if (insideView) {
            float maxSize = Math.min(width, height) / 2 - getResources().getDimensionPixelOffset(R.dimen.circle_padding);
            return Math.max(Math.min(maxCircleRadius, maxSize), minCircleRadius);
        } else {
            return width / 2;
        }
    }

    /**
     * Example: radius 32, minCircleSize 4 and maxCircleSize 16 make the inner circle grow from 36
     * to 48 and shrink back to 36.
     */
    private void updateCircleAnimations(float radius) {
        final float minSize = this.minCircleSize + radius;
        final float maxSize = radius + this.maxCircleSize;

        expandAnimator.setFloatValues(minSize, maxSize);
        shrinkAnimator.setFloatValues(maxSize, minSize);
    }

    /**
     * Chooses which bounds computeLayout receives: the target's parent, the rect target or the
     * view target.
     */
    private void updateTargetBounds() {
        if (targetInParent) {
            ViewGroup parentView = (ViewGroup) target.getView().getParent();

            int[] position = new int[2];
            parentView.getLocationInWindow(position);
            int parentWidth = parentView.getMeasuredWidth();
            int parentHeight = parentView.getMeasuredHeight();
            computeLayout(position[0], position[1], parentWidth, parentHeight);
        } else {
            if (isRectTarget)
                computeLayout(rectTarget.left, rectTarget.top, rectTarget.width(), rectTarget.height());
            else
                computeLayout(target.left, target.top, target.width, target.height);
        }
    }

    /**
     * The left edge is checked first, so a panel wider than the space between the margins keeps
     * only its left margin. Example: margin 16 and left 5 give +11.
     */
    private float getHorizontalOffset() {
        float result = 0.0f;

        if (left < margin) {
            result = margin - left;
        } else if (right > layoutWidth - margin) {
            result = -(right - layoutWidth + margin);
        }

        return result;
    }

    /**
     * Same rule vertically, with the top edge taking precedence over the bottom.
     */
    private float getVerticalOffset() {
        float result = 0.0f;

        if (top < margin) {
            result = margin - top;
        } else if (bottom > layoutHeight - margin) {
            result = -(bottom - layoutHeight + margin);
        }

        return result;
    }

    /**
     * Coordinates come from the rect target when the current step targets a rect, else from the
     * view target's centre.
     * Down time and event time are 50 ms apart.
     */
    private MotionEvent createTouchEvent(int action) {
        float x, y;
        if (isRectTarget && rectTarget != null) {
            x = rectTarget.centerX();
            y = rectTarget.centerY();
        } else {
            x = target.centerX;
            y = target.centerY;
        }
        long time = System.currentTimeMillis();
        return MotionEvent.obtain(time, time + 50, action, x, y, 0);
    }

    private float getArrowLeftMargin() {
        return ((FrameLayout.LayoutParams) arrowIndicator.getLayoutParams()).leftMargin;
    }

    /**
     * ViewGroups skip onDraw unless willNotDraw is cleared, and onDraw paints the circles and
     * arrows.
     */
    private void init() {
        setWillNotDraw(false);

        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        // One-shot: the listener removes itself on its first call.
        viewTreeObserver.addOnGlobalLayoutListener(new ShowcaseLayoutListener());

        Resources resources = getResources();

        // Get metrics for drawing shapes
        tablet = resources.getBoolean(R.bool.tablet);
        margin = resources.getDimensionPixelSize(R.dimen.showcase_margin);
        arrowMargin = resources.getDimensionPixelOffset(R.dimen.arrow_margin);
        arrowInnerRadius = resources.getDimensionPixelOffset(R.dimen.arrow_inner_radius);
        arrowOuterRadius = resources.getDimensionPixelOffset(R.dimen.arrow_outer_radius);
        minCircleRadius = resources.getDimensionPixelSize(R.dimen.min_circle_radius);
        maxCircleRadius = resources.getDimensionPixelSize(R.dimen.max_circle_radius);
        minCircleSize = resources.getDimensionPixelOffset(R.dimen.min_circle_size);
        maxCircleSize = resources.getDimensionPixelOffset(R.dimen.max_circle_size);
        int strokeWidth = resources.getDimensionPixelOffset(R.dimen.stroke_width);

        // Initialise drawing objects
        bigCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bigCirclePaint.setColor(BIG_CIRCLE_COLOR);
        bigCirclePaint.setStrokeWidth(strokeWidth);
        bigCirclePaint.setStyle(Paint.Style.STROKE);

        smallCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallCirclePaint.setColor(SMALL_CIRCLE_COLOR);
        smallCirclePaint.setStrokeWidth(strokeWidth);
        smallCirclePaint.setStyle(Paint.Style.STROKE);

        // The 0, 0 range is a placeholder until updateCircleAnimations sets real values.
        expandAnimator = ObjectAnimator.ofFloat(this, "sizeCircle", 0, 0);
        expandAnimator.setInterpolator(new DecelerateInterpolator());

        shrinkAnimator = ObjectAnimator.ofFloat(this, "sizeCircle", 0, 0);
        shrinkAnimator.setInterpolator(new AccelerateInterpolator());

        animatorSet = new AnimatorSet();
        // Expand then shrink; the duration set on the AnimatorSet applies to each child, giving
        // 400 ms per half. LoopAnimatorListener restarts the set whenever it ends.
        animatorSet.playSequentially(expandAnimator, shrinkAnimator);
        animatorSet.setDuration(400);
        animatorSet.addListener(new LoopAnimatorListener());

        animationListener = new ShowcaseAnimationListener();

        /* Drawable */
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(CENTER_POINT_COLOR);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(BACKGROUND_COLOR);

        /* default values */
        this.insideView = true;
        this.drawCircles = false;
        this.numberCounter = 0;
        this.firstTime = true;
        this.shouldSavePref = true;
    }

    /**
     * A touch counts as outside only when it misses the main target and, if there is one, the
     * second target; target must be non-null.
     */
    private boolean isTouchOutside(float x, float y) {
        return !target.containsPoint(x, y) && (secondTarget == null || !secondTarget.containsPoint(x, y));
    }

    public boolean isContentVisible() {
        return visible;
    }

    /**
     * Arrows are cleared by each step's resetState, so call this after that step's show call.
     */
    public void addArrow(int gravity, int direction) {
        this.arrows.add(new Arrows(getContext(), gravity, direction));
    }

    public void inflateContentView() {
        // With no parent given, the root's layout attributes are dropped and addView assigns
        // default parameters; onLayout positions contentView explicitly anyway.
        contentView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_content, null);
        addView(contentView);
    }

    public void setHideArrow(boolean hideArrow) {
        this.hideArrow = hideArrow;
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    public boolean isSavePrefEnabled() {
        return shouldSavePref;
    }

    /**
     * The bottom button and the close image both route here; the listener is told stepChanged as
     * the opposite of manualDismiss.
     */
    @Override
    public void onClick(View v) {
        if (closeTutoListener != null)
            closeTutoListener.onCloseTuto(ShowcaseView.this, !manualDismiss);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing custom is drawn until a show animation has started.
        if (showCircle) {
            final float x;
            if (isRectTarget)
                x = rectTarget.centerX();
            else
                x = target.centerX;

            float y;
            if (isRectTarget)
                y = rectTarget.centerY();
            else
                y = target.centerY;

            // Draw Background
            if (drawBackgroundCompat) {
                canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), backgroundPaint);
            }
            // Circles appear only while the pulse runs, and both targets share the same radii.
            if (animatorSet.isRunning() && drawCircles) {
                // Draw outer circle
                canvas.drawCircle(x, y, circleRadius, bigCirclePaint);
                // Draw inner circle
                canvas.drawCircle(x, y, circleSize, smallCirclePaint);
                if (secondTarget != null) {
                    // Draw outer circle
                    canvas.drawCircle(secondTarget.centerX, secondTarget.centerY, circleRadius, bigCirclePaint);
                    // Draw inner circle
                    canvas.drawCircle(secondTarget.centerX, secondTarget.centerY, circleSize, smallCirclePaint);
                }

                if (drawPoint) {
                    canvas.drawCircle(x, y, circleRadius / 2, pointPaint);
                }
            }

            // Draw arrows
            for (Arrows arrow : arrows) {
                // Each arrow gets an inner and an outer diameter: circleRadius plus the matching
                // arrow radius, doubled.
                arrow.draw(canvas, x, y, (arrowInnerRadius + circleRadius) * 2, (circleRadius + arrowOuterRadius) * 2);
            }
        }
        // Children, including the panel, are drawn after this in dispatchDraw, so they appear over
        // the circles.
        super.onDraw(canvas);
    }

    /**
     * With a second target the panel ignores the computed bounds and is centred horizontally;
     * vertically it is centred on phones and placed at a fixed dimension on tablets. A pending
     * start computes fresh bounds here and posts showRunnable after delayOpenAnimation ms.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutWidth = getMeasuredWidth();
        layoutHeight = getMeasuredHeight();

        if (contentView != null) {
            if(secondTarget == null) {
                contentView.layout((int) left, (int) top, (int) right, (int) bottom);
            } else {
                int width = contentView.getMeasuredWidth() / 2;
                int height = contentView.getMeasuredHeight() / 2;

                int left = layoutWidth / 2;
                int top;

                if (tablet) {
                    top = getResources().getDimensionPixelOffset(R.dimen.position_middle_bottom);
                } else {
                    top = layoutHeight / 2;
                }

                contentView.layout(left - width, top - height, left + width, top + height);
            }
        }

        if (pendingStart) {
            pendingStart = false;
            updateTargetBounds();
            postDelayed(showRunnable, delayOpenAnimation);
        }
    }

    /**
     * contentView is measured with this view's specs so computeLayout can read its measured width
     * and height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentView != null)
            measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Touches on a rect target are reported to the touch target listener and
     * passed through. Otherwise the touch is consumed when it falls outside the
     * targets, when the close button is shown or while the content is hidden.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        if (closeOnViewClick) {
            dismiss(true);
        }
        if (isRectTarget && rectTarget.contains(event.getX(), event.getY())) {
            this.touchTargetListener.onTouchTargetArea(targetId);
            isRectTarget = false;
            return false;
        }

        if (touchNotBlocked)
            return false;

        // Example: a touch inside the target while the panel is visible and no button is shown
        // returns false, so the target underneath gets it.
        return isTouchOutside(event.getX(), event.getY()) || showButton || !visible;
    }

    /**
     * Remove this view from the activity's decor view.
     */
    public void removeShowcase() {
        // Listeners are dropped first so LoopAnimatorListener cannot restart the pulse once the
        // view is detached. The arrows' fade loops end too.
        animatorSet.removeAllListeners();
        for (Arrows arrow : arrows) {
            arrow.stop();
        }

        // Animations are stopped before this check, so a non-activity context still leaves them
        // stopped when the exception is thrown.
        Context context = getContext();
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("Context must be an activity");
        }

        final ViewGroup decorViewGroup = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        decorViewGroup.removeView(ShowcaseView.this);
    }

    /**
     * Set manual number of showCase step, automatically increment for each new
     * showCaseView
     *
     * @param autoIncrement true to enable auto increment, false by default
     */
    public void setAutoIncrement(boolean autoIncrement) {
        // Each later show call pre-increments numberCounter, so the first showViewTarget or
        // showRectTarget after this sets number to 2.
        this.autoIncrement = autoIncrement;
        this.number = 1;
        this.numberCounter = 1;
    }

    /**
     * If true, click for close showCase view
     *
     * @param closeOnViewClick true if click on showcase is enabled, false if
     *                         disabled
     */
    public void setCloseTutoClickOnView(boolean closeOnViewClick) {
        this.closeOnViewClick = closeOnViewClick;
    }

    /**
     * Set callback for click on close button
     *
     * @param listener
     */
    public void setCloseTutoListener(OnCloseTutoListener listener) {
        this.closeTutoListener = listener;
    }

    /**
     * Set external color at initialization
     *
     * @param color Color that you want for the Showcase
     */
    public void setColorBigCircle(int color) {
        bigCirclePaint.setColor(color);
    }

    /**
     * Set external color at initialization
     *
     * @param color Color that you want for the Showcase
     */
    public void setColorSmallCircle(int color) {
        smallCirclePaint.setColor(color);
    }

    /**
     * Set custom key for save preference
     *
     * @param customPrefKey key for save preference
     */
    public void setCustomPrefKey(String customPrefKey) {
        this.customPrefKey = customPrefKey;
    }

    /**
     * Set delay to open the showcase view
     *
     * @param delay delay in milliseconds
     */
    public void setDelayOpenAnimation(int delay) {
        this.delayOpenAnimation = delay;
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackgroundCompat = drawBackground;
    }

    public void setDrawPoint(boolean drawPoint) {
        this.drawPoint = drawPoint;
    }

    public void setHideCloseButton(boolean hideCloseButton) {
        this.hideCloseButton = hideCloseButton;
    }

    public void setInsideView(boolean insideView) {
        this.insideView = insideView;
    }

    public void setNoNumber(boolean noNumber) {
        // Passing false leaves number unchanged; it does not undo an earlier true.
        if (noNumber) {
            this.number = -1;
        }
    }

    /**
     * Set the step number shown for this showcase view
     *
     * @param number
     */
    public void setNumber(int number) {
        this.number = number;
    }

    public void setOnTouchTargetArea(OnTouchTargetAreaListener touchTargetListener) {
        this.touchTargetListener = touchTargetListener;
    }

    /**
     * Must be called after the step's show call, since resetState clears hasSecondTarget and the
     * hide end then drops secondTarget.
     */
    public void setSecondViewTarget(TouchTargetTracker secondTarget) {
        this.secondTarget = secondTarget;
        this.hasSecondTarget = true;
    }

    /**
     * Set the size of the animated inner circle
     *
     * @param circleSize
     */
    public void setSizeCircle(float circleSize) {
        // Called by the pulse animators through the "sizeCircle" property; invalidate redraws with
        // the new inner radius.
        this.circleSize = circleSize;
        this.invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        smallCirclePaint.setStrokeWidth(strokeWidth);
        bigCirclePaint.setStrokeWidth(strokeWidth);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public void setTouchNotBlocked(boolean touchNotBlocked) {
        this.touchNotBlocked = touchNotBlocked;
    }

    /**
     * Set vertical and horizontal position enter the showcase view in current
     * view
     *
     * @param horizontalPosition Must use integer value and set by ShowcaseView constants
     * @param verticalPosition   Must use integer value and set by ShowcaseView constants
     */
    public void setPosition(int horizontalPosition, int verticalPosition) {
        this.verticalPosition = verticalPosition;
        this.horizontalPosition = horizontalPosition;
    }

    /**
     * The id is reported back through OnTouchTargetAreaListener when the rect is touched. This
     * path always plays hideAnimation, so an earlier layout must already have built it;
     * pendingRect is read only when that hide ends, 300 ms later.
     */
    public void showRectTarget(int id, RectF rectTarget, String text, int horizontalPosition, int verticalPosition) {
        resetState();
        this.targetId = id;
        this.pendingIsRect = true;
        this.verticalPosition = verticalPosition;
        this.horizontalPosition = horizontalPosition;
        this.text = text;
        if (autoIncrement)
            number = ++numberCounter;
        contentView.startAnimation(hideAnimation);
        this.pendingRect = rectTarget;
    }

    /**
     * On the first call the firstTime branch only stores the target and does not touch
     * contentView, which attachTo creates later. Afterwards the new target waits in pendingTarget
     * until the hide ends.
     */
    public void showViewTarget(TouchTargetTracker target, String text, int horizontalPosition, int verticalPosition) {
        resetState();
        if (autoIncrement)
            number = ++numberCounter;
        this.verticalPosition = verticalPosition;
        this.horizontalPosition = horizontalPosition;
        this.text = text;
        if (firstTime) {
            this.target = target;
            target.updateBounds();
        } else {
            contentView.startAnimation(hideAnimation);
            this.pendingTarget = target;
        }
    }

    /**
     * Runs at the start of every step. Colours, stroke width, flags, the timer and the arrows
     * return to defaults, so per-step options must be set after the show call, and a pending
     * auto-advance is cancelled.
     */
    private void resetState() {

        for (Arrows arrow : arrows) {
            arrow.stop();
        }
        arrows.clear();
        removeCallbacks(autoAdvanceRunnable);
        Resources res = getResources();

        int strokeWidth = res.getDimensionPixelOffset(R.dimen.stroke_width);
        bigCirclePaint.setStrokeWidth(strokeWidth);
        smallCirclePaint.setStrokeWidth(strokeWidth);
        bigCirclePaint.setColor(BIG_CIRCLE_COLOR);
        smallCirclePaint.setColor(SMALL_CIRCLE_COLOR);

        drawBackgroundCompat = false;
        hasSecondTarget = false;
        insideView = true;
        drawCircles = true;
        targetInParent = false;
        drawPoint = false;
        touchNotBlocked = false;
        showButton = false;
        hideCloseButton = false;
        showCircle = false;
        hideArrow = false;
        pendingIsRect = false;
        timer = 0;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void setSavePref(boolean savePref) {
        this.shouldSavePref = savePref;
    }

    /**
     * stepChanged is !manualDismiss when the close controls are clicked, and false when a
     * manual-mode hide finishes.
     */
    public interface OnCloseTutoListener {
        void onCloseTuto(ShowcaseView view, boolean stepChanged);
    }

    /**
     * Each with* call forwards to the matching setter on the wrapped view; show or showWithKey
     * attaches it.
     */
    public static class ShowcaseBuilder {

        private final ShowcaseView scv;

        public ShowcaseBuilder(Activity context) {
            scv = new ShowcaseView(context);
        }

        /**
         * Returns the view even when it is not attached; such a view has no parent and never
         * appears.
         */
        public ShowcaseView showWithKey(Activity activity, String key, boolean force) {
            if (!isPlayedWithKey(activity, scv.isSavePrefEnabled(), key) || force)
                ShowcaseView.attachTo(scv, activity);
            return scv;
        }

        public ShowcaseView show(Activity activity, boolean force) {
            return showWithKey(activity, DEFAULT_PREFKEY, force);
        }

        public ShowcaseBuilder withHideArrow(boolean hideArrow) {
            this.scv.setHideArrow(hideArrow);
            return this;
        }

        public ShowcaseBuilder withShowButton(boolean showButton) {
            this.scv.setShowButton(showButton);
            return this;
        }

        public ShowcaseBuilder withAutoIncrement(boolean autoIncrement) {
            this.scv.setAutoIncrement(autoIncrement);
            return this;
        }

        public ShowcaseBuilder withCloseTutoClickOnView(boolean closeOnViewClick) {
            this.scv.setCloseTutoClickOnView(closeOnViewClick);
            return this;
        }

        public ShowcaseBuilder withCustomPrefKey(String customPrefKey) {
            this.scv.setCustomPrefKey(customPrefKey);
            return this;
        }

        public ShowcaseBuilder withDrawBackground(boolean drawBackground) {
            this.scv.setDrawBackground(drawBackground);
            return this;
        }

        public ShowcaseBuilder withHideCloseButton(boolean hideCloseButton) {
            this.scv.setHideCloseButton(hideCloseButton);
            return this;
        }

        public ShowcaseBuilder withNoNumber(boolean noNumber) {
            this.scv.setNoNumber(noNumber);
            return this;
        }

        public ShowcaseBuilder withNumber(int number) {
            this.scv.setNumber(number);
            return this;
        }

        public ShowcaseBuilder withPosition(int horizontalPosition, int verticalPosition) {
            this.scv.setPosition(horizontalPosition, verticalPosition);
            return this;
        }

        public ShowcaseBuilder withText(String text) {
            this.scv.setText(text);
            return this;
        }

        public ShowcaseBuilder withTimer(int timer) {
            this.scv.setTimer(timer);
            return this;
        }

        public ShowcaseBuilder withTouchNotBlocked(boolean touchNotBlocked) {
            this.scv.setTouchNotBlocked(touchNotBlocked);
            return this;
        }

        public ShowcaseBuilder withViewTarget(TouchTargetTracker target, String text, int horizontalPosition, int verticalPosition) {
            this.scv.showViewTarget(target, text, horizontalPosition, verticalPosition);
            return this;
        }

        public ShowcaseBuilder withDrawCircles(boolean drawCircles) {
            this.scv.setDrawCircles(drawCircles);
            return this;
        }

        public ShowcaseBuilder withSavePref(boolean shouldSavePref) {
            this.scv.setSavePref(shouldSavePref);
            return this;
        }

        public ShowcaseBuilder withManualDismiss(boolean manualDismiss) {
            this.scv.setManualDismiss(manualDismiss);
            return this;
        }
    }

    /**
     * Posted by onLayout after delayOpenAnimation ms; becoming visible while the scale-in runs
     * makes the panel grow from the arrow point.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            contentView.startAnimation(showAnimation);
            contentView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Interface for listener when you touch in the target area
     *
     */
    public interface OnTouchTargetAreaListener {

        void onTouchTargetArea(int targetId);
    }

    // Restarts the circle animation each time it ends
    private class LoopAnimatorListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationEnd(Animator animation) {
            // Only the pulse set restarts, so other animators sharing this listener do not loop.
            if (animatorSet == animation)
                animatorSet.start();
        }
    }

    /**
     * Shared by the show and hide animations, which it tells apart by reference against the
     * current fields.
     */
    private class ShowcaseAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

            // Number and text are filled in but left INVISIBLE during the scale-in; they become
            // visible when the show animation ends.
            if (showAnimation == animation) { // execute when the view appear
                if (firstTime) {
                    visible = true;
                    firstTime = false;
                }

                if (arrowIndicator != null)
                    arrowIndicator.setVisibility(hideArrow ? View.GONE : View.VISIBLE);
                showCircle = true;
                if (number == -1) {// no number
                    numberView.setVisibility(View.GONE);
                } else {
                    numberView.setVisibility(View.INVISIBLE);
                    numberView.setText(String.valueOf(number));
                }
                textView.setText(text);
                textView.setVisibility(View.INVISIBLE);
                // The auto-advance countdown starts with the show animation, so timer includes its
                // 300 ms.
                if (timer != 0) postDelayed(autoAdvanceRunnable, timer);
            } else if (hideAnimation == animation) {
                visible = false;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // After a hide, either the showcase is removed because dismiss ran, or the pending
            // step replaces the current one.
            if (hideAnimation == animation) {// execute when the view hide
                if (dismissed)
                    removeShowcase();
                else {
                    contentView.setVisibility(View.INVISIBLE);
                    // A second target survives only if setSecondViewTarget ran after this step's
                    // resetState.
                    if (!hasSecondTarget) secondTarget = null;
                    if (secondTarget != null) secondTarget.updateBounds();
                    if (showButton) button.setVisibility(View.VISIBLE);
                    // The pending rect or view becomes current, and the radius and pulse range are
                    // recomputed for it.
                    isRectTarget = pendingIsRect;
                    if (!isRectTarget) {
                        target = pendingTarget;
                        target.updateBounds();
                        circleRadius = calculateCircleRadius(target.width, target.height);
                    } else {
                        rectTarget = pendingRect;
                        circleRadius = calculateCircleRadius(rectTarget.width(), rectTarget.height());
                    }
                    updateCircleAnimations(circleRadius);
                    textView.setText(text);
                    numberView.setText(String.valueOf(number));
                    // Posting the request schedules a new layout pass after this callback returns,
                    // in which onLayout can consume pendingStart.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            requestLayout();
                        }
                    });
                    // In manual mode the next step is not shown automatically; only the listener
                    // is told, with stepChanged false.
                    if (!manualDismiss) {
                        pendingStart = true;
                    } else {
                        if (closeTutoListener != null) closeTutoListener.onCloseTuto(ShowcaseView.this, false);
                    }
                }
            } else if (showAnimation == animation) { // execute when the view
                // appear
                visible = true;
                if (number != -1) numberView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds the panel's views once the first layout has measured them; it does nothing if no view
     * target has been set by then.
     */
    private class ShowcaseLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @SuppressLint("NewApi")
        @Override
        public void onGlobalLayout() {
            // API 16 renamed the removal method, so older versions use the deprecated name.
            if (Build.VERSION.SDK_INT >= 16) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                //noinspection deprecation
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            if (ShowcaseView.this.target != null) {
                numberView = (TextView) contentView.findViewById(R.id.container_number);
                titleLayout = (RelativeLayout) contentView.findViewById(R.id.container_title);
                textView = (TextView) contentView.findViewById(R.id.hint_text);
                imgClose = (ImageView) contentView.findViewById(R.id.img_close);
                arrowIndicator = (ArrowIndicator) contentView.findViewById(R.id.arrow_down);
                button = (Button) contentView.findViewById(R.id.btn_close_tuto);

                if (showButton) {
                    button.setOnClickListener(ShowcaseView.this);
                    button.setVisibility(View.VISIBLE);
                    applyTextPadding();
                }

                // The close image is hidden in manual mode as well as on request.
                if (hideCloseButton || manualDismiss) {
                    imgClose.setVisibility(View.GONE);
                } else {
                    imgClose.setOnClickListener(ShowcaseView.this);
                }

                if (!manualDismiss) completed = true;
                textView.setText(text);
                numberView.setText(String.valueOf(number));
                target.updateBounds();
                // A later hide end that is not a rect step reads pendingTarget, so it starts out
                // as the current target.
                pendingTarget = target;
                computeRadius();
                // The posted requestLayout leads to onLayout, which consumes this flag to position
                // the panel and start the show.
                pendingStart = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                });
            }
        }
    }

}
