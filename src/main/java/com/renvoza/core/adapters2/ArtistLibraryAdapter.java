/*
 * Backs a sectioned list of artists held directly as Artist items. getView inflates a row or
 * reuses one, then bindViewHolder sets the name and music source, loads the cover or a
 * placeholder, and picks a card background by position. Section titles come from the artist name's
 * first letter, depending on the inherited orderType.
 */
package com.renvoza.core.adapters2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import app.source.MusicSource;

import com.bumptech.glide.Glide;
import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.renvoza.core.R;
import com.renvoza.core.adapters.AbstractListAdapter;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.util.StringUtils;
import com.renvoza.core.viewholders.ArtistLibraryViewHolder;

import java.util.List;

public class ArtistLibraryAdapter extends AbstractListAdapter<Artist> {

    protected final MusicSource musicSource;
    private final Drawable placeholderCover;

    public ArtistLibraryAdapter(Context context, MusicSource musicSource) {
        super(context, R.layout.row_artist_library);
        this.context = context;

        // bindViewHolder also reads this flag, so while it is true covers load through Glide
        // unless the device is low.
        sectionsEnabled = true;
        this.musicSource = musicSource;

        placeholderCover = ContextCompat.getDrawable(context, R.drawable.cover_placeholder);
    }

    @Override
    public String getSectionTitle(int position, int sectionIndex) {
        // Positions at or past the end, and any position while orderType is 0, get " # ".
        // Otherwise the title is the artist name's first letter, upper-cased and padded with a
        // space on each side. For example, "moby" gives " M ".
        if(position < getCount()) {
            Artist artist = getItem(position);
            if (orderType == 0) {
                return " # ";
            } else {
                String upperName = artist.getArtistName().toUpperCase();
                return " " + (upperName.isEmpty() ? "#" : StringUtils.valueOrDefault(upperName.substring(0, 1), "#")) + " ";
            }
        } else {
            return " # ";
        }
    }

    @SuppressLint("NewApi")
    public void addArtists(List<? extends Artist> artists) {
        // The whole list is handed to the inherited addAll in one call, rather than added item by
        // item as the album adapter does.
        addAll(artists);
    }

    public void bindViewHolder(ArtistLibraryViewHolder holder, int position) {
        Artist artistItem = getItem(position);

        holder.artist = artistItem;
        holder.name.setText(artistItem.getArtistName());
        holder.setMusicSource(musicSource);

        // The immediate placeholder here is the generic cover, while the Glide placeholder below
        // is the artist-specific one.
        if (!sectionsEnabled || BaseApplication.isLowDevice()) {
            holder.cover.setImageDrawable(placeholderCover);
        } else {
            // The cover is requested with 0 and 0 as its size arguments, unlike the album adapter,
            // which passes dimension-based sizes.
            Glide.with(getContext().getApplicationContext())
                    .load(artistItem.getCover(0, 0))
                    .placeholder(R.drawable.cover_placeholder_artist)
                    .into(holder.cover);
        }

        // Without both card resources set to true the method returns early, so a recycled row
        // keeps its previous background.
        boolean isFull2Cards = holder.container.getResources().getBoolean(R.bool.library_cards) && holder.container.getResources().getBoolean(R.bool.library_cards_full);
        if (!isFull2Cards) {
            return;
        }

        // First and last both match when there is only one artist, which gives the single card.
        // Otherwise rows are top, middle or bottom by position.
        if (position == 0 && position == getCount() - 1) {
            holder.container.setBackgroundResource(R.drawable.bg_card_single);
        } else if (position == 0) {
            holder.container.setBackgroundResource(R.drawable.bg_card_top);
        } else if (position == getCount() - 1) {
            holder.container.setBackgroundResource(R.drawable.bg_card_bottom);
        } else {
            holder.container.setBackgroundResource(R.drawable.bg_card_middle);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when none is being recycled. The holder stored in the tag is
        // reused on every later bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_artist_library, parent, false);
            convertView.setTag(new ArtistLibraryViewHolder(convertView));
        }

        ArtistLibraryViewHolder holder = (ArtistLibraryViewHolder) convertView.getTag();
        bindViewHolder(holder, position);

        return convertView;
    }

    @Override
    public int getPositionForSection(int position, int sectionIndex) {
        // Sections and positions are the same numbers.
        return position;
    }

}
