package com.renvoza.core.util;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Objects;

/**
 * Blur of the cover backgrounds: the picture is scaled down by the sampling factor, then each
 * pixel becomes the average of the pixels within radius of it, across and then down (a box blur).
 */
public final class BlurUtils {

    private BlurUtils() {
    }

    /**
     * Glide transformation that blurs the loaded picture. The key names the picture (a cover url,
     * an album or artist name, a track id) and, with radius and sampling, makes the cache key.
     */
    public static class BlurTransformation extends BitmapTransformation {

        private static final String ID = "com.renvoza.core.util.BlurUtils.BlurTransformation";

        private final String key;
        private final int radius;
        private final int sampling;

        public BlurTransformation(String key, int radius, int sampling) {
            this.key = key;
            this.radius = radius;
            this.sampling = sampling;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                                   int outWidth, int outHeight) {
            int width = Math.max(1, toTransform.getWidth() / sampling);
            int height = Math.max(1, toTransform.getHeight() / sampling);
            Bitmap scaled = Bitmap.createScaledBitmap(toTransform, width, height, true);
            int[] pixels = new int[width * height];
            scaled.getPixels(pixels, 0, width, 0, 0, width, height);
            if (scaled != toTransform) {
                scaled.recycle();
            }

            int[] across = new int[pixels.length];
            boxPass(pixels, across, height, width, width, 1, radius);
            boxPass(across, pixels, width, height, 1, width, radius);

            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update((ID + key + "/" + radius + "/" + sampling).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof BlurTransformation)) {
                return false;
            }
            BlurTransformation other = (BlurTransformation) obj;
            return Objects.equals(key, other.key) && radius == other.radius && sampling == other.sampling;
        }

        @Override
        public int hashCode() {
            return Objects.hash(ID, key, radius, sampling);
        }
    }

    /**
     * Averages each pixel of lines of the given length with its neighbours within radius on the
     * same line. A line starts every lineStep pixels and its pixels are step apart, so (width, 1)
     * blurs across and (1, width) blurs down.
     */
    private static void boxPass(int[] in, int[] out, int lines, int length, int lineStep, int step,
                                int radius) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0;
                int r = 0;
                int g = 0;
                int b = 0;
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                for (int k = from; k <= to; k++) {
                    int color = in[start + k * step];
                    a += color >>> 24;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                }
                int count = to - from + 1;
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
