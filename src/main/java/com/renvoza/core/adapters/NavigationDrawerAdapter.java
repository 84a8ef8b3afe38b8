package com.renvoza.core.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.models.MusicSourceNavigationDrawerItem;
import com.renvoza.core.models.NavigationDrawerItem;
import com.renvoza.core.util.CoreUtils;
import com.renvoza.core.util.MusicSourceUtils;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrackSource;

import java.util.List;

/**
 * Adapter for the Navigation Drawer.
 */
public class NavigationDrawerAdapter extends ArrayAdapter<NavigationDrawerItem> {

  private List<NavigationDrawerItem> items;

  /**
   * Defaults to 0, so the first item is drawn as selected until this is changed.
   */
  private int selectedPosition;

  /**
   * Navigation Drawer Adapter constructor.
   *
   * @param context of the screen.
   * @param items   of the Navigation Drawer.
   */
  public NavigationDrawerAdapter(Context context, List<NavigationDrawerItem> items) {
    super(context, R.layout.row_navigation_drawer, items);

    // This is the same list ArrayAdapter uses, so add and remove calls on the adapter show up
    // here.
    this.items = items;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if (view == null) {
      view = createView(parent);
    }

    bindItem(view, position);
    return view;
  }

  /**
   * Retrieves the list of items.
   *
   * @return items displayed in the adapter.
   */
  public List<NavigationDrawerItem> getItems() {
    return items;
  }

  /**
   * Sets the selected position and refreshes the list.
   *
   * @param selectedPosition the position of the selected item.
   */
  public void setSelectedPosition(int selectedPosition) {
    this.selectedPosition = selectedPosition;
    notifyDataSetChanged();
  }

  // Text and icon color of a selected music source item.
  private int getMusicSourceColor(Context context, int musicSourceId) {
    // Only ids 0, 2, 3, 11 and 12 are accepted. Any other source throws once its item becomes
    // selected, so a new source needs a case here.
    switch (musicSourceId) {
      case 0:
      case 2:
      case 3:
      case 11:
        return ContextCompat.getColor(context, R.color.H);
      case 12: {
        return ContextCompat.getColor(context, R.color.m);
      }
      default:
        throw new IllegalArgumentException("Unsupported music source id. Found: " + musicSourceId);
    }
  }

  private void bindItem(View view, int position) {
    final NavigationDrawerItem item = getItem(position);

    NavigationViewHolder viewHolder = (NavigationViewHolder) view.getTag();

    viewHolder.icon.setImageResource(item.getIconResourceId());
    viewHolder.icon.setVisibility(View.VISIBLE);
    viewHolder.label.setText(item.getName());

    // Alpha is set in every branch, so recycled rows never keep a previous item's alpha. Selected
    // rows get 1.0, demo-locked rows 0.1 and the rest 0.5.
    if (position == selectedPosition) {
      if (item instanceof MusicSourceNavigationDrawerItem) {
        Context context = getContext();
        MusicSourceNavigationDrawerItem musicSourceItem = (MusicSourceNavigationDrawerItem) item;
        int colorForSource =
            getMusicSourceColor(context, musicSourceItem.getMusicSource().getId());

        viewHolder.label.setTextColor(colorForSource);
        // ImageView.setImageTintList needs API level 21 or higher.
        viewHolder.icon.setImageTintList(ColorStateList.valueOf(colorForSource));
        viewHolder.background.setBackgroundColor(
            MusicSourceUtils.getColorForSource(getContext(), musicSourceItem.getMusicSource()
                .getId()));
      } else {
        viewHolder.label.setTextColor(ContextCompat.getColor(getContext(), R.color.H));
        viewHolder.background.setBackgroundColor(CoreUtils.getThemeColor(getContext()));
      }
      viewHolder.icon.setAlpha(1.0f);
      viewHolder.label.setAlpha(1.0f);
    } else {
      int defaultColor = ContextCompat.getColor(getContext(), R.color.H);
      viewHolder.label.setTextColor(defaultColor);
      viewHolder.icon.setImageTintList(ColorStateList.valueOf(defaultColor));

      // In demo mode, every music source except MwmRenvozaTrackSource is dimmed to 0.1 with its own
      // background color.
      if (CoreState.isDemoMode() && item instanceof MusicSourceNavigationDrawerItem
          && !(((MusicSourceNavigationDrawerItem) item).getMusicSource() instanceof MwmRenvozaTrackSource)) {
        viewHolder.background.setBackgroundColor(
            ContextCompat.getColor(getContext(), R.color.u)
        );
        viewHolder.icon.setAlpha(0.1f);
        viewHolder.label.setAlpha(0.1f);
      } else {
        viewHolder.background.setBackgroundColor(
            ContextCompat.getColor(getContext(), R.color.G)
        );
        viewHolder.icon.setAlpha(0.5f);
        viewHolder.label.setAlpha(0.5f);
      }
    }
  }

  private View createView(ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View view = inflater.inflate(R.layout.row_navigation_drawer, parent, false);
    view.setTag(new NavigationDrawerAdapter.NavigationViewHolder(view));

    return view;
  }

  /**
   * NavigationViewHolder that represents an item in the NavigationDrawer.
   */
  protected static class NavigationViewHolder {

    View background;
    ImageView icon;
    TextView label;

    /**
     * Navigation Drawer View Holder Constructor with view representing an item.
     *
     * @param view of the item in the navigation drawer.
     */
    protected NavigationViewHolder(View view) {
      icon = (ImageView) view.findViewById(R.id.o5);
      label = (TextView) view.findViewById(R.id.p5);
      background = view.findViewById(R.id.n5);
    }
  }
}
