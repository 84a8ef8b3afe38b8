package com.renvoza.edjingexpert.ui.platine.customviews;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws the triangular left and right arrows of the loop and pitch bend buttons, centred on a
 * point and fitting a square of the given size.
 */
final class ArrowDrawer {

    private ArrowDrawer() {
    }

    static void drawLeftArrow(Canvas canvas, float centerX, float centerY, float size, Paint paint) {
        drawArrow(canvas, centerX, centerY, size / 2, paint);
    }

    static void drawRightArrow(Canvas canvas, float centerX, float centerY, float size, Paint paint) {
        drawArrow(canvas, centerX, centerY, -size / 2, paint);
    }

    // The tip sits at centerX - halfSize and the base at centerX + halfSize, so a negative half
    // size points the arrow to the right.
    private static void drawArrow(Canvas canvas, float centerX, float centerY, float halfSize, Paint paint) {
        Path path = new Path();
        path.moveTo(centerX - halfSize, centerY);
        path.lineTo(centerX + halfSize, centerY - Math.abs(halfSize));
        path.lineTo(centerX + halfSize, centerY + Math.abs(halfSize));
        path.close();
        canvas.drawPath(path, paint);
    }
}
