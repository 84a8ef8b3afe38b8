package com.renvoza.core.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import app.source.MusicSource;
import com.renvoza.core.R;

/**
 * Name, icon and colour of each music source, by its id: 0 local, 1 mixes, 2 Deezer, 3 SoundCloud,
 * 10 playlists, 11 catalog, 12 Tidal. Ids without a case throw IllegalArgumentException.
 */
public final class MusicSourceUtils {

    private MusicSourceUtils() {
    }

    public static String getNameForSource(Context context, MusicSource source) {
        return getNameForSourceId(context, source.getId());
    }

    public static String getNameForSourceId(Context context, int sourceId) {
        switch (sourceId) {
            case 0:
                return context.getString(R.string.g2);
            case 1:
                return context.getString(R.string.f2);
            case 2:
                return context.getString(R.string.deezer_title);
            case 3:
                return context.getString(R.string.i2);
            case 10:
                return context.getString(R.string.v2);
            case 11:
                return context.getString(R.string.e2);
            case 12:
                return context.getString(R.string.j2);
            default:
                throw new IllegalArgumentException("Unsupported music source id. Found: " + sourceId);
        }
    }

    /**
     * @return the drawable resource of the source's icon, drawn tinted by the callers.
     */
    public static int getIconForSource(MusicSource source) {
        switch (source.getId()) {
            case 0:
                return R.drawable.ic_source_local;
            case 2:
                return R.drawable.ic_source_deezer;
            case 3:
                return R.drawable.ic_source_soundcloud;
            case 11:
                return R.drawable.ic_source_catalog;
            case 12:
                return R.drawable.ic_source_tidal;
            default:
                throw new IllegalArgumentException("Unsupported music source id. Found: " + source.getId());
        }
    }

    /**
     * @return the icon resource of the source's navigation drawer item: the source's icon.
     */
    public static int getDrawerItemIcon(MusicSource source) {
        return getIconForSource(source);
    }

    /**
     * @return the source's colour as a colour int: the tint of its icon and the background of its
     * selected drawer row and "more" button.
     */
    public static int getColorForSource(Context context, int sourceId) {
        switch (sourceId) {
            case 0:
                return ContextCompat.getColor(context, R.color.core_base_source_local);
            case 2:
                return ContextCompat.getColor(context, R.color.core_base_source_deezer);
            case 3:
                return ContextCompat.getColor(context, R.color.core_base_source_soundcloud);
            case 11:
                return ContextCompat.getColor(context, R.color.core_base_source_catalog);
            case 12:
                return ContextCompat.getColor(context, R.color.core_base_source_tidal);
            default:
                throw new IllegalArgumentException("Unsupported music source id. Found: " + sourceId);
        }
    }
}
