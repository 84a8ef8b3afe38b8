/*
 * Gson parses a search reply into this, with one paged block for each kind of result.
 */
package com.ralvalor.sdk.android.multisource.tidal.internal.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.ralvalor.sdk.android.multisource.tidal.TidalAlbum
import com.ralvalor.sdk.android.multisource.tidal.TidalArtist
import com.ralvalor.sdk.android.multisource.tidal.TidalPlaylist
import com.ralvalor.sdk.android.multisource.tidal.TidalTrack

/**
 * Each block is nullable because Gson leaves a field null when its key is absent from the reply,
 * so callers must check a block before reading its items.
 */
@Keep
internal data class SearchResponse(
    @SerializedName("artists") val artists: TidalPagingResponse<TidalArtist>?,
    @SerializedName("tracks") val tracks: TidalPagingResponse<TidalTrack>?,
    @SerializedName("albums") val albums: TidalPagingResponse<TidalAlbum>?,
    @SerializedName("playlists") val playlists: TidalPagingResponse<TidalPlaylist>?,
)
