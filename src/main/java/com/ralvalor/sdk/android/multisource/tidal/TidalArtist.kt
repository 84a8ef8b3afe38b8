/*
 * Maps an artist JSON object onto the shared Artist model. The optional picture id drives the
 * cover URL, and sourceId is assigned after parsing.
 */
package com.ralvalor.sdk.android.multisource.tidal

import androidx.annotation.Keep
import com.belberio.android.sdk.multisource.datamodels.Artist
import com.google.gson.annotations.SerializedName
import com.ralvalor.sdk.android.multisource.tidal.internal.web_request.MwmWrapperTidalService

@Keep
data class TidalArtist(@SerializedName("id") val id: String, @SerializedName("name") val name: String, @SerializedName("type") val type: String?, @SerializedName("picture") val picture: String?) : Artist {

    /**
     * Excluded from Gson, and from data-class equality and copy, because it is transient and
     * outside the constructor.
     */
    @Transient
    private var sourceId: Int = 0

    override fun getSourceId(): Int = sourceId

    override fun setSourceId(sourceId: Int) {
        this.sourceId = sourceId
    }

    override fun getArtistName(): String {
        return name
    }

    /**
     * Always 0, since the mapped JSON fields carry no track count.
     */
    override fun getArtistNbTrack(): Int {
        return 0
    }

    override fun getDataId(): String {
        return id
    }

    override fun getDataType(): Int {
        return 1303
    }

    /**
     * Returns null when there is no picture. Otherwise dashes become path segments, and the size
     * is fixed at 320x320 whatever x and y are.
     */
    override fun getCover(x: Int, y: Int): String? {
        return picture?.let {
            "${MwmWrapperTidalService.IMAGES_ENDPOINT}/${picture.replace("-", "/")}/320x320.jpg"
        }
    }

}
