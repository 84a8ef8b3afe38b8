package com.renvoza.core.search.multisource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.renvoza.core.R;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.viewholders.ArtistLibraryViewHolder;

/**
 * {@link MultiSourceArtistResultPresenter} presents {@link Artist} results into a {@link ListView}
 * divided by {@link MusicSource}.
 */
public class MultiSourceArtistResultPresenter extends MultiSourceResultPresenter<Artist> {

    /**
     * Public constructor.
     *
     * @param context {@link Context} of this {@link View}.
     */
    public MultiSourceArtistResultPresenter(Context context) {
        // The base constructor calls initViews, which calls createAdapter, before this class's
        // constructor body runs.
        super(context);
    }

    /**
     * Create an {@link MultiSourceAdapter} for {@link Artist}s.
     */
    @Override
    protected void createAdapter(SparseArray<SourceSection<Artist>> sections) {
        // Runs inside the base constructor, so only state from FrameLayout, such as getContext(),
        // is ready. A null adapter makes initViews throw.
        adapter = new ArtistAdapter(sections, getContext());
    }

    /**
     * {@link MultiSourceAdapter} implementation for {@link MultiSourceArtistResultPresenter} {@link ListView} container.
     */
    private static class ArtistAdapter extends MultiSourceAdapter<Artist> {

        @Nullable
        private Drawable placeholder;

        /**
         * Constructor.
         *
         * @param sections the {@link SparseArray} of {@link SourceSection}s.
         * @param context  {@link Context}.
         */
        ArtistAdapter(SparseArray<SourceSection<Artist>> sections, Context context) {
            super(sections, context);

            // On low devices one placeholder is loaded here and reused for every row, with no
            // per-row image loading. Otherwise it stays null and unused.
            if (BaseApplication.isLowDevice()) {
                placeholder = ContextCompat.getDrawable(context, R.drawable.s);
            }
        }

        /**
         * Creates a new instance of {@link View} used into this {@link ListView} {@link ArtistLibraryViewHolder}
         * in {@link #getView(int, View, ViewGroup)}.
         *
         * @param position the position of the item into the {@link ListView}.
         * @param artist   the {@link Artist} for this position.
         * @param parent   the parent {@link ViewGroup} in which this {@link View} should be.
         * @return the {@link View} instance for the item at the given position.
         */
        @Override
        protected View newView(int position, Artist artist, ViewGroup parent) {
            // attachToRoot is false because the ListView attaches rows itself. bindView casts the
            // tag set below.
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_artist_library, parent, false);
            view.setTag(new ArtistLibraryViewHolder(view));
            view.setBackgroundResource(R.drawable.bg_search_result_row);
            return view;
        }

        /**
         * Binds the given {@link Artist} to the {@link View} instance.
         *
         * @param view     the {@link View} instance to bind.
         * @param position the position of this {@link Artist} in order to inflate
         *                 or not the section header in the {@link ListView}.
         * @param artist   the {@link Artist} for this position.
         */
        @Override
        protected void bindView(int position, View view, Artist artist) {
            // Safe cast, because item rows and section headers use different view types and are
            // recycled apart.
            ArtistLibraryViewHolder holder = (ArtistLibraryViewHolder) view.getTag();

            holder.artist = artist;
            // findSection throws if the artist is not in any section's results.
            holder.setMusicSource(findSection(artist).getSource());
            holder.name.setText(artist.getArtistName());

            if (BaseApplication.isLowDevice()) {
                holder.cover.setImageDrawable(placeholder);
            } else {
                // The cover request uses the measured size, which is 0 before the row has been
                // measured.
                Glide.with(context.getApplicationContext())
                    .load(artist.getCover(holder.cover.getMeasuredWidth(), holder.cover.getMeasuredHeight()))
                    .placeholder(R.drawable.s)
                    .into(holder.cover);
            }

            // Applies only to the last row of the whole list, not to the end of each section.
            if (position == getCount() - 1) {
                holder.container.setBackgroundResource(R.drawable.bg_card_bottom);
            } else {
                holder.container.setBackgroundResource(R.drawable.bg_search_result_row);
            }
        }
    }
}
