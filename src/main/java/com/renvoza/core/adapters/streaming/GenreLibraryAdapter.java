/*
 * Feeds a list of Genre items into rows inflated from R.layout.row_genre, reusing each row's
 * GenreLibraryViewHolder through the view tag. bindGenre fills the holder with the genre's name
 * and hands it the genre and the music source. The adapter also supplies section titles: a single
 * "#" section when orderType is 0, otherwise the first letter of the genre name.
 */
package com.renvoza.core.adapters.streaming;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belberio.android.sdk.multisource.datamodels.Genre;
import com.renvoza.core.R;
import com.renvoza.core.adapters.AbstractListAdapter;
import com.renvoza.core.viewholders.GenreLibraryViewHolder;
import com.renvoza.core.util.StringUtils;
import app.source.MusicSource;

import java.util.List;

/**
 * List Adapter displaying a list of genres.
 *
 */

public class GenreLibraryAdapter extends AbstractListAdapter<Genre> {

    protected final MusicSource musicSource;
    /**
     * Passed to each new view holder when a row is first inflated.
     */
    protected final int sourceId;

    public GenreLibraryAdapter(Context context, MusicSource musicSource, int sourceId) {
        super(context, R.layout.row_genre);

        this.musicSource = musicSource;
        this.sourceId = sourceId;
    }

    public void addGenres(List<? extends Genre> genres) {
        addAll(genres);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created only when a row is inflated and is stored as its tag, so a
        // recycled row reuses it and only bindGenre runs again.
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.row_genre, parent, false);

            convertView.setTag(new GenreLibraryViewHolder(convertView, sourceId));
        }

        GenreLibraryViewHolder vh = (GenreLibraryViewHolder) convertView.getTag();
        bindGenre(vh, position);
        return convertView;
    }

    public void bindGenre(GenreLibraryViewHolder vh, int position) {
        Genre genre = getItem(position);

        vh.title.setText(genre.getGenreName());
        vh.genre = genre;
        vh.musicSource = musicSource;
    }

    @Override
    public String getSectionTitle(int position, int sectionIndex) {
        String title;

        Genre item = getItem(position);
        // orderType comes from the parent class; a value of 0 puts every row under one "#"
        // section.
        if(orderType == 0) {
            title = " # ";
        } else {
            // Example: "rock" gives " R ". An empty name gives " # " without calling substring,
            // which would throw on an empty string.
            title = " "  + (item.getGenreName().isEmpty() ? "#" : StringUtils.valueOrDefault(item.getGenreName().toUpperCase().substring(0, 1), "#")) + " ";
        }

        return title;
    }

    @Override
    public int getPositionForSection(int position, int sectionIndex) {
        // Each position serves as its own section position.
        return position;
    }
}
