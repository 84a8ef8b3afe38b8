/*
 * Binds a list of ResolveInfo entries to rows of the row_share_app layout, showing each entry's
 * icon and label loaded through the PackageManager taken from the constructor's context.
 */
package com.renvoza.core.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvoza.core.R;

import java.util.List;

public class AppListAdapter extends ArrayAdapter<ResolveInfo> {

  private List<ResolveInfo> resolveInfos;
  private PackageManager packageManager;

  public AppListAdapter(Context context, int ressource,
      List<ResolveInfo> resolveInfos) {
    super(context, ressource, resolveInfos);

    this.resolveInfos = resolveInfos;
    packageManager = context.getPackageManager();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;

    if (v == null) {
      LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
      // Inflation happens only when there is no recycled row; a reused row keeps its views and
      // only has its icon and text replaced below.
      v = vi.inflate(R.layout.row_share_app, null);
    }

    // The position is the row's index in the list given to the constructor, which is also the list
    // the ArrayAdapter base was built with.
    ResolveInfo resolveInfo = resolveInfos.get(position);

    ImageView imageViewAppIcon = v.findViewById(R.id.c2);
    imageViewAppIcon.setImageDrawable(resolveInfo.loadIcon(packageManager));

    TextView textViewAppName = v.findViewById(R.id.p3);
    textViewAppName.setText(resolveInfo.loadLabel(packageManager));
    return v;
  }
}
