/*
 * Binds mix tracks into recycled list rows built from row_mix_library, keeping one
 * MixLibraryViewHolder in each row's tag. Each bind fills in the text, the export progress from
 * the MixExporter listener stored under the track's data id, the cover, the queue mark and a
 * readiness alpha. setExpandedPosition saves the old expanded position and flag, then rebinds
 * every visible row. During that rebind each row animates its options open or closed, or just sets
 * their visibility. A single show animator and a single hide animator serve all rows and are
 * pointed at whichever holder is animating.
 */
package com.renvoza.core.adapters2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;
import com.renvoza.core.R;
import com.renvoza.core.adapters.AbstractListAdapter;
import com.renvoza.core.automix.MixExporter;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.util.StringUtils;
import com.renvoza.core.session.TrackActions;
import com.renvoza.core.viewholders.MixLibraryViewHolder;

import java.util.List;

/**
 * Adapter for mixes. Every item must be an RenriDex because bind casts to it. At most one row
 * shows its options, and the previously expanded row is remembered so it can animate closed.
 */
public class MixLibraryAdapter extends AbstractListAdapter<Track> {
    /**
     * Alphas read as raw floats from dimens P and Q; the first is used for tracks TrackActions
     * reports as ready, the second for all others.
     */
    private final float selectedAlpha;
    private final float unselectedAlpha;
    private final Drawable placeholderCover;
    /**
     * Shared by all rows: setTarget moves the animator to another holder, so only one row can
     * animate open at a time.
     */
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    /**
     * -1 means no row is expanded.
     */
    private int expandedPosition = -1;
    private int previousExpandedPosition = -1;
    /**
     * Set to true only when the show animation ends, so later rebinds of the same row just make
     * the options visible instead of animating again.
     */
    private boolean expanded = false;
    /**
     * Snapshot of expanded taken in setExpandedPosition, so hideOptions knows whether the old row
     * had fully opened.
     */
    private boolean previousExpanded = false;
    protected boolean coverEnabled = true;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed the adapter.
     */
    private Handler handler = new Handler();

    public MixLibraryAdapter(Context context) {
        super(context, R.layout.row_mix_library);
        placeholderCover = ContextCompat.getDrawable(context, R.drawable.w);

        TypedValue outValue = new TypedValue();
        Resources resources = this.context.getResources();

        // Both reads reuse one TypedValue, so each float must be copied out before the next
        // getValue overwrites it.
        resources.getValue(R.dimen.P, outValue, true);
        selectedAlpha = outValue.getFloat();
        resources.getValue(R.dimen.Q, outValue, true);
        unselectedAlpha = outValue.getFloat();
        // Needs to run in the constructor because showOptions and hideOptions use the animators
        // without a null check.
        createAnimators();
    }

    private void showOptions(final MixLibraryViewHolder holder) {
        if (expanded) {
            holder.optionsContainer.setVisibility(View.VISIBLE);
        } else {
            // Clears the listener left by the previous holder; otherwise that old holder's
            // container would also be made visible.
            showAnimator.removeAllListeners();
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    holder.optionsContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    expanded = true;
                }
            });
            showAnimator.setTarget(holder);
            showAnimator.start();
        }
    }

    private void hideOptions(final int position, final MixLibraryViewHolder holder) {
        // Animates closed when this was the old expanded row and had finished opening, or when the
        // same row was chosen again. Example: tapping row 3 while it is open gives previous=3 and
        // expanded=3, so row 3 animates shut. Every other row is hidden at once.
        if ((position == previousExpandedPosition && previousExpanded)
                || (previousExpandedPosition == expandedPosition
                && expandedPosition != -1
                && expandedPosition == position)) {
                hideAnimator.removeAllListeners();
                hideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Resets only the fields that still point at this row, so a row that
                        // became expanded during the animation stays expanded.
                        if (position == expandedPosition) {
                            expandedPosition = -1;
                            expanded = false;
                        }
                        if (position == previousExpandedPosition) {
                            previousExpandedPosition = -1;
                            previousExpanded = false;
                        }
                        holder.optionsContainer.setVisibility(View.GONE);
                    }
                });
                hideAnimator.setTarget(holder);
                hideAnimator.start();
        } else {
            holder.optionsContainer.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private void createAnimators() {
        // Both animators run for 300 ms over the same property: 0 to 1 to open, 1 to 0 to close.
        showAnimator = ObjectAnimator.ofFloat(this, "optionTranslation", 0f, 1f).setDuration(300);
        hideAnimator = ObjectAnimator.ofFloat(this, "optionTranslation", 1f, 0f).setDuration(300);
    }

    @Override
    public String getSectionTitle(int position, int sectionId) {
        final Track track = getItem(position);

        // orderType 0 uses BPM as the section label, with " # " for a BPM of 0. Any other order
        // uses the upper-cased first letter of the name: "acid" gives " A ", and a null or empty
        // name gives " ".
        if (orderType == 0) {
            if (track.getBPM() != 0.f) {
                return " " + track.getBPM() + " ";
            } else {
                return  " # ";
            }
        } else {
            String name = track.getTrackName();
            if (name == null || name.isEmpty()) {
                return " ";
            }
            return " " + StringUtils.valueOrDefault(name.toUpperCase().substring(0, 1), "#") + " ";
        }
    }

    @Override
    public int getPositionForSection(int position, int sectionId) {
        // Every row is its own section.
        return position;
    }

    @Override
    public void setSectionsEnabled(boolean enable) {
        // This flag controls covers, not sections: when it is false, bindViewHolder shows the
        // placeholder and no queue mark.
        coverEnabled = enable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mix_library, parent, false);
            convertView.setTag(new MixLibraryViewHolder(convertView, this));
        }

        bindViewHolder((MixLibraryViewHolder) convertView.getTag(), position);
        return convertView;
    }

    public void addTracks(List<? extends Track> tracks) {
        addAll(tracks);
    }

    public void bindViewHolder(final MixLibraryViewHolder holder, int position) {
        final Track track = getItem(position);
        holder.setTrack(((RenriDex) track));
        holder.title.setText(track.getTrackName());
        holder.duration.setText(track.getTrackReadableDuration());
        holder.position = position;
        holder.clearMixFromViewHolder();
        holder.setMixListener(MixExporter.getInstance().getListeners().get(track.getDataId()));
        // With an export listener for this data id, the listener is linked back to this holder and
        // progress is shown; otherwise progress is hidden.
        if (MixExporter.getInstance().getListeners().get(track.getDataId()) != null) {
            (MixExporter.getInstance().getListeners().get(track.getDataId())).setViewHolder(holder);
            holder.displayProgress();
        } else {
            holder.hideProgress();
        }

        // Opens only the newly chosen row; when the new position equals the previous one, the row
        // falls to hideOptions and closes as a toggle.
        if (this.expandedPosition == position && previousExpandedPosition != position) {
            showOptions(holder);
        } else {
            hideOptions(position, holder);
        }

        // Covers off shows the placeholder without a queue mark; low devices show the placeholder
        // but still the queue mark; all other devices load the cover with Glide.
        if (!this.coverEnabled) {
            holder.cover.setImageDrawable(placeholderCover);
            holder.displayQueueMark(false);
        } else if (BaseApplication.isLowDevice()) {
            holder.cover.setImageDrawable(placeholderCover);
            holder.displayQueueMark(QueueManager.getInstance().containsTrack(track));
        } else {

            // Load remote cover asynchronously
            Glide.with(context.getApplicationContext())
                    .load(track.getCover(0, 0))
                    .placeholder(R.drawable.w)
                    .into(holder.cover);
            holder.displayQueueMark(QueueManager.getInstance().containsTrack(track));
        }

        if (TrackActions.isTrackReady(holder.container.getContext().getApplicationContext(), track)) {
            holder.container.setAlpha(selectedAlpha);
        } else {
            holder.container.setAlpha(unselectedAlpha);
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public int getExpandedPosition() {
        return expandedPosition;
    }

    public void setExpandedPosition(int expandedPosition) {
        // The old position and flag are saved, and expanded is cleared, before the rebind so the
        // new row's show animation runs instead of a plain visibility change.
        this.previousExpandedPosition = this.expandedPosition;
        this.previousExpanded = expanded;
        expanded = false;
        this.expandedPosition = expandedPosition;
        notifyDataSetChanged();
    }

}
