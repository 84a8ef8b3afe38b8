/*
 * Builds a Glide bitmap transformation that crops non-square bitmaps to a centered window and then
 * rounds them, or makes them oval, with an optional border, using RoundedDrawable. The builder
 * holds the settings. createTransformation returns an anonymous BitmapTransformation that reads
 * those fields each time it transforms, hashes or compares, so settings changed after it is
 * created also change its output and its cache identity. Equal settings give equal hash codes,
 * equality and disk cache keys, which lets Glide reuse cached results across instances.
 */
package com.renvoza.core.image;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.makeramen.roundedimageview.RoundedDrawable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Objects;

public class RoundedTransform {
    /**
     * Radii for the four corners, in the order they are passed to RoundedDrawable.setCornerRadius;
     * all start at zero, so no rounding happens until a radius is set.
     */
    private float[] cornerRadii = { 0, 0, 0, 0 };
    private boolean oval = false;
    private float borderWidth = 0;
    private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    @NonNull
    private final DisplayMetrics displayMetrics;

    public RoundedTransform() {
        // Display metrics come from the system resources, so no Context is needed to build the
        // transform.
        displayMetrics = Resources.getSystem().getDisplayMetrics();
    }

    public BitmapTransformation createTransformation() {
        return new BitmapTransformation() {
            @Override
            public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
                // The disk cache key is the settings hash written as decimal text, so two
                // transformations with equal settings share cached bitmaps.
                String identifier = String.valueOf(hashCode());
                messageDigest.update(identifier.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            protected Bitmap transform(@NonNull BitmapPool pool,
                                       @NonNull Bitmap toTransform,
                                       int outWidth,
                                       int outHeight) {

                if (toTransform.isRecycled()) {
                    return Bitmap.createBitmap(toTransform);
                }
                // result starts as the source, so the later identity check can tell whether a
                // cropped copy was made.
                Bitmap result = toTransform;

                // Non-square bitmaps are cropped around their center
                if (result.getHeight() != result.getWidth()) {
                    // Crops an outWidth by outHeight window (limited to the bitmap size) around the
                    // center, clamped at the top-left edge. For a 400x300 bitmap and 200x200 output,
                    // left = 100 and top = 50. The window must fit inside the bitmap, or createBitmap throws.
                    int cropWidth = Math.min(outWidth, result.getWidth());
                    int cropHeight = Math.min(outHeight, result.getHeight());
                    int left = Math.max(0, result.getWidth() / 2 - cropWidth / 2);
                    int top = Math.max(0, result.getHeight() / 2 - cropHeight / 2);

                    result = Bitmap.createBitmap(result, left, top, cropWidth, cropHeight);
                }

                // Rounding works on the cropped bitmap when a crop happened, and scale type,
                // radii, border and oval flag all apply before toBitmap draws the copy that is
                // returned.
                RoundedDrawable roundedDrawable = RoundedDrawable.fromBitmap(result);
                Bitmap transformedBitmap = roundedDrawable.setScaleType(scaleType)
                        .setCornerRadius(cornerRadii[0], cornerRadii[1], cornerRadii[2], cornerRadii[3])
                        .setBorderWidth(borderWidth)
                        .setBorderColor(borderColor)
                        .setOval(oval)
                        .toBitmap();

                // The bitmap that was rounded is released once the rounded copy exists. The
                // source bitmap itself is left to Glide when no crop happened.
                if (result != toTransform && !result.equals(transformedBitmap)) {
                    result.recycle();
                }

                return transformedBitmap;
            }

            @Override
            public boolean equals(Object obj) {
                // Any BitmapTransformation with the same hash code counts as equal, which matches
                // the hash-based cache key above.
                boolean isInstance = obj instanceof BitmapTransformation;
                return isInstance && hashCode() == obj.hashCode();
            }

            @Override
            public int hashCode() {
                int result = Objects.hash(oval, borderWidth, borderColor, scaleType);
                // The radii array is hashed by content with Arrays.hashCode; passed to
                // Objects.hash it would hash the array's identity, and equal radii held in
                // different builders would not match.
                result = 31 * result + Arrays.hashCode(cornerRadii);
                return result;
            }
        };
    }

    public RoundedTransform setCornerRadius(float cornerRadius) {
        // All four corners get the same radius, and the array is changed in place, so
        // transformations already created from this builder pick it up.
        cornerRadii[0] = cornerRadius;
        cornerRadii[1] = cornerRadius;
        cornerRadii[2] = cornerRadius;
        cornerRadii[3] = cornerRadius;
        return this;
    }

    public RoundedTransform setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    /**
     * Returns the same builder; call createTransformation on it to get something Glide can apply.
     */
    public RoundedTransform build() {
        return this;
    }
}
