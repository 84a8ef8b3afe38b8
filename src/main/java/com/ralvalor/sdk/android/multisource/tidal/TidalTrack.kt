/*
 * Tidal implementation of the shared Track model, built from JSON by Gson through parseTrack. The
 * fields marked SerializedName come from the JSON, and bpm and readableDuration are transient, so
 * Gson neither reads nor writes them. The source id and data type are constants. Duration is
 * stored in seconds and converted to milliseconds for callers. toJson uses the same shared Gson
 * instance, so a track round-trips through parseTrack without its bpm.
 */
package com.ralvalor.sdk.android.multisource.tidal

import androidx.annotation.Keep
import com.belberio.android.sdk.multisource.datamodels.Track
import com.belberio.android.sdk.multisource.datamodels.Tracks
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.ralvalor.sdk.android.multisource.tidal.internal.web_request.MwmWrapperTidalService

@Keep
class TidalTrack(
    @SerializedName("id")
    private var id: String,
    @SerializedName("title")
    private var title: String,
    @SerializedName("duration")
    private var durationInSeconds: Long,
    @SerializedName("artist")
    private var artist: TidalArtist?,
    @SerializedName("album")
    private var album: TidalAlbum?
) : Track {

    companion object {
        val gson: Gson = Gson()

        /**
         * The plain fromJson override always throws, so this factory is the only parsing path.
         */
        fun parseTrack(json: String): TidalTrack {
            val track = gson.fromJson(json, TidalTrack::class.java)
            track.sourceId = 12
            return track
        }
    }

    /**
     * Transient, so bpm is not taken from JSON and stays 0 until setBPM is called.
     */
    @Transient
    private var bpm: Float = 0.toFloat()

    /** readable track length  */
    @Transient
    private var readableDuration: String? = null


    override fun fromJson(jsonString: String) {
        throw UnsupportedOperationException("Use Companion Method instead of this.")
    }

    override fun getBPM(): Float {
        return bpm
    }

    override fun getCover(width: Int, height: Int): String? {
        // Returns null when there is no album or the album has no cover id.
        if (album?.cover == null) return null
        // The requested width and height are ignored. For a cover id "ab-cd", this builds
        // IMAGES_ENDPOINT + "/ab/cd/320x320.jpg".
        return MwmWrapperTidalService.IMAGES_ENDPOINT + "/" +
                album!!.cover.replace("-", "/") +
                "/320x320.jpg"
    }

    override fun getDataId(): String {
        return id
    }

    override fun getDataType(): Int {
        return 1300
    }

    override fun getSourceId(): Int {
        return 12
    }

    override fun getTrackAlbum(): String? = album?.title

    override fun getTrackArtist(): String? = artist?.artistName

    /** track length in millisec  */
    override fun getTrackDuration(): Long {
        // Seconds to milliseconds, so 215 becomes 215000.
        return durationInSeconds * 1000
    }

    override fun getTrackName(): String {
        return title
    }

    override fun getTrackReadableDuration(): String {
        if (readableDuration == null) {
            // Built on the first call and then cached in the transient field, so later calls reuse
            // the string.
            readableDuration = Tracks.buildReadableDuration(
                    durationInSeconds.toInt() * 1000
            )
        }
        return readableDuration!!
    }

    override fun setBPM(bpm: Float) {
        this.bpm = bpm
    }

    /**
     * The argument is ignored, and getSourceId keeps returning 12.
     */
    override fun setSourceId(sourceId: Int) {}

    override fun toJson(): String {
        return gson.toJson(this)
    }
}
