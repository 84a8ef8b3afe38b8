/*
 * Shows a list of music source ids as settings rows, each with the source's name, an icon tinted
 * with the source's color, and a subtitle. getView inflates a row only when none is recycled and
 * tags it through setupViewHolder, then bindMusicSource refills the tagged holder on every call,
 * so reused rows never keep another source's data. The subtitle is shown only for special source
 * ids whose offline source reports that it is not available. Item ids come from each Integer's
 * hashCode and are declared stable.
 */
package com.renvoza.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.util.MusicSourceUtils;
import com.renvoza.core.session.TrackActions;
import com.renvoza.core.viewholders.MusicSourceSettingsViewHolder;

import java.util.List;

/**
 * Adapter to show a list of music sources.
 */
public class MusicSourceSettingsAdapter extends com.nhaarman.listviewanimations.ArrayAdapter<Integer> {

  private List<Integer> sources;


  /**
   * Music Source Settings Adapter Constructor.
   *
   * @param context to access to resources and services.
   * @param sources list of music source ids.
   */
  public MusicSourceSettingsAdapter(Context context, List<Integer> sources) {
    super(sources);

    this.sources = sources;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public long getItemId(int position) {
    // Integer.hashCode returns the int value itself, so a row's id equals its source id, and two
    // equal ids in the list share one item id.
    return getItem(position).hashCode();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_music_source_settings, parent, false);

      // The tag set here is read back by the cast below, so an override of setupViewHolder must
      // tag the view with a MusicSourceSettingsViewHolder or binding throws ClassCastException.
      setupViewHolder(convertView);
    }

    bindMusicSource((MusicSourceSettingsViewHolder) convertView.getTag(), position);

    return convertView;
  }

  protected void bindMusicSource(MusicSourceSettingsViewHolder holder, int position) {
    int sourceId = getItem(position);

    String musicSourceName =
        MusicSourceUtils.getNameForSourceId(holder.icon.getContext(), sourceId);
    holder.icon.setImageResource(MusicSourceUtils.getIconForSource(
        MultiSourceLibrary.getInstance().getSource(sourceId))
    );
    holder.icon.setColorFilter(MusicSourceUtils.getColorForSource(holder.icon.getContext(),
        sourceId));

    // Only special source ids can show the subtitle. For other ids it is hidden.
    if (TrackActions.isSpecialSourceId(sourceId)) {
      // Special ids are assumed to resolve to an OfflineSource in the multi-source manager; any
      // other type makes this cast throw.
      app.source.download.OfflineSource offlineSource =
          (app.source.download.OfflineSource) CoreState.getMultiSourceManager().getSource(sourceId);
      if (offlineSource.getActivityHandler().checkAvailable()) {
        // An available offline source hides the subtitle; an unavailable one shows it.
        holder.subtitle.setVisibility(View.GONE);
      } else {
        holder.subtitle.setVisibility(View.VISIBLE);
      }
    } else {
      holder.subtitle.setVisibility(View.GONE);
    }

    holder.title.setText(musicSourceName);
    holder.sourceType = sourceId;
  }

  protected void setupViewHolder(View view) {
    view.setTag(new MusicSourceSettingsViewHolder(view));
  }
}
