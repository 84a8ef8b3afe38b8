/*
 * Hosts up to four Buttons named by id attributes and lays them out as one right-aligned row over
 * a filled background. onMeasure looks up each configured button and measures it to the view's
 * height minus twice the vertical padding, then sets the width from the number of configured
 * slots. onLayout places the buttons from the right edge leftwards in the order third, first,
 * second, fourth, using bounds computed during measuring. The view's translation is carried
 * through saved instance state.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvoza.edjingexpert.R;

public class PullDownMenu extends ViewGroup {

  private static final int defaultBackgroundColor = Color.parseColor("#323337");

  private Button firstButton;
  private Button secondButton;
  private Button thirdButton;
  private Button fourthButton;

  private int buttonSpacing;
  private int firstButtonId;
  private int secondButtonId;
  private int thirdButtonId;
  private int fourthButtonId;
  private int verticalPadding;

  private Rect bounds;
  private Paint backgroundPaint;

  public PullDownMenu(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs);
  }

  private void initAttributes(Context context, AttributeSet attrs) {
    // ViewGroup skips onDraw by default; clearing this flag lets the background fill be painted.
    setWillNotDraw(false);

    Resources.Theme theme = context.getTheme();
    TypedArray attributes = theme.obtainStyledAttributes(attrs, R.styleable.ContainerHeaderSmartphone, 0, 0);
    int backgroundColor;
    try {
      // An id of 0 marks an unused slot; any other id must name a Button inside this view, since
      // it is cast and measured with no null check. Spacing defaults to 2 px and padding to 0.
      firstButtonId   = attributes.getResourceId(2, 0);
      thirdButtonId   = attributes.getResourceId(9, 0);
      secondButtonId  = attributes.getResourceId(1, 0);
      fourthButtonId  = attributes.getResourceId(7, 0);
      backgroundColor = attributes.getColor(11, defaultBackgroundColor);
      verticalPadding = attributes.getDimensionPixelSize(20, 0);
      buttonSpacing = attributes.getDimensionPixelSize(19, 2);
    } finally {
      attributes.recycle();
    }

    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    backgroundPaint.setColor(backgroundColor);

    bounds = new Rect();
  }

  /**
   * Counts configured ids, not the children actually present, and the count sets the row width in
   * onMeasure.
   */
  private int getNbChildren() {
    int nbChildren = 0;
    if (firstButtonId != 0) {
      nbChildren += 1;
    }
    if (secondButtonId != 0) {
      nbChildren += 1;
    }
    if (thirdButtonId != 0) {
      nbChildren += 1;
    }
    if (fourthButtonId != 0) {
      nbChildren += 1;
    }
    return nbChildren;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    float left = 0;
    float top = 0;
    float right = getMeasuredWidth();
    float bottom = getMeasuredHeight();

    canvas.drawRect(left, top, right, bottom, backgroundPaint);
  }

  /**
   * Resolves the configured buttons once inflation is done; onMeasure looks them up again on each
   * pass.
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    if (firstButtonId != 0) {
      firstButton = (Button) findViewById(firstButtonId);
    }
    if (secondButtonId != 0) {
      secondButton = (Button) findViewById(secondButtonId);
    }
    if (thirdButtonId != 0) {
      thirdButton = (Button) findViewById(thirdButtonId);
    }
    if (fourthButtonId != 0) {
      fourthButton = (Button) findViewById(fourthButtonId);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Uses bounds from onMeasure instead of the l, t, r, b arguments. With four buttons 50 px wide
    // and spacing 2, bounds.right is 208, so third spans 158 to 208, first 106 to 156, second 54
    // to 104 and fourth 2 to 52.
    int left = bounds.right;
    int right = left;
    int top;
    int bottom;

    if (thirdButton != null) {
      top = verticalPadding;
      bottom = top + thirdButton.getMeasuredHeight();
      left = right - thirdButton.getMeasuredWidth();
      thirdButton.layout(left, top, right, bottom);
      right -= thirdButton.getMeasuredWidth() + buttonSpacing;
    }

    if (firstButton != null) {
      top = verticalPadding;
      bottom = top + firstButton.getMeasuredHeight();
      left = right - firstButton.getMeasuredWidth();
      firstButton.layout(left, top, right, bottom);
      right -= firstButton.getMeasuredWidth() + buttonSpacing;
    }

    if (secondButton != null) {
      top = verticalPadding;
      bottom = top + secondButton.getMeasuredHeight();
      left = right - secondButton.getMeasuredWidth();
      secondButton.layout(left, top, right, bottom);
      right -= secondButton.getMeasuredWidth() + buttonSpacing;
    }

    if (fourthButton != null) {
      top = verticalPadding;
      bottom = top + fourthButton.getMeasuredHeight();
      left = right - fourthButton.getMeasuredWidth();
      fourthButton.layout(left, top, right, bottom);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int parentHeight = getMeasuredHeight();
    // A measured height of 48 with a padding of 4 makes every button exactly 40 tall, and onLayout
    // moves them down by that padding.
    int height = parentHeight - 2 * verticalPadding;

    int heightMeasureSpecExactly = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

    // first button
    if (firstButtonId != 0) {
      firstButton = (Button) findViewById(firstButtonId);
      // Each button gets this view's own width spec, so it picks its width within it.
      firstButton.measure(widthMeasureSpec, heightMeasureSpecExactly);
    }

    // second button
    if (secondButtonId != 0) {
      secondButton = (Button) findViewById(secondButtonId);
      secondButton.measure(widthMeasureSpec, heightMeasureSpecExactly);
    }

    // third button
    if (thirdButtonId != 0) {
      thirdButton = (Button) findViewById(thirdButtonId);
      thirdButton.measure(widthMeasureSpec, heightMeasureSpecExactly);
    }

    // fourth button
    if (fourthButtonId != 0) {
      fourthButton = (Button) findViewById(fourthButtonId);
      fourthButton.measure(widthMeasureSpec, heightMeasureSpecExactly);
    }

    int nbChildren = getNbChildren();
    // The fourth slot must be configured, because its measured width plus spacing is multiplied by
    // the count: three slots with a 60 px fourth button give 186.
    int measuredWidth = nbChildren * (fourthButton.getMeasuredWidth() + buttonSpacing);
    int measuredHeight = parentHeight;

    bounds.set(0, 0, measuredWidth, measuredHeight);
    // Width is forced to the computed row width, while height keeps the parent's.
    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      // The keys must match those written in onSaveInstanceState; non-Bundle state sends the
      // framework's empty state to the superclass instead.
      Parcelable superState = bundle.getParcelable("Bundle.Keys.SAVED_INSTANCE");
      super.onRestoreInstanceState(superState);
      setTranslationY(bundle.getFloat("Bundle.Keys.TRANSLATION_Y"));
      setTranslationX(bundle.getFloat("Bundle.Keys.TRANSLATION_X"));
    } else {
      super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
    }
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    // Wraps the superclass state so the translation can be put back on restore.
    Bundle bundle = new Bundle();
    bundle.putParcelable("Bundle.Keys.SAVED_INSTANCE", superState);
    bundle.putFloat("Bundle.Keys.TRANSLATION_Y", getTranslationY());
    bundle.putFloat("Bundle.Keys.TRANSLATION_X", getTranslationX());
    return bundle;
  }
}
