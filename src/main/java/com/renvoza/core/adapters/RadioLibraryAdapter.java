package com.renvoza.core.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.belberio.android.sdk.multisource.datamodels.Radio;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.util.StringUtils;
import com.renvoza.core.viewholders.deezer.RadioLibraryViewHolder;

import java.util.List;

public class RadioLibraryAdapter extends AbstractListAdapter<Radio> {

  /**
   * Source to get the radio from.
   */
  protected final DeezerProvider myProvider;
  @Nullable
  private Drawable placeholderDrawable;
  /**
   * RadioLibraryAdapter constructor.
   *
   * @param context  to access to resources and services.
   */
  public RadioLibraryAdapter(Context context, DeezerProvider myProvider) {
    super(context, R.layout.row_radio_library);

    this.context = context;
    // The super constructor has already stored the context, and sectionsEnabled already defaults
    // to true.
    sectionsEnabled = true;
    this.myProvider = myProvider;
    if (BaseApplication.isLowDevice()) {
      placeholderDrawable = ContextCompat.getDrawable(context, R.drawable.w);
    }
  }

  // Section indicator text for the item at the given position.
  @Override
  public String getSectionTitle(int position, int sectionIndex) {
    Radio radio = getItem(position);

    // Selecting position 0 turns every section label into " # ".
    if (orderType == 0) {
      return " # ";
    } else {
      // Otherwise the label is the name's first letter in upper case, for example "nova" gives " N
      // ". substring(0, 1) requires a non-empty name.
      return " " + (radio.getRadioName().isEmpty() ? "#"
          : StringUtils.valueOrDefault(radio.getRadioName().toUpperCase().substring(0, 1),
          "#")) + " ";
    }
  }

  @Override
  public int getPositionForSection(int section, int sectionIndex) {
    // Section and position are treated as the same index.
    return section;
  }

  @Override
  public void setSectionsEnabled(boolean sectionsEnabled) {
    this.sectionsEnabled = sectionsEnabled;
  }

  /**
   * Add a list of radios to the adapter.
   *
   * @param radios to insert.
   */
  public void addRadios(List<? extends Radio> radios) {
    addAll(radios);
  }

  /**
   * Fill a existent ViewHolder with an {@link Radio}.
   *
   * @param viewHolder representing the {@link Radio} to bind.
   * @param position   to get the {@link Radio} from.
   */
  public void bindRadio(RadioLibraryViewHolder viewHolder, final int position) {
    Radio radio = getItem(position);
    viewHolder.radio = radio;

    viewHolder.title.setText(radio.getRadioName());

    viewHolder.deezerSource = myProvider;

    // The cover loads only when sections are enabled on a normal device. Otherwise the placeholder
    // is used, which is null outside low devices, so the cover is cleared.
    if (sectionsEnabled && !BaseApplication.isLowDevice()) {
      Glide.with(getContext().getApplicationContext())
          .load(radio.getCover(0, 0))
          .placeholder(R.drawable.w)
          .into(viewHolder.cover);
    } else {
      viewHolder.cover.setImageDrawable(placeholderDrawable);
    }
  }


  @NonNull
  @Override
  public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      convertView = inflater.inflate(R.layout.row_radio_library, parent, false);
      convertView.setTag(new RadioLibraryViewHolder(convertView));
    }

    bindRadio((RadioLibraryViewHolder) convertView.getTag(), position);

    return convertView;
  }
}
