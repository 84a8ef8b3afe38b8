package com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded

/**
 * Here duration is an Int, while MwmRenvozaTrack stores a Long. Only unlockId may be null; every
 * other field is required.
 */
public data class CatalogTrack(
        val id: String,
        val title: String,
        val duration: Int,
        val artist: String,
        val bpm: Float,
        val unlockCondition: UnlockCondition,
        val genres: List<String>,
        val cover: CatalogCovers,
        val fileUrl: String,
        val unlockId: String?
) {
    override fun toString(): String {
        return "MwmRenvozaCatalogTrack(id=$id, title=$title, duration=$duration, " +
                "artist=$artist, bpm=$bpm, unlockCondition=$unlockCondition, genres=$genres, " +
                "cover=$cover, fileUrl=$fileUrl, unlockId=$unlockId)"
    }
}
