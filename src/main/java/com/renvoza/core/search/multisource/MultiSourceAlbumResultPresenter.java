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
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.renvoza.core.R;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.viewholders.AlbumLibraryViewHolder;

/**
 * {@link MultiSourceAlbumResultPresenter} presents {@link Album} results into a {@link ListView}
 * divided by {@link MusicSource}.
 */
public class MultiSourceAlbumResultPresenter extends MultiSourceResultPresenter<Album> {

    /**
     * Public constructor.
     *
     * @param context {@link Context} of this {@link View}.
     */
    public MultiSourceAlbumResultPresenter(Context context) {
        // The base constructor calls initViews, which calls createAdapter, before this class's
        // constructor body runs.
        super(context);
    }

    /**
     * Create an {@link MultiSourceAdapter} for {@link Album}s.
     */
    @Override
    protected void createAdapter(SparseArray<SourceSection<Album>> sections) {
        // Runs inside the base constructor, so it may use only what FrameLayout has already set
        // up, such as getContext(). If adapter is left null, initViews throws.
        adapter = new AlbumAdapter(sections, getContext());
    }

    /**
     * {@link BaseAdapter} implementation for {@link MultiSourceAlbumResultPresenter} {@link ListView} container.
     */
    private static class AlbumAdapter extends MultiSourceAdapter<Album> {

        @Nullable
        private Drawable placeholder;

        /**
         * Constructor.
         *
         * @param sections the {@link SparseArray} of {@link SourceSection}s.
         */
        AlbumAdapter(SparseArray<SourceSection<Album>> sections, Context context) {
            super(sections, context);

            // On low devices the placeholder is loaded once here and shared by every row, and no
            // cover is loaded per bind. Otherwise the field stays null and is never read.
            if (BaseApplication.isLowDevice()) {
                placeholder = ContextCompat.getDrawable(context, R.drawable.q);
            }
        }

        /**
         * Creates a new instance of {@link View} used into this {@link ListView} {@link AlbumLibraryViewHolder}
         * in {@link #getView(int, View, ViewGroup)}.
         *
         * @param position  the position of the item into the {@link ListView}.
         * @param album     the {@link Album} for this position.
         * @param viewGroup the parent {@link ViewGroup} in which this {@link View} should be.
         * @return the {@link View} instance for the item at the given position.
         */
        @Override
        protected View newView(int position, Album album, ViewGroup viewGroup) {
            // attachToRoot is false because the ListView adds the row itself. The holder stored as
            // tag is what bindView casts back.
            View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_album_library, viewGroup, false);
            view.setTag(new AlbumLibraryViewHolder(view));
            view.setBackgroundResource(R.drawable.bg_search_result_row);
            return view;
        }

        /**
         * Binds the given {@link Album} to the {@link View} instance.
         *
         * @param view     the {@link View} instance to bind.
         * @param position the position of this {@link Album} in order to inflate
         *                 or not the section header in the {@link ListView}.
         * @param album    the {@link Album} for this position.
         */
        @Override
        protected void bindView(int position, View view, Album album) {
            // The tag is always an AlbumLibraryViewHolder here, since item rows have their own
            // view type and never receive a recycled section header.
            AlbumLibraryViewHolder holder = (AlbumLibraryViewHolder) view.getTag();
            // The count is passed twice: once to pick the plural form and once as the format
            // argument, so 1 and 12 tracks get different wording.
            String nbTracks = view.getResources().getQuantityString(R.plurals.a,
                album.getAlbumNbTrack(),
                album.getAlbumNbTrack());

            holder.album = album;
            // findSection throws if the album is in no section's result list.
            holder.setMusicSource(findSection(album).getSource());
            holder.setMusicSource(findSection(album).getSource());
            holder.artist.setText(album.getAlbumArtist());
            holder.title.setText(album.getAlbumName());
            holder.numberOfTracks.setText(nbTracks);
            if (BaseApplication.isLowDevice()) {
                holder.cover.setImageDrawable(placeholder);
            } else {
                // The requested cover size is the view's measured size, which is 0 on a row that
                // has not been measured yet.
                Glide.with(context.getApplicationContext())
                    .load(album.getCover(holder.cover.getMeasuredWidth(), holder.cover.getMeasuredHeight()))
                    .placeholder(R.drawable.q)
                    .into(holder.cover);
            }

            // Only the last row of the whole list gets this background, not the last row of each
            // section.
            if (position == getCount() - 1) {
                holder.container.setBackgroundResource(R.drawable.bg_card_bottom);
            } else {
                holder.container.setBackgroundResource(R.drawable.bg_search_result_row);
            }
        }
    }
}
