/*
 * Draws a fixed "SYNC" label on a ratio toggle button, with a rounded border around it while
 * checked. onMeasure builds the border rectangle from the measured size, the text bounds and the
 * paddings, and onDraw places the text and the border from that rectangle. The checked field is
 * refreshed only when isChecked is called, and that call also asks for a redraw.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class BorderCustomToggleButton extends RatioToggleButtonView {
  private boolean checked;
  private int verticalPadding;
  private int horizontalPadding;

  private int measuredWidth;
  private int measuredHeight;
  private Rect textBounds = new Rect();

  private Paint textPaint = new Paint();
  private Paint borderPaint = new Paint();
  private RectF borderRect = new RectF();

  /**
   * Copies the base state into the field that onDraw reads and invalidates, so a state change
   * shows up only after something calls this method.
   */
  @Override
  public boolean isChecked() {
    checked = super.isChecked();
    invalidate();
    return checked;
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // The baseline sits half the text height below the rectangle's center, so the glyphs sit
    // roughly on its vertical middle.
    canvas.drawText("SYNC", borderRect.centerX(), borderRect.centerY() + textBounds.height() / 2, textPaint);
    if (checked) {
      canvas.drawRoundRect(borderRect, 3f, 3f, borderPaint);
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    measuredWidth = getMeasuredWidth();
    measuredHeight = getMeasuredHeight();

    // Integer division centers the text box, then the paddings widen it. For example, a width of
    // 100, a text width of 40 and a padding of 5 give left 30 − 5 = 25 and right 70 + 5 = 75.
    borderRect.set((measuredWidth - textBounds.width()) / 2 - horizontalPadding, (measuredHeight - textBounds.height()) / 2 - verticalPadding,
        (measuredWidth + textBounds.width()) / 2 + horizontalPadding, (measuredHeight + textBounds.height()) / 2 + verticalPadding);
  }

  protected BorderCustomToggleButton() {
    super(null, null);
  }
}
