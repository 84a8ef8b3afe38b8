package com.belberio.android.sdk.multisource.core;

import app.source.MusicSource;

/**
 * Called once for each MultiSourceLibrary.addSource, including when a source replaces one with the
 * same id.
 */
public interface SourceListener {

	/**
	 * Called when a new source is registered, and give the id of the source
	 * 
	 * @param source
	 * @param sourceId
	 */
	public void onSourceRegistered(MusicSource source, int sourceId);
}
