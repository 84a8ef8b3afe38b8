/*
 * Converts a track of any source into a DjitTrack entry for a playlist, and converts an entry back
 * into a track of its own source. toDjitTrack keeps the original track's source id, data type and
 * json. fromDjitTrack picks the track class from the stored data type, parses the json into it and
 * sets the source id again.
 */
package com.belberio.android.sdk.multisource.playlistmultisource.djitplaylist;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.deezer.model.DeezerTrack;
import com.belberio.android.sdk.multisource.local.data.LocalTrack;
import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrack;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrack;
import com.ralvalor.sdk.android.multisource.tidal.TidalTrack;

/**
 * Turns a track of any source into a {@link DjitTrack}, and back.
 */
public class DjitTrackBuilder {

    /**
     * Keeps the track's source id, data type and json, and the texts shown in the lists.
     */
    public DjitTrack toDjitTrack(Track track, long playlistId, int position) {
        DjitTrack djitTrack = new DjitTrack();
        djitTrack.playlistId = playlistId;
        djitTrack.position = position;
        // The source id and data type are saved beside the json, because fromDjitTrack needs them
        // to rebuild the track.
        djitTrack.originTrackSourceId = track.getSourceId();
        djitTrack.originTrackDataType = track.getDataType();
        djitTrack.originTrackJson = track.toJson();
        djitTrack.name = track.getTrackName();
        djitTrack.artist = track.getTrackArtist();
        djitTrack.album = track.getTrackAlbum();
        djitTrack.duration = track.getTrackDuration();
        // The cover is asked for at size 0 by 0, and whatever the source gives for that is stored
        // and later returned at every size.
        djitTrack.cover = track.getCover(0, 0);
        return djitTrack;
    }

    /**
     * @return the original track, in its own source; null for a data type no source reads.
     */
    public Track fromDjitTrack(DjitTrack djitTrack) {
        String json = djitTrack.originTrackJson;
        Track track;
        // The stored data type decides which class parses the json. Each case supports only tracks
        // whose class handles that json.
        switch (djitTrack.getOriginTrackDataType()) {
            case 100:
                track = new LocalTrack();
                track.fromJson(json);
                break;
            case 200:
                track = new DeezerTrack();
                track.fromJson(json);
                break;
            case 400:
                track = new SoundcloudTrack();
                track.fromJson(json);
                break;
            case 700:
                track = new RenriDex();
                track.fromJson(json);
                break;
            case 1200:
                // These two parsers return their track directly, so the source id is not reset at
                // the end for them.
                return MwmRenvozaTrack.Parser.parseTrack(json);
            case 1300:
                return TidalTrack.Companion.parseTrack(json);
            // An unknown data type gives null, and DjitPlaylistMultisource.addTracks then skips
            // the entry.
            default:
                return null;
        }
        // The source id is set again after parsing, from the id stored when the entry was made.
        track.setSourceId(djitTrack.getOriginTrackSourceId());
        return track;
    }
}
