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
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.R;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.locked_feature.TrackLockSource;
import com.renvoza.core.product.CoreProductManager;
import com.renvoza.core.product.DelegatingCoreProductManager;
import com.renvoza.core.session.TrackActions;
import com.renvoza.core.viewholders.TrackLibraryViewHolder;

/**
 * {@link MultiSourceTrackResultPresenter} presents {@link Track} results into a {@link ListView}
 * divided by {@link MusicSource}.
 */
public class MultiSourceTrackResultPresenter extends MultiSourceResultPresenter<Track> {

    /**
     * The {@link TrackLockSource} to which {@link #lockedFeatureListener} is added.
     */
    private TrackLockSource lockedFeatureManager;
    /**
     * The {@link DelegatingCoreProductManager} to which {@link #searchListener} is added.
     */
    private DelegatingCoreProductManager searchManager;
    /**
     * The {@link TrackLockSource.TrackLockListener} registered while this view is attached.
     */
    private final TrackLockSource.TrackLockListener lockedFeatureListener = createLockListener();
    /**
     * The {@link CoreProductManager.Listener} registered while this view is attached.
     */
    private final CoreProductManager.Listener searchListener = createSearchListener();

    /**
     * Public constructor.
     *
     * @param context {@link Context} of this {@link View}.
     */
    public MultiSourceTrackResultPresenter(Context context) {
        // The base constructor runs createAdapter before the listener fields below are
        // initialized. TrackAdapter2 does not use them.
        super(context);
    }

    /**
     * @return the listener of the {@link CoreProductManager}.
     */
    private CoreProductManager.Listener createSearchListener() {
        // Called from a field initializer, so this runs after the base constructor and
        // createAdapter have finished.
        return new TrackSearchListener(this);
    }

    /**
     * @return the listener of the {@link TrackLockSource}.
     */
    private TrackLockSource.TrackLockListener createLockListener() {
        return new TrackLockListener(this);
    }

    /**
     * Create the {@link MultiSourceAdapter} for {@link Track}s.
     */
    @Override
    protected void createAdapter(SparseArray<SourceSection<Track>> sections) {
        adapter = new TrackAdapter2(sections, getContext());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both managers are fetched on every attach, and the listeners are registered only while
        // the view is in a window.
        lockedFeatureManager = BaseApplication.getCoreComponent().provideTrackLockSource();
        lockedFeatureManager.addListener(lockedFeatureListener);
        searchManager = BaseApplication.getCoreComponent().getProductManager();
        searchManager.addListener(searchListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDetachedFromWindow() {
        // Depends on onAttachedToWindow having set both managers. Listeners are removed in reverse
        // order of registration.
        searchManager.removeListener(searchListener);
        lockedFeatureManager.removeListener(lockedFeatureListener);
        super.onDetachedFromWindow();
    }

    /**
     * {@link MultiSourceAdapter} implementation for {@link MultiSourceTrackResultPresenter} {@link ListView} container.
     */
    private static class TrackAdapter2 extends MultiSourceAdapter<Track> {

        @Nullable
        private Drawable placeholder;

        /**
         * Constructor.
         *
         * @param sections the {@link SparseArray} of {@link SourceSection}s.
         * @param context  {@link Context}.
         */
        TrackAdapter2(SparseArray<SourceSection<Track>> sections, Context context) {
            super(sections, context);

            if (BaseApplication.isLowDevice()) {
                // Loaded once and shared by all rows. It stays null on other devices, where covers
                // are loaded instead.
                placeholder = ContextCompat.getDrawable(context, R.drawable.w);
            }
        }

        /**
         * Creates a new instance of {@link View} used into this {@link ListView} {@link TrackLibraryViewHolder}
         * in {@link #getView(int, View, ViewGroup)}.
         *
         * @param position the position of the item into the {@link ListView}.
         * @param track    the {@link Track} for this position.
         * @param parent   the parent {@link ViewGroup} in which this {@link View} should be.
         * @return the {@link View} instance for the item at the given position.
         */
        @Override
        protected View newView(int position, Track track, ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_track_library, parent, false);

            // bindView later casts this tag, and item rows are recycled only among item rows.
            v.setTag(new TrackLibraryViewHolder(v));
            v.setBackgroundResource(R.drawable.bg_search_result_row);
            return v;
        }

        /**
         * Binds the given {@link Track} to the {@link View} instance.
         *
         * @param view     the {@link View} instance to bind.
         * @param position the position of this {@link Track} in order to inflate
         *                 or not the section header in the {@link ListView}.
         * @param track    the {@link Track} for this position.
         */
        @Override
        protected void bindView(int position, View view, Track track) {
            // Every branch below writes each field it touches on every bind, because the row may
            // be recycled from another track.
            TrackLibraryViewHolder holder = (TrackLibraryViewHolder) view.getTag();
            holder.title.setText(track.getTrackName());
            holder.duration.setText(track.getTrackReadableDuration());

            long trackDuration = track.getTrackDuration();
            // On low devices, warn about long tracks (over 4 minutes, highlighted over 10 minutes)
            if (BaseApplication.isLowDevice() && trackDuration > 240000L) {
                holder.durationWarning.setVisibility(View.VISIBLE);
                if (trackDuration > 600000L) {
                    holder.durationWarning.setColorFilter(ContextCompat.getColor(holder.durationWarning.getContext(), R.color.duration_warning_long));
                } else {
                    // Cleared so a recycled row does not keep the tint from a longer track.
                    holder.durationWarning.clearColorFilter();
                }
            } else {
                // GONE also hides the warning on a row recycled from a long track.
                holder.durationWarning.setVisibility(View.GONE);
            }

            holder.artist.setText(track.getTrackArtist());
            holder.track = track;
            if (BaseApplication.isLowDevice()) {
                holder.cover.setImageDrawable(placeholder);
            } else {
                Glide.with(context.getApplicationContext())
                    .load(track.getCover(holder.cover.getMeasuredWidth(), holder.cover.getMeasuredHeight()))
                    .placeholder(R.drawable.w)
                    .into(holder.cover);
            }

            // The BPM label is shown only for a positive value. Otherwise it is hidden so a
            // recycled row does not show another track's BPM.
            if (track.getBPM() > 0) {
                holder.bpm.setVisibility(View.VISIBLE);
                holder.bpm.setText(String.valueOf(track.getBPM()));
            } else {
                holder.bpm.setVisibility(View.GONE);
            }

            // Only the last row of the whole list gets this background.
            if (position == getCount() - 1) {
                holder.container.setBackgroundResource(R.drawable.bg_card_bottom);
            } else {
                holder.container.setBackgroundResource(R.drawable.bg_search_result_row);
            }

            // Set on every bind so a recycled row never shows the lock state of the previous
            // track.
            holder.setLockState(TrackActions.isRewardedOrStoreLocked(track));
        }
    }
}
