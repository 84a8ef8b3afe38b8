/*
 * Turns library events into named analytics events and sends them through the one EventLogger
 * given at construction. Each method either does nothing, or passes a fixed event name and a
 * parameter string to logEvent. The parameter string is empty for the plain events and a
 * serialized JSONObject for the music-source and track-load reports. Numeric source ids are first
 * mapped through MusicSource to a lowercase name, so the source event carries that name rather
 * than the raw integer.
 */
package com.renvoza.edjingexpert.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.event.LibraryEventManager;
import com.ralvalor.sdk.eventkit.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expert implementation of {@link LibraryEventManager}
 */

public class ExpertAnalyticsTracker implements LibraryEventManager {

	/**
	 * Each constant carries the string written into the "source" parameter of the music-source
	 * event, and NOT_SET is returned only as the fallback for an unlisted id.
	 */
	enum MusicSource {
		NOT_SET("not_set"),
		LOCAL("local"),
		RENVOZA_TRACKS("renvoza-tracks"),
		DEEZER("deezer"),
		SOUNDCLOUD("soundcloud"),
		TIDAL("tidal"),
		MIXES("mixes"),
		MULTISOURCE("multisource"),
		FOLDER("folder");

		final String sourceName;

		MusicSource(String sourceName) {
			this.sourceName = sourceName;
		}

		/**
		 * Unlisted ids, for example 5, fall to NOT_SET rather than throwing, so callers always get
		 * a usable name. The ids are not contiguous, and FOLDER is reached through a negative id.
		 */
		static MusicSource fromId(int id) {
			switch (id) {
				case 0:
					return LOCAL;
				case 1:
					return MIXES;
				case 2:
					return DEEZER;
				case 3:
					return SOUNDCLOUD;
				case 10:
					return MULTISOURCE;
				case 11:
					return RENVOZA_TRACKS;
				case 12:
					return TIDAL;
				case -1223:
					return FOLDER;
				default:
					return NOT_SET;
			}
		}
	}

	/**
	 * Every event this class emits goes through this logger.
	 */
	private final EventLogger eventLogger;

	public ExpertAnalyticsTracker(@NonNull EventLogger eventLogger) {
		this.eventLogger = eventLogger;
	}

	@Override
	public void startSession() {
	}

	@Override
	public void logSoundcloudLoginClick() {
		eventLogger.logEvent("library_soundcloud_login_button_clicked", "");
	}

	@Override
	public void logTrack(Track track, String sourceLibrary) {
	}

	@Override
	public void logFeatureCompletion(FeatureType feature, String contentAlias, CompletionType completionType) {
		//TODO not yet implemented
	}

	@Override
	public void logSearch(String searchQuery) {
		// The search query is passed unchanged as the event parameter.
		eventLogger.logEvent("library_search_executed", searchQuery);
	}

	@Override
	public void logFeatureUse(FeatureType featureType, String sourceName) {
	}

	@Override
	public void logPlaybackStart(PlaybackStep step) {
		//TODO not yet implemented
	}

	@Override
	public void logPlaybackEnd(PlaybackStep step) {
		//TODO not yet implemented
	}

	@Override
	public void logPlaybackStep(PlaybackStep step) {
		//TODO not yet implemented
	}

	@Override
	public void logMusicSourceSelected(int sourceId) {
		MusicSource musicSource = MusicSource.fromId(sourceId);
		// A JSONException from put is swallowed, so a failed build drops the event silently
		// instead of propagating. For id 3 the logged parameter is {"source":"soundcloud"}.
		try {

			JSONObject params = new JSONObject();
			params.put("source", musicSource.sourceName);
			eventLogger.logEvent("library_music_source_selected", params.toString());
		} catch (JSONException ignored) {
		}
	}

	@Override
	public void setBrowseMode(BrowseMode mode) {
	}

	@Override
	public void logPlaylistCreated() {
		eventLogger.logEvent("library_playlist_created", "");
	}

	@Override
	public void logFeaturePurchase(FeatureType feature, String contentAlias, PurchaseMethod method) {
		//TODO not yet implemented
	}

	@Override
	public void logTrackLoad(int errorCode, @Nullable String errorMessage, @Nullable String fileMimeType, @Nullable String filePath) {
		// Only the error code is always present, and each nullable field is added only when it is
		// non-null. For example, a call with code 2, a mime type and a null message and path
		// yields just the two keys ss_error_code and file_mime_type.
		try {
			JSONObject params = new JSONObject();
			params.put("ss_error_code", errorCode);
			if (errorMessage != null) {
				params.put("ss_error_message", errorMessage);
			}
			if (fileMimeType != null) {
				params.put("file_mime_type", fileMimeType);
			}
			if (filePath != null) {
				params.put("file_path", filePath);
			}

			eventLogger.logEvent("soundsystem_load_error_report", params.toString());
		} catch (JSONException ignored) {
		}
	}
}
