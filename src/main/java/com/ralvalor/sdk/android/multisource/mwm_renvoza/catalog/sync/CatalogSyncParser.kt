/*
 * Turns catalog and manifest JSON text into model objects with org.json. parseCatalog first
 * compares the top-level version with the configured catalogJsonVersion and returns null if they
 * differ. Otherwise it walks the playlist, each track, and each track's genres, cover and files
 * through the private helpers. A missing or wrongly typed required key throws JSONException out of
 * either public method. parseManifest does no version check and reads only version and url.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.catalog.sync

import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaCatalogConfiguration
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogCovers
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogPlaylist
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogTrack
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.UnlockCondition
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.logging.Logger2
import org.json.JSONException
import org.json.JSONObject

internal class CatalogSyncParser(
    private val catalogConfiguration: MwmRenvozaCatalogConfiguration,
    private val logger: Logger2
) : CatalogSynchronizationParser {

    @Throws(JSONException::class)
    override fun parseCatalog(content: String): CatalogPlaylist? {
        val json = JSONObject(content)
        val version = json.getString("version")
        // The versions must match exactly, so any difference rejects the whole catalog with null
        // instead of giving a partial parse.
        if (version != catalogConfiguration.catalogJsonVersion) {
            val message = "Json content to parsing hasn't the same version of parser : " +
                    "json version : " + version +
                    " | parser version : " + catalogConfiguration.catalogJsonVersion
            logger.error(TAG, message)
            return null
        }
        return parseCatalogObject(json)
    }

    @Throws(JSONException::class)
    override fun parseManifest(content: String): CatalogSynchronizationManifest {
        val json = JSONObject(content)
        val version = json.getString("version")
        val url = json.getString("url")
        return CatalogSynchronizationManifest(version, url)
    }

    @Throws(JSONException::class)
    private fun parseCoverObject(json: JSONObject): CatalogCovers {
        val small = json.getString("small")
        val medium = json.getString("medium")
        val large = json.getString("large")
        return CatalogCovers(small, medium, large)
    }

    @Throws(JSONException::class)
    private fun parseCatalogObject(json: JSONObject): CatalogPlaylist {
        val id = json.getString("id")
        val title = json.getString("title")
        val tracks: MutableList<CatalogTrack> = mutableListOf()
        val jsonTracks = json.getJSONArray("tracks")
        // Tracks keep the array order, and one malformed track aborts the whole catalog through
        // JSONException.
        for (i in 0 until jsonTracks.length()) {
            val jsonTrack = jsonTracks.getJSONObject(i)
            val track = parseTrackObject(jsonTrack)
            tracks.add(track)
        }
        return CatalogPlaylist(id, title, tracks)
    }

    @Throws(JSONException::class)
    private fun parseTrackObject(json: JSONObject): CatalogTrack {
        val id = json.getString("id")
        val title = json.getString("title")
        // getInt truncates a fractional number, so a duration of 215.7 becomes 215.
        val durationInSeconds = json.getInt("duration")
        val artist = json.getString("artist")
        // bpm is read as a double and then narrowed to Float.
        val bpm = json.getDouble("bpm").toFloat()
        val strUnlockCondition = json.getString("unlock_condition")

        // mutableSetOf keeps insertion order and drops repeats, so ["pop","pop","rock"] becomes
        // the list pop, rock.
        val genresSet = mutableSetOf<String>()
        val jsonGenres = json.getJSONArray("genres")
        for (i in 0 until jsonGenres.length()) {
            val genre = jsonGenres.getString(i)
            genresSet.add(genre)
        }

        val jsonCover = json.getJSONObject("cover")
        val cover = parseCoverObject(jsonCover)

        val jsonFiles = json.getJSONObject("files")
        val fileUrl = parseTrackFiles(jsonFiles)

        // A blank unlock id is treated as no unlock id
        var unlockId: String? = null
        // isNull is true both for an absent key and for an explicit JSON null, and either case
        // leaves unlockId null.
        if (!json.isNull("unlock_id")) {
            unlockId = json.getString("unlock_id")
            unlockId = if (unlockId.isNullOrBlank()) null else unlockId
        }

        val unlockCondition = UnlockCondition.fromValue(strUnlockCondition)

        return CatalogTrack(
            id,
            title,
            durationInSeconds,
            artist,
            bpm,
            unlockCondition,
            genresSet.toList(),
            cover,
            fileUrl,
            unlockId,
        )
    }

    @Throws(JSONException::class)
    private fun parseTrackFiles(json: JSONObject): String {
        return json.getString("android")
    }

    companion object {
        private const val TAG = "CatalogSyncParser"
    }
}
