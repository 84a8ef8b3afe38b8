package com.ralvalor.sdk.android.multisource.tidal

import androidx.annotation.Keep
import com.belberio.android.sdk.multisource.datamodels.Artist
import com.google.gson.annotations.SerializedName

@Keep
data class TidalArtist(@SerializedName("id") val id: String, @SerializedName("name") val name: String, @SerializedName("type") val type: String?, @SerializedName("picture") val picture: String?) : Artist {

    @Transient
    override var sourceId: Int = 0

    override fun getArtistName(): String {
        return name
    }

    override fun getArtistNbTrack(): Int {
        // No track count is parsed, so this is always 0.
        return 0
    }

    override fun getDataId(): String {
        return id
    }

    override fun getDataType(): Int {
        return 1303
    }

    override fun getCover(x: Int, y: Int): String? {
        // With no picture id the cover is null. Otherwise dashes become path segments at a fixed
        // 320x320, whatever x and y are.
        return picture?.let {
            "https://resources.tidal.com/images/${picture.replace("-", "/")}/320x320.jpg"
        }
    }

}
