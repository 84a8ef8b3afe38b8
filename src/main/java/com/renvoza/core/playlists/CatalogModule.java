/*
 * Builds the playlist catalog by giving DefaultPlaylistSource the multi-source library's source
 * with id 3 and a private preferences store; each call constructs a new DefaultPlaylistSource
 * object.
 */
package com.renvoza.core.playlists;

import android.content.Context;
import android.content.SharedPreferences;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.soundcloud.SoundcloudSource;

public class CatalogModule {

    public PlaylistSource createCatalog(Context context) {

        // Android returns the same preferences store for the same name, so catalogs built by
        // separate calls share saved state.
        final SharedPreferences catalogStorage =
            context.getSharedPreferences("soundcloud_free_catalog", Context.MODE_PRIVATE);

        // source id 3 is the SoundCloud source
        final SoundcloudSource soundcloudSource =
            (SoundcloudSource) MultiSourceLibrary.getInstance().getSource(3);

        // The cast above throws ClassCastException if id 3 resolves to a source of another type.
        return new DefaultPlaylistSource(soundcloudSource, catalogStorage);
    }
}
