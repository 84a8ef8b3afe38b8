/*
 * Notifies a listener when a Track is added or removed.
 */
package com.renvoza.core.listeners;

import com.belberio.android.sdk.multisource.datamodels.Track;

public interface TrackListener {
  void onTrackRemoved(Track track);

  void onTrackAdded(Track track);
}
