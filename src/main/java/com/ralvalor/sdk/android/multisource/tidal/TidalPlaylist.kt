/*
 * Maps a playlist JSON object, keyed by uuid, onto the shared Playlist model. The JSON image field
 * lands in imageId and squareImage in squareImageId. Both ids feed the cover URL, and sourceId is
 * assigned after parsing.
 */
package com.ralvalor.sdk.android.multisource.tidal

import androidx.annotation.Keep
import com.belberio.android.sdk.multisource.datamodels.Playlist
import com.google.gson.annotations.SerializedName
import com.ralvalor.sdk.android.multisource.tidal.internal.web_request.MwmWrapperTidalService

@Keep
data class TidalPlaylist(
        @SerializedName("uuid") val uuid: String,
        @SerializedName("title") val title: String,
        @SerializedName("numberOfTracks") val numberOfTracks: Int,
        @SerializedName("image") val imageId: String,
        @SerializedName("squareImage") val squareImageId: String?
) : Playlist{

    /**
     * Not serialized by Gson, and not part of equals, hashCode or copy.
     */
    @Transient
    private var sourceId: Int = 0

    override fun getSourceId(): Int = sourceId

    override fun setSourceId(sourceId: Int) {
        this.sourceId = sourceId
    }

    /**
     * Prefers the square image. With squareImageId null and imageId "a-b", the URL ends in
     * /a/b/320x320.jpg, and x and y are unused.
     */
    override fun getCover(x: Int, y: Int): String {
        return "${MwmWrapperTidalService.IMAGES_ENDPOINT}/${ (squareImageId ?: imageId).replace("-", "/")}/320x320.jpg"
    }

    override fun getDataId(): String {
        return uuid
    }

    /**
     * Among these three models the type codes differ: playlist 1301, album 1302, artist 1303.
     */
    override fun getDataType(): Int {
        return 1301
    }

    override fun getPlaylistName(): String {
        return title
    }

    override fun getPlaylistNbTrack(): Int {
        return numberOfTracks
    }

}
