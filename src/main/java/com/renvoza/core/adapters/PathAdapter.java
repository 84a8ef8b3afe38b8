package com.renvoza.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvoza.core.R;

import java.io.File;

/**
 * Adapter to display the current path as a breadcrumb.
 */
public class PathAdapter extends ArrayAdapter<File> {

  /**
   * Create a PathAdapter.
   *
   * @param context to access to resources and services.
   */
  public PathAdapter(Context context) {
    // The resource passed here is not used for rows, because getView inflates A0 itself.
    super(context, R.layout.row_path);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      convertView = inflater.inflate(R.layout.row_path, parent, false);
      convertView.setTag(new PathViewHolder(convertView));
    }

    bindPath((PathViewHolder) convertView.getTag(), position);

    return convertView;
  }

  /**
   * Bind data to the viewholder.
   *
   * @param viewHolder of the row.
   * @param position   of the row in the adapter.
   */
  private void bindPath(PathViewHolder viewHolder, int position) {
    File file = getItem(position);

    viewHolder.label.setText(file.getName());

    // The first crumb hides its icon and uses the right padding as its left padding. For example,
    // a right padding of 16 gives a left padding of 16. Later crumbs use a left padding of 0 so
    // the label sits against the icon. Both branches set padding, so recycled rows that change
    // position are reset.
    if (position == 0) {
      viewHolder.icon.setVisibility(View.GONE);

      viewHolder.label.setPadding(
          viewHolder.label.getPaddingRight(),
          viewHolder.label.getPaddingTop(),
          viewHolder.label.getPaddingRight(),
          viewHolder.label.getPaddingBottom()
      );
    } else {
      viewHolder.icon.setVisibility(View.VISIBLE);

      viewHolder.label.setPadding(
          0,
          viewHolder.label.getPaddingTop(),
          viewHolder.label.getPaddingRight(),
          viewHolder.label.getPaddingBottom()
      );
    }
  }

  /**
   * ViewHolder for the path.
   */
  private static class PathViewHolder {

    public TextView label;
    public ImageView icon;

    /**
     * PathViewHolder constructor.
     *
     * @param view of the row.
     */
    public PathViewHolder(View view) {
      super();

      icon = (ImageView) view.findViewById(R.id.k5);
      label = (TextView) view.findViewById(R.id.l5);
    }

  }
}
