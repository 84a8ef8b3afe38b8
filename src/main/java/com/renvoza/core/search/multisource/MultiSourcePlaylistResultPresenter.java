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
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.renvoza.core.R;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.viewholders.PlaylistLibraryViewHolder;

/**
 * {@link MultiSourcePlaylistResultPresenter} presents {@link Playlist} results into a {@link ListView}
 * divided by {@link MusicSource}.
 */
public class MultiSourcePlaylistResultPresenter extends MultiSourceResultPresenter<Playlist> {

    /**
     * Public constructor.
     *
     * @param context {@link Context} of this {@link View}.
     */
    public MultiSourcePlaylistResultPresenter(Context context) {
        // The base constructor calls initViews, which calls createAdapter, before this class's
        // constructor body runs.
        super(context);
    }

    /**
     * Create an {@link MultiSourceAdapter} for {@link Playlist}s.
     */
    @Override
    protected void createAdapter(SparseArray<SourceSection<Playlist>> sections) {
        // Runs inside the base constructor, so only FrameLayout state such as getContext() is
        // available. A null adapter makes initViews throw.
        adapter = new PlaylistAdapter(sections, getContext());
    }

    /**
     * {@link MultiSourceAdapter} implementation for {@link MultiSourcePlaylistResultPresenter} {@link ListView} container.
     */
    private static class PlaylistAdapter extends MultiSourceAdapter<Playlist> {

        @Nullable
        private Drawable placeholder;

        /**
         * Constructor.
         *
         * @param sections the {@link SparseArray} of {@link SourceSection}s.
         */
        PlaylistAdapter(SparseArray<SourceSection<Playlist>> sections, Context context) {
            super(sections, context);

            // On low devices a single placeholder is loaded here and set on every row instead of
            // loading covers. Otherwise it stays null and is never used.
            if (BaseApplication.isLowDevice()) {
                placeholder = ContextCompat.getDrawable(context, R.drawable.u);
            }
        }

        /**
         * Creates a new instance of {@link View} used into this {@link ListView} {@link PlaylistLibraryViewHolder}
         * in {@link #getView(int, View, ViewGroup)}.
         *
         * @param position the position of the item into the {@link ListView}.
         * @param playlist the {@link Playlist} for this position.
         * @param parent   the parent {@link ViewGroup} in which this {@link View} should be.
         * @return the {@link View} instance for the item at the given position.
         */
        @Override
        protected View newView(int position, Playlist playlist, ViewGroup parent) {
            // attachToRoot is false because the ListView adds the row. bindView reads the holder
            // back from the tag.
            View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_playlist_library, parent, false);

            v.setTag(new PlaylistLibraryViewHolder(v));
            v.setBackgroundResource(R.drawable.bg_search_result_row);
            return v;
        }

        /**
         * Binds the given {@link Playlist} to the {@link View} instance.
         *
         * @param view     the {@link View} instance to bind.
         * @param position the position of this {@link Playlist} in order to inflate
         *                 or not the section header in the {@link ListView}.
         * @param playlist the {@link Playlist} for this position.
         */
        @Override
        protected void bindView(int position, View view, Playlist playlist) {
            // Item rows have their own view type, so a recycled view here always carries a
            // PlaylistLibraryViewHolder.
            PlaylistLibraryViewHolder holder = (PlaylistLibraryViewHolder) view.getTag();
            // The count both selects the plural form and fills the format argument.
            String nbTracks = view.getResources().getQuantityString(R.plurals.b,
                playlist.getPlaylistNbTrack(),
                playlist.getPlaylistNbTrack());

            // The source is looked up by the playlist's own source ID, not through findSection, so
            // this never depends on the playlist being in a section.
            holder.setMusicSource(MultiSourceLibrary.getInstance().getSource(playlist.getSourceId()));
            holder.playlist = playlist;
            holder.name.setText(playlist.getPlaylistName());
            holder.numberOfTracks.setText(nbTracks);

            if (BaseApplication.isLowDevice()) {
                holder.cover.setImageDrawable(placeholder);
            } else {
                // The cover size comes from the measured view, which is 0 on a row not yet
                // measured.
                Glide.with(context.getApplicationContext())
                    .load(playlist.getCover(holder.cover.getMeasuredWidth(), holder.cover.getMeasuredHeight()))
                    .placeholder(R.drawable.u)
                    .into(holder.cover);
            }

            // Only the final row of the whole list gets this background.
            if (position == getCount() - 1) {
                holder.container.setBackgroundResource(R.drawable.bg_card_bottom);
            } else {
                holder.container.setBackgroundResource(R.drawable.bg_search_result_row);
            }
        }
    }
}
