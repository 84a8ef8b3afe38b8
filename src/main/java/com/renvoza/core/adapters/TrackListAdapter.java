/*
 * Mirrors the QueueManager singleton's track list as rows with title, artist, duration, an
 * optional BPM and a cover, and supplies the undo views used by swipe-to-dismiss. The constructor
 * stores the context, loads the queue's tracks, then reads the highlighted and dimmed alpha values
 * from dimension resources. isStale reloads the whole list from the queue each time it is asked
 * and then reports false. Each row is inflated once, tagged by setupViewHolder and rebound by
 * bindViewHolder, which fades tracks that are not ready. The queue observer callbacks do nothing
 * and return false.
 */
package com.renvoza.core.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrack;
import com.renvoza.core.R;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.session.TrackActions;
import com.renvoza.core.viewholders.CurrentListViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Current tracks list view.
 */
public class TrackListAdapter extends com.nhaarman.listviewanimations.ArrayAdapter<Track>
    implements QueueManager.QueueStateObserver,
    com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter {
  /**
   * Context to use to get resources or data.
   */
  protected  Context context;
  /**
   * Passed to getCover as the requested size; they start at 0 and nothing in this class assigns
   * them.
   */
  protected int coverHeight;
  protected int coverWidth;
  /**
   * Both are final, so they are set once in the constructor from float dimension resources and
   * shared by every row.
   */
  private final float highlightedAlpha;
  private final float dimmedAlpha;
  /**
   * Loaded only on low devices, which are also the only case that reads it, so it stays null
   * elsewhere without being used.
   */
  @Nullable
  private Drawable placeholderDrawable;

  /**
   * Creates an adapter with a context.
   *
   * @param context to inject.
   */
  public TrackListAdapter(Context context) {
    this.context = context;
    loadTracks();
    if (BaseApplication.isLowDevice()) {
      placeholderDrawable = ContextCompat.getDrawable(context, R.drawable.w);
    }
    TypedValue typedValue = new TypedValue();
    Resources resources = this.context.getResources();
    // The same TypedValue is reused for both reads; each getValue overwrites it before getFloat
    // reads the result.
    resources.getValue(R.dimen.P, typedValue, true);
    highlightedAlpha = typedValue.getFloat();

    resources.getValue(R.dimen.Q, typedValue, true);
    dimmedAlpha = typedValue.getFloat();
  }

  @Override
  public boolean isStale() {
    // Reloading here keeps the adapter in step with the queue every time staleness is checked, and
    // returning false reports that no further refresh is needed.
    loadTracks();
    return false;
  }

  // Returns the child view with id B6 of an item view.
  @NonNull
  @Override
  public View getUndoClickView(@NonNull View item) {
    return item.findViewById(R.id.B6);
  }

  // Inflates a new row with layout L0.
  @NonNull
  @Override
  public View getUndoView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    return LayoutInflater.from(parent.getContext()).inflate(R.layout.row_queue_undo, parent, false);
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public long getItemId(int position) {
    // Equal tracks share a hashCode and so an item id, which the stable-id contract above relies
    // on.
    return getItem(position).hashCode();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.u0, parent, false);

      setupViewHolder(convertView);
    }

    bindViewHolder((CurrentListViewHolder) convertView.getTag(), position);

    return convertView;
  }

  protected void bindViewHolder(CurrentListViewHolder holder, int positionItem) {
    Track track = (Track) getItem(positionItem);

    holder.positionItem = positionItem;
    holder.title.setText(track.getTrackName());
    holder.artist.setText(track.getTrackArtist());
    holder.duration.setText(track.getTrackReadableDuration());
    holder.track = track;

    // For a BPM of 0 the text is left as the previous bind wrote it, but the visibility step near
    // the end hides the view, so an old value is never shown.
    if (track.getBPM() != 0) {
      holder.bpm.setText(String.valueOf(track.getBPM()));
    }

    if (track instanceof SoundcloudTrack) {
      holder.soundCloudSourceIcon.setVisibility(View.VISIBLE);
    } else {
      holder.soundCloudSourceIcon.setVisibility(View.GONE);
    }

    // On low devices Glide is skipped and every row gets the same shared placeholder.
    if (BaseApplication.isLowDevice()) {
      holder.cover.setImageDrawable(placeholderDrawable);
    } else {
      Glide.with(context.getApplicationContext())
          .load(track.getCover(coverHeight, coverWidth))
          .placeholder(R.drawable.w)
          .into(holder.cover);
    }

    // Ready tracks use the highlighted alpha and all others the dimmed one, so rows that are not
    // ready look faded.
    if (TrackActions.isTrackReady(holder.parent.getContext().getApplicationContext(), track)) {
      holder.parent.setAlpha(highlightedAlpha);
    } else {
      holder.parent.setAlpha(dimmedAlpha);
    }
    holder.reorder.setVisibility(View.VISIBLE);
    holder.delete.setVisibility(View.VISIBLE);

    if (track.getBPM() != 0) {
      holder.bpm.setVisibility(View.VISIBLE);
    } else {
      holder.bpm.setVisibility(View.GONE);
    }

    holder.duration.setVisibility(View.VISIBLE);
  }

  protected void setupViewHolder(View view) {
    view.setTag(new CurrentListViewHolder(view, this));
  }

  @Override
  public boolean onQueueEmpty() {
    return false;
  }

  @Override
  public boolean onTrackMoved() {
    return false;
  }

  @Override
  public boolean onTrackRemoved() {
    return false;
  }

  /**
   * get a copy list of the tracks.
   *
   * @return a shallow copy of the list
   */
  public List<Track> getTracksCopy() {
    // The new list holds the same Track objects, so changing the copy does not change the adapter,
    // though changes made to a track through it do.
    return new ArrayList<Track>(getItems());
  }

  /**
   * Inserts all tracks from queue manager.
   */
  @SuppressLint("NewApi")
  public void loadTracks() {
    List<Track> tracks = QueueManager.getInstance().getTracks();

    // The list is cleared before the queue's tracks are added, so repeated loads replace the rows
    // instead of appending duplicates.
    clear();


    addAll(tracks);

    notifyDataSetChanged();
  }
}
