/*
 * Shows an array of image source strings as a grid or list of rounded-corner images, loading each
 * one with Glide into the t1 view of the y0 layout.
 */
package com.renvoza.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.renvoza.core.R;
import com.renvoza.core.image.RoundedTransform;

public class ImageAdapter extends BaseAdapter {

  private Context context;
  private String[] items;

  public ImageAdapter(Context context, String[] items) {
    this.context = context;
    this.items = items;
  }

  @Override
  public int getCount() {
    return items.length;
  }

  @Override
  public Object getItem(int position) {
    return items[position];
  }

  @Override
  public long getItemId(int position) {
    // Every item reports the same id, 0, so ids cannot tell rows apart.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;

    if (v == null) {
      LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = vi.inflate(R.layout.y0, null);
    }

    ImageView imageView = v.findViewById(R.id.t1);

    // A new transformation is built on every getView call; its corner radius is the R.dimen.e
    // dimension converted to pixels, and the image is fit inside the view.
    BitmapTransformation transformation = new RoundedTransform().build()
        .setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.e))
        .setScaleType(ImageView.ScaleType.FIT_CENTER)
        .createTransformation();

    String item = (String) getItem(position);
    // Glide is given the application context, so the load is not tied to this adapter's context;
    // the placeholder shows until the item string, used as the load source, resolves.
    Glide.with(context.getApplicationContext())
        .load(item)
        .transform(transformation)
        .placeholder(R.drawable.w)
        .into(imageView);
    return v;
  }
}
