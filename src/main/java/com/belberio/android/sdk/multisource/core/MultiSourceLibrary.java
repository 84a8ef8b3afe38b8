package com.belberio.android.sdk.multisource.core;

import android.content.Context;

import androidx.annotation.Nullable;

import app.source.MusicSource;
import app.source.offline.Identifiable;

import com.belberio.android.sdk.multisource.core.data.DataSource;
import com.belberio.android.sdk.multisource.core.error.ErrorReporter;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.util.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RestAdapter;

/**
 * MultiSourceLibrary is used to initialize a library of music sources
 * and objects to access them.
 * See {@link MusicSource}.
 */
public class MultiSourceLibrary {
	/**
	 * The instance of the framework
	 */
	private static MultiSourceLibrary instance = null;
	/**
	 * Context
	 */
	private Context context = null;
	/**
	 * Own DataSource
	 */
	private DataSource dataSource = null;
	/**
	 * Log level
	 */
	private RestAdapter.LogLevel logLevel;
	/**
	 * Listeners notified when a source is registered
	 */
	private List<SourceListener> listeners;
	/**
	 * Result from all sources
	 */
	private Map<Integer, Identifiable> searchResults;
	/**
	 * MusicSources sources
	 */
	private Map<Integer, MusicSource> sources;
	/**
	 * Search result
	 */
	private SearchResult result = null;
	/**
	 * Flags
	 */
	private boolean[] flags = null;

	/**
	 * Get the instance of the library
	 * 
	 * @return the library instance
	 * @throws IllegalArgumentException if the library is not initialized
	 */
	public static MultiSourceLibrary getInstance() {
		// instance is set only by Builder.build(). Until then this throws
		// IllegalArgumentException.
		if (instance == null) {
			throw new IllegalArgumentException("Library is not initialized.");
		}
		return instance;
	}

	/**
	 * Initialize the library
	 */
	private void initialize() {
		// Runs after every builder source has been added. Only the sources still in the map get
		// init, so a source that was replaced by a later one with the same id is never
		// initialized.
		dataSource = new DataSource(context);
		for (MusicSource source : sources.values()) {
			source.init(context);
		}
	}

	/**
	 * Both arguments are checked here and again in the Builder constructor.
	 */
	public static Builder builder(Context context, ErrorListener errorListener) {
		Preconditions.checkNotNull(context);
		Preconditions.checkNotNull(errorListener);

		return new Builder(context, errorListener);
	}

	/**
	 * @param listener the listener to add
	 */
	public void addListener(SourceListener listener) {
		// Adding an equal listener twice is ignored, so each listener is notified once per source.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void addSource(MusicSource source) {
		Preconditions.checkNotNull(source);

		int sourceId = source.getId();

		// A source whose id is already present replaces the earlier one, and listeners are
		// notified either way.
		sources.put(sourceId, source);

		// notify all listeners:
		for (SourceListener listener : listeners) {
			// Sources added through the Builder notify nobody, because listeners can be attached
			// only after build() has returned.
			listener.onSourceRegistered(source, sourceId);
		}
	}

	/**
	 * Put a result for a source
	 *
	 * @param result
	 * @param sourceId
	 */
	public void putResult(Identifiable result, int sourceId) {
		// Keeps one result per source id; a later put for the same id replaces the earlier result.
		searchResults.put(sourceId, result);
	}

	/**
	 * Getter
	 *
	 * @return the result of a search
	 */
	public SearchResult getResult() {
		return result;
	}


	/**
	 * Retrieve the result of a search from a musicsource
	 *
	 * @param sourceId the id of the result
	 * @return the result from a source.
	 */
	public Identifiable findResult(int sourceId) {
		// Same outcome as searchResults.get(sourceId); returns null when that id has no result.
		for (Map.Entry<Integer, Identifiable> entry : searchResults.entrySet()) {
			if (entry.getKey() == sourceId) {
				return entry.getValue();
			}
		}
		return null;
	}


	/**
	 * @param sourceId the id of the source
	 * @return the musicsource
	 */
	public MusicSource getSource(int sourceId) {
		// Returns null when no source is registered under that id.
		return sources.get(sourceId);
	}

	/**
	 * @param listener the listener to remove
	 */
	public void removeListener(SourceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @param context  The context
	 * @param logLevel The log level
	 */
	private MultiSourceLibrary(Context context, RestAdapter.LogLevel logLevel,
							   @Nullable ErrorListener errorListener) {
		Preconditions.checkNotNull(context);
		// build() passes the builder's logLevel straight through, so setLogLevel must be called
		// before build().
		Preconditions.checkNotNull(logLevel);

		this.context = context;
		this.logLevel = logLevel;

		// The listener is handed to ErrorReporter statically rather than kept on this instance.
		ErrorReporter.setErrorListener(errorListener);

		result = new SearchResult();
		searchResults = new HashMap<>();
		sources = new HashMap<>();
		listeners = new ArrayList<>();
		flags = new boolean[7];
		// All seven flags start out true.
		Arrays.fill(flags, true);
	}

	/**
	 * SearchResult class holding info for all opened result
	 */
	public class SearchResult {
		/**
		 * page stays -1 and cursor and query stay null until the setters are called.
		 */
		private int page = -1;
		private String cursor = null;
		private String query = null;
		private List<Track> tracks = new ArrayList<>();
		/**
		 * The playlist the playlist dialogs work on: its source (0, the local source, by
		 * default), its id, its name and the new name it is given.
		 */
		private int sourceId = 0;
		private String playlistId = null;
		private String playlistName = null;
		private String playlistNewName = null;

		public String getQuery() {
			return query;
		}

		public String getCursor() {
			return cursor;
		}

		public int getPage() {
			return page;
		}

		public List<Track> getTracks() {
			// Returns the list held by this object, so changes made by a caller affect this
			// SearchResult.
			return tracks;
		}

		public void setQuery(String query) {
			this.query = query;
		}

		public void setCursor(String cursor) {
			this.cursor = cursor;
		}

		public void setPage(int page) {
			this.page = page;
		}

		public int getSourceId() {
			return sourceId;
		}

		public String getPlaylistId() {
			return playlistId;
		}

		public String getPlaylistName() {
			return playlistName;
		}

		public String getPlaylistNewName() {
			return playlistNewName;
		}

		public void setPlaylistId(String playlistId) {
			this.playlistId = playlistId;
		}

		public void setPlaylistNewName(String playlistNewName) {
			this.playlistNewName = playlistNewName;
		}

		/**
		 * Keeps the name typed for the playlist to create; CreatePlaylistDialog then creates it
		 * with {@link #getTracks()} in the source {@link #getSourceId()}.
		 */
		public void createPlaylist(String name) {
			this.playlistName = name;
		}
	}

	/**
	 * Builder used for {@link MultiSourceLibrary}.
	 */
	public static class Builder {
		private final Context context;
		private final ErrorListener errorListener;
		private final List<MusicSource> sources;
		private final List<Identifiable> results;
		private RestAdapter.LogLevel logLevel;

		private Builder(Context context, ErrorListener errorListener) {
			Preconditions.checkNotNull(context);
			Preconditions.checkNotNull(errorListener);

			// Stores the application context, so an Activity passed in is not held by the builder
			// or the library.
			this.context = context.getApplicationContext();
			this.errorListener = errorListener;

			sources = new ArrayList<>();
			results = new ArrayList<>();
		}

		/**
		 * Add a source
		 *
		 * @param source
		 * @return builder instance
		 */
		public Builder addSource(MusicSource source) {
			Preconditions.checkNotNull(source);

			sources.add(source);
			return this;
		}

		public Builder addResult(Identifiable result) {
			Preconditions.checkNotNull(result);

			results.add(result);
			return this;
		}

		/**
		 * Specify the log level.
		 *
		 * @param logLevel
		 * @return builder instance.
		 */
		public Builder setLogLevel(RestAdapter.LogLevel logLevel) {
			Preconditions.checkNotNull(logLevel);

			this.logLevel = logLevel;
			return this;
		}

		/**
		 * Build the library, /!\ will also initialize it.
		 *
		 * @return library instance.
		 */
		public MultiSourceLibrary build() {
			// Order matters here: sources first, then results, then initialize, then the singleton
			// is published. While source init runs, getInstance() still returns the previous
			// library, or throws if there is none.
			MultiSourceLibrary mslib = new MultiSourceLibrary(context, logLevel, errorListener);

			int sourceCount = sources.size();
			for (int i = 0; i < sourceCount; i++) {
				mslib.addSource(sources.get(i));
			}

			int resultCount = results.size();
			for (int i = 0; i < resultCount; i++) {
				Identifiable identifiable = results.get(i);
				// Each result is keyed by its own getId(), so two results with the same id leave
				// only the later one.
				mslib.putResult(identifiable, identifiable.getId());
			}

			mslib.initialize();

			// Every build() replaces the singleton, even if a library already exists.
			instance = mslib;
			return instance;
		}
	}
}
