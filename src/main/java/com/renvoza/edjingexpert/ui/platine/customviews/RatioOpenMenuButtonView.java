/*
 * A toggle button that paints its own look: a fill chosen by checked state and fill mode, a label,
 * a checked or unchecked icon, an arrow bitmap when checked, and a vertical line at each side.
 * initAttributes reads attributes, builds the paints and loads the drawables; onMeasure sizes the
 * fill and places both icons; onDraw draws from that state. setEnabled recolours the unchecked
 * label, and refreshBorderColor reapplies the left line colour.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import com.belberio.apps.renvoza.expert.le.R;

public class RatioOpenMenuButtonView extends RatioToggleButtonView implements BorderColorRefreshable {

  private static final int defaultStrokeColor = Color.parseColor("#212224");
  private static final int defaultLineColor = Color.parseColor("#323337");
  private static final int accentColor = Color.parseColor("#FD9C55");
  private static final int accentTextColor = Color.parseColor("#FD9C55");
  private static final int whiteFillColor = Color.parseColor("#FFFFFF");
  private static final int whiteTextColor = Color.parseColor("#FFFFFF");
  private static final int darkIconColor = Color.parseColor("#333438");
  private static final int disabledTextColor = Color.parseColor("#545454");

  private Drawable uncheckedIcon;
  private Drawable checkedIcon;

  private int textOffsetY;
  private Rect textBounds;

  public Bitmap arrowBitmap;

  private Rect backgroundBounds;

  private Paint rightBorderPaint;
  private Paint leftBorderPaint;
  private Paint checkedFillPaint;
  private Paint uncheckedFillPaint;
  private Paint checkedTextPaint;
  private Paint uncheckedTextPaint;

  private Paint whiteFillPaint;

  private int textHeight = 0;
  private int textWidth = 0;
  private int leftBorderColor;
  private int rightBorderColor;
  private int fillMode;
  private int viewWidth;
  private int viewHeight;

  private String label = "";
  protected String fontFileName;

  private Drawable arrowDrawable;
  private Paint arrowPaint;

  public RatioOpenMenuButtonView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs);
  }

  private Bitmap createTintedBitmap(Drawable drawable) {
    // SRC_ATOP keeps the drawable's alpha and replaces its colour with darkIconColor, and the
    // filter stays on the drawable afterwards. The bitmap takes the intrinsic size, so the
    // drawable needs a positive intrinsic width and height.
    drawable.setColorFilter(darkIconColor, PorterDuff.Mode.SRC_ATOP);
    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);
    return bitmap;
  }

  @SuppressLint("NewApi")
  private Drawable getDrawableCompat(Resources resources, int id) {
    // From Lollipop on, the overload that takes a theme is called with a null theme.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return resources.getDrawable(id, null);
    } else {
      return resources.getDrawable(id);
    }
  }

  private void initAttributes(Context context, AttributeSet attrs) {
    int rightBorderWidth = 0;

    int uncheckedResId = 0;
    int checkedResId = 0;
    int arrowId = 0;

    if (attrs != null) {
      // Resource ids stay 0 if an attribute or attrs is missing, but the drawable loads below need
      // real ids, so the arrow and both icon attributes must be set. Missing values fall back to 2
      // px for the border width, 12 px for the text offset and an empty label.
      TypedArray attributeArray = context.obtainStyledAttributes(attrs, com.renvoza.edjingexpert.R.styleable.RatioOpenMenuButtonView);

      try {
        fontFileName = attributeArray.getString(7);
        arrowId = attributeArray.getResourceId(0, 0);
        leftBorderColor = attributeArray.getColor(4, defaultStrokeColor);
        rightBorderColor = attributeArray.getColor(5, defaultLineColor);
        rightBorderWidth = attributeArray.getDimensionPixelOffset(9, 2);
        String labelText = attributeArray.getString(8);
        label = labelText != null ? labelText : label;
        fillMode = attributeArray.getInt(6, 0);
        uncheckedResId = attributeArray.getResourceId(1, 0);
        checkedResId = attributeArray.getResourceId(11, 0);
        textOffsetY = attributeArray.getDimensionPixelOffset(10, 12);
      } finally {
        attributeArray.recycle();
      }
    }

    Resources resources = getContext().getResources();

    // 10 sp in pixels follows the user's font scale: at a scaled density of 2 the label is 20 px.
    int textSize = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            10,
            resources.getDisplayMetrics()
    );

    checkedTextPaint = new Paint();
    checkedTextPaint.setTextSize(textSize);
    checkedTextPaint.setTextAlign(Paint.Align.CENTER);
    checkedTextPaint.setColor(darkIconColor);
    checkedTextPaint.setAntiAlias(true);

    uncheckedTextPaint = new Paint();
    uncheckedTextPaint.setTextSize(textSize);
    uncheckedTextPaint.setTextAlign(Paint.Align.CENTER);
    uncheckedTextPaint.setColor(disabledTextColor);
    uncheckedTextPaint.setAntiAlias(true);

    // Same rule as RatioButtonView: the asset font is used only on tablets or before Lollipop.
    if (fontFileName != null) {
      if (context.getResources().getBoolean(R.bool.isTablet)
              || Build.VERSION_CODES.LOLLIPOP > android.os.Build.VERSION.SDK_INT) {
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFileName);
        checkedTextPaint.setTypeface(font);
        uncheckedTextPaint.setTypeface(font);
      }
    }

    backgroundBounds = new Rect();

    checkedFillPaint = new Paint();
    checkedFillPaint.setColor(accentColor);

    whiteFillPaint = new Paint();
    whiteFillPaint.setColor(whiteFillColor);

    uncheckedFillPaint = new Paint();
    uncheckedFillPaint.setColor(darkIconColor);

    textBounds = new Rect();

    // Only the first character of the literal is measured, so textHeight and textWidth describe
    // one letter and do not depend on the label.
    checkedTextPaint.getTextBounds("CUE", 0, 1, textBounds);
    textHeight = textBounds.bottom - textBounds.top;
    textWidth = textBounds.right - textBounds.left;

    leftBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    leftBorderPaint.setColor(leftBorderColor);
    // The right border width attribute sets the stroke of both lines.
    leftBorderPaint.setStrokeWidth(rightBorderWidth);

    rightBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    rightBorderPaint.setColor(rightBorderColor);
    rightBorderPaint.setStrokeWidth(rightBorderWidth);

    arrowDrawable = getDrawableCompat(resources, arrowId);
    // The arrow is tinted first and then copied with a 180 degree turn.
    arrowBitmap = createRotatedBitmap(arrowDrawable, 180);
    uncheckedIcon = getDrawableCompat(resources, uncheckedResId);
    checkedIcon = getDrawableCompat(resources, checkedResId);

    arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  private Bitmap createRotatedBitmap(Drawable drawable, float angle) {
    Bitmap arrowBitmap = createTintedBitmap(drawable);
    Matrix matrix = new Matrix();
    matrix.postRotate(angle);
    return Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(), matrix, true);
  }

  @Override
  public void refreshBorderColor() {
    // Puts back the left line colour read from attributes and redraws.
    leftBorderPaint.setColor(leftBorderColor);
    invalidate();
  }

  @Override
  protected void onDraw(@NonNull Canvas canvas) {
    super.onDraw(canvas);

    // Checked with fill mode 0 uses the accent fill, checked with any other mode the white fill,
    // and unchecked the dark fill.
    canvas.drawRect(
            backgroundBounds,
            isChecked() ? (fillMode == 0) ? checkedFillPaint : whiteFillPaint : uncheckedFillPaint
    );

    if (isChecked()) {
      // textBounds.height() equals textHeight, so a height of 100, a letter height of 14 and an
      // offset of 12 give a baseline at (100 + 14 + 14) / 2 + 12 = 76. The checked label is
      // centred half a letter width left of the middle.
      canvas.drawText(
              label,
              (getMeasuredWidth() / 2) - (textWidth * 0.5f),
              ((getMeasuredHeight() + textBounds.height() + textHeight) / 2) + textOffsetY,
              checkedTextPaint
      );

      Bitmap arrow = arrowBitmap;
      double yCenter = viewHeight * 0.5;
      double xCenter = viewWidth * 0.8;

      // The arrow's left edge sits at 80% of the width and its centre is at half the height.
      canvas.drawBitmap(
              arrow,
              (int) xCenter,
              (int) yCenter - (arrow.getHeight() / 2),
              arrowPaint
      );
      checkedIcon.draw(canvas);
    } else {
      canvas.drawText(
              label,
              getMeasuredWidth() / 2,
              ((getMeasuredHeight() + textBounds.height() + textHeight) / 2) + textOffsetY,
              uncheckedTextPaint
      );
      uncheckedIcon.draw(canvas);
    }

    // The right line runs at x = width and the left line at x = 0, both with the border stroke
    // width.
    canvas.drawLine(getMeasuredWidth(), 0, getMeasuredWidth(), getMeasuredHeight(), rightBorderPaint);
    canvas.drawLine(0, 0, 0, getMeasuredHeight(), leftBorderPaint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    viewWidth = getMeasuredWidth();
    viewHeight = getMeasuredHeight();

    backgroundBounds.set(0, 0, viewWidth, viewHeight);

    // Both icons are centred and raised by one letter height, and the checked icon also moves left
    // by half a letter width, as the checked label does. With a width of 100, a 24 px icon and a
    // letter width of 10, the unchecked icon spans 38 to 62 and the checked one 33 to 57.
    uncheckedIcon.setBounds(
            (viewWidth - uncheckedIcon.getIntrinsicWidth()) / 2,
            ((viewHeight - uncheckedIcon.getIntrinsicHeight()) / 2) - textBounds.height(),
            (viewWidth + uncheckedIcon.getIntrinsicWidth()) / 2,
            ((viewHeight + uncheckedIcon.getIntrinsicHeight()) / 2) - textBounds.height()
    );

    checkedIcon.setBounds(
            (viewWidth - checkedIcon.getIntrinsicWidth()) / 2 - (int) (textWidth * 0.5f),
            ((viewHeight - checkedIcon.getIntrinsicHeight()) / 2) - textBounds.height(),
            (viewWidth + checkedIcon.getIntrinsicWidth()) / 2 - (int) (textWidth * 0.5f),
            ((viewHeight + checkedIcon.getIntrinsicHeight()) / 2) - textBounds.height()
    );
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Only the unchecked label changes with the enabled state; until setEnabled is first called it
    // keeps the disabled colour set in initAttributes.
    if (!enabled) {
      uncheckedTextPaint.setColor(disabledTextColor);
    } else {
      uncheckedTextPaint.setColor(fillMode == 0 ? accentTextColor : whiteTextColor);
    }
    invalidate();
  }
}
