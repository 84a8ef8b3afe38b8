/*
 * Holds one track's metadata as a Track and round-trips it through JSON: toJson writes the fields
 * and the companion parseTrack rebuilds an instance from that text. fromJson and setSourceId
 * throw, so instances come only from the constructor or parseTrack. After construction only bpm
 * changes, through setBPM, and the readable duration is computed on first request and then cached.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza

import com.belberio.android.sdk.multisource.datamodels.Track
import com.belberio.android.sdk.multisource.datamodels.Tracks
import org.json.JSONObject

/**
 * Track data model.
 */
public class MwmRenvozaTrack(
    private val id: String,
    private val name: String,
    private val artist: String,
    private val duration: Long,
    private val coverUrl: String,
    public val trackUrl: String,
    private val legacyId: String?,
    private var bpm: Float
) : Track {

    /**
     * Fixed at 11 for every instance; setSourceId throws instead of changing it.
     */
    private val sourceId = 11
    private var readableDuration: String? = null

    /**
     * Use Companion Method instead of it.
     */
    override fun fromJson(jsonString: String) {
        throw UnsupportedOperationException("Use Companion Method instead of this.")
    }

    override fun getBPM(): Float {
        return bpm
    }

    /**
     * The requested width and height are ignored; the same coverUrl is returned for any size.
     */
    override fun getCover(pWidth: Int, pHeight: Int): String {
        return coverUrl
    }

    override fun getDataId(): String {
        return id
    }

    override fun getDataType(): Int {
        return 1200
    }

    override fun getSourceId(): Int {
        return sourceId
    }

    override fun getTrackAlbum(): String? {
        return null
    }

    override fun getTrackArtist(): String {
        return artist
    }

    override fun getTrackDuration(): Long {
        return duration
    }

    override fun getTrackName(): String {
        return name
    }

    override fun getTrackReadableDuration(): String {
        // Computed once on first call and cached; the !! below holds because this branch has just
        // set the field and no code resets it to null.
        if (readableDuration == null) {
            // The Long duration is passed as an Int through toInt.
            readableDuration = Tracks.buildReadableDuration(duration.toInt())
        }
        return readableDuration!!
    }

    override fun setBPM(pBpm: Float) {
        bpm = pBpm
    }

    override fun setSourceId(pSourceId: Int) {
        throw UnsupportedOperationException()
    }

    /**
     * Keys must match parseTrack: name is written as "title" and coverUrl as "cover". A null
     * legacyId is left out, and parseTrack reads it back as null. sourceId is not stored.
     */
    override fun toJson(): String {
        val json = JSONObject()
        json.put("id", id)
        json.put("title", name)
        json.put("artist", artist)
        json.put("duration", duration)
        json.put("cover", coverUrl)
        json.put("trackUrl", trackUrl)
        json.put("bpm", bpm)
        if (legacyId != null) {
            json.put("legacyId", legacyId)
        }
        return json.toString()
    }

    public companion object Parser {
        public fun parseTrack(json: String): MwmRenvozaTrack {
            val obj = JSONObject(json)
            // A missing key and an explicit JSON null both give null through isNull, and a present
            // but blank string such as " " becomes null through takeUnless.
            val legacyId = if (!obj.isNull("legacyId")) {
                obj.getString("legacyId").takeUnless { it.isBlank() }
            } else {
                null
            }
            // Every other key is required: org.json's getString, getLong and getDouble throw
            // JSONException when a key is missing, and bpm is read as a double and narrowed to
            // Float.
            return MwmRenvozaTrack(
                obj.getString("id"),
                obj.getString("title"),
                obj.getString("artist"),
                obj.getLong("duration"),
                obj.getString("cover"),
                obj.getString("trackUrl"),
                legacyId,
                obj.getDouble("bpm").toFloat()
            )
        }
    }
}
