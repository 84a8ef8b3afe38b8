/*
 * Animates removing the track at a given list position, then applies the data change through
 * QueueManager and TrackAdapter. removeTrackAt looks at two views: the neighbor (the view after
 * the removed position) and the view at the last track position. Depending on which of them are
 * laid out, it picks one of three animated paths, or applies the change without animation when
 * neither is. Each path chains ObjectAnimators through one listener that tells the steps apart by
 * instance and starts each next step from onAnimationEnd. Its final step moves a track with
 * moveAutomixTrackOptionally, replaces the last item, removes the track at the position and
 * reports onRemovalEnd. The animators, the snapshot bitmap and the cover holder are cached fields
 * reused across calls, so one removal has to finish before the next begins.
 */
package com.galvimex.recyclergesture.library.touch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.R;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.ui.automix.SnappyRecyclerView;
import com.renvoza.core.ui.automix.adapters.TrackAdapter;
import com.renvoza.core.ui.automix.adapters.ViewHolderCover;

public class TrackRemovalAnimator {
    /**
     * Marks the span of an animated removal: onRemovalStart fires before the first animator
     * starts, and onRemovalEnd after the data change; the unanimated path fires neither.
     */
    public interface TrackAnimationCallback {
        void onRemovalEnd();
        void onRemovalStart();
    }
    
    /**
     * When false, removeTrackAt does nothing and returns false.
     */
    private boolean enabled = true;
    private Context context;
    private SnappyRecyclerView recyclerView;
    /**
     * Cached animators reused across removals; each create method strips the old listeners and
     * retargets the cached instance rather than building a new one.
     */
    private ObjectAnimator scaleUpAnimator;
    private ObjectAnimator scaleDownAnimator;
    private ObjectAnimator translationAnimator;
    private ObjectAnimator shrinkAnimator;
    private TrackAdapter trackAdapter;
    private TrackAnimationCallback callback;
    private QueueManager trackProvider;
    /**
     * Backs the latest snapshot and is recycled in the last step of each path that uses one.
     */
    private Bitmap snapshotBitmap;
    /**
     * Inflated on first use and reused for every removal that takes the cover path.
     */
    private ViewHolderCover coverHolder;

    public TrackRemovalAnimator(Context context, SnappyRecyclerView recyclerView, TrackAdapter trackAdapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.trackAdapter = trackAdapter;
        trackProvider = QueueManager.getInstance();
    }

    /**
     * Scales the target to zero while fading it out, with no duration set, so it keeps the
     * animator's default; the value holders are fixed at first creation, and later calls only
     * retarget.
     */
    private ObjectAnimator createShrinkAnimator(Object target) {
        if (shrinkAnimator == null) {
            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);
            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            shrinkAnimator = ObjectAnimator.ofPropertyValuesHolder(target, pvhScaleX, pvhScaleY, pvhAlpha);
        } else {
            shrinkAnimator.removeAllListeners();
            shrinkAnimator.setTarget(target);
        }
        return shrinkAnimator;
    }
    
    private ObjectAnimator createScaleAnimator(Object target, float from, float to) {
        final PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", from, to);
        final PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", from, to);
        // The direction picks the cache: 1 -> 1.05 scales up and 1.05 -> 1 scales down, so a path
        // that needs both gets two separate instances its listener can tell apart.
        boolean scaleUp = ((to - from) >= 0);
        ObjectAnimator animator = scaleUp ? scaleUpAnimator : scaleDownAnimator;
        if (animator == null) {
            animator = ObjectAnimator.ofPropertyValuesHolder(target, pvhScaleX, pvhScaleY);
        } else {
            animator.removeAllListeners();
            animator.setTarget(target);
            // The values are replaced on reuse, so one cached instance can serve any range in its
            // direction.
            animator.setValues(pvhScaleX, pvhScaleY);
        }
        if (scaleUp) {
            scaleUpAnimator = animator;
        } else {
            scaleDownAnimator = animator;
        }
        return animator;
    }
    
    /**
     * The foreground or background drawable is hidden first, then the item is drawn into an
     * RGB_565 bitmap; the ImageView is placed at the item's position shifted into parent
     * coordinates, left invisible for the caller to show, and inserted just above the
     * RecyclerView.
     */
    private View createSnapshot(View item) {
        Drawable background;
        if (item instanceof FrameLayout) {
            background = ((FrameLayout) item).getForeground();
            if (background != null) {
                background.setVisible(false, false);
            }
        } else {
            if (item.getBackground() != null) {
                item.getBackground().setVisible(false, false);
            }
        }

        snapshotBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(snapshotBitmap);
        item.draw(canvas);
        ImageView image = new ImageView(context);
        image.setImageBitmap(snapshotBitmap);

        image.setX(item.getX() + recyclerView.getLeft());
        image.setY(item.getY() + recyclerView.getTop());
        image.setVisibility(View.INVISIBLE);
        
        
        final ViewGroup.LayoutParams wrapLayout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int recyclerPosition = ((ViewGroup) recyclerView.getParent()).indexOfChild(recyclerView);
        ((ViewGroup) recyclerView.getParent()).addView(image, recyclerPosition + 1, wrapLayout);
        return image;
    }
    
    /**
     * Fills the cached cover holder with the track at the position (title, artist and a 600 x 600
     * cover), parks it hidden to the left at oldView's y, and adds it above the RecyclerView; its
     * cover image becomes a square as wide as the old holder's cover, with the same padding.
     */
    private View createCoverView(int position, View oldView) {
        if (coverHolder == null) {
            final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View coverView = inflater.inflate(R.layout.t0, null);
            coverHolder = new ViewHolderCover(coverView, null);
        }

        // getWidth returns 0 before the holder's first layout, so the first use parks the cover at
        // x 0; animateCoverRemoval sets x again before showing it.
        final int coverWidth = coverHolder.itemView.getWidth();
        coverHolder.itemView.setX(-coverWidth);
        coverHolder.itemView.setY(oldView.getY());
        coverHolder.itemView.setVisibility(View.INVISIBLE);

        final Track track = trackAdapter.getTrack(position);
        coverHolder.showCover(context, track.getCover(600, 600));
        coverHolder.title.setText(track.getTrackName());
        coverHolder.artist.setText(track.getTrackArtist());
        trackAdapter.setAnimationText(1f, coverHolder);

        final ViewGroup.LayoutParams wrapLayout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int recyclerPosition = ((ViewGroup) recyclerView.getParent()).indexOfChild(recyclerView);
        ((ViewGroup) recyclerView.getParent()).addView(coverHolder.itemView, recyclerPosition + 1, wrapLayout);

        // oldView must be the item view of a ViewHolderCover, or this cast throws
        // ClassCastException.
        final ViewHolderCover oldHolder = (ViewHolderCover) recyclerView.getChildViewHolder(oldView);
        ViewGroup.LayoutParams coverParams = coverHolder.cover.getLayoutParams();
        coverParams.width = oldHolder.cover.getWidth();
        coverParams.height = oldHolder.cover.getWidth();
        coverHolder.cover.setPadding(oldHolder.cover.getPaddingLeft(), oldHolder.cover.getPaddingTop(),
                oldHolder.cover.getPaddingRight(), oldHolder.cover.getPaddingBottom());
        return coverHolder.itemView;
    }
    
    /**
     * Animates translationX rather than x; the single cached instance is retargeted and given new
     * values on reuse.
     */
    private ObjectAnimator createTranslationAnimator(Object target, float from, float to) {
        if (translationAnimator == null) {
            translationAnimator = ObjectAnimator.ofFloat(target, "translationX", from, to);
        } else {
            translationAnimator.removeAllListeners();
            translationAnimator.setTarget(target);
            translationAnimator.setFloatValues(from, to);
        }
        return translationAnimator;
    }
    
    /**
     * Used when only the last-track view is laid out: that view shrinks away, the cover slides in
     * from the left to its x, and after the data change the view reappears while the cover settles
     * from 1.05 to 1 and is then removed.
     */
    private void animateCoverRemoval(final int position, final View oldView, final View coverView) {
        final ObjectAnimator shrink = createShrinkAnimator(oldView);
        final ObjectAnimator scaleIn = createScaleAnimator(coverView, 1.05f, 1f);
        scaleIn.setDuration(200);
        // The slide ends at oldView's x, shifted left by getShiftFirstCover when the list is not
        // scrolled: x 400 with a shift of 60 ends at 340.
        final ObjectAnimator translate = createTranslationAnimator(coverView, -oldView.getWidth(), oldView.getX() + (recyclerView.listIsScrolled() ? 0 : -trackAdapter.getShiftFirstCover()));

        Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            Track track = null;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation.equals(shrink)) {
                    // Scale is restored here, but alpha stays 0, so oldView remains unseen until
                    // the translate step sets it back to 1.
                    oldView.setScaleX(1f);
                    oldView.setScaleY(1f);
                    coverView.setX(-oldView.getWidth());
                    coverView.setY(coverView.getY());
                    coverView.setScaleX(1.05f);
                    coverView.setScaleY(1.05f);
                    coverView.setVisibility(View.VISIBLE);
                    translate.start();

                } else if (animation.equals(translate)) {
                    // The index is counted from the end of the tracks: with 10 tracks and position
                    // 3 it is 5, and changeItem then targets position 9.
                    final int index = trackAdapter.getTrackCount() - 2 - position;
                    
                    track = trackProvider.moveAutomixTrackOptionally(index, 0, false);
                    
                    trackAdapter.changeItem(trackAdapter.getTrackCount() - 1, track, !recyclerView.listIsScrolled());
                    oldView.setAlpha(1f);
                    oldView.setVisibility(View.VISIBLE);
                    scaleIn.start();

                } else if (animation.equals(scaleIn)) {
                    ((ViewGroup) coverView.getParent()).removeView(coverView);
                    // The track at the position is removed only after the cover view is detached,
                    // as the last step of the chain.
                    trackAdapter.removeTrack(position, false);
                    
                    if(callback != null){
                        callback.onRemovalEnd();
                    }
                }
            }
        };
        shrink.addListener(listener);
        translate.addListener(listener);
        scaleIn.addListener(listener);
        if(callback != null){
            callback.onRemovalStart();
        }
        shrink.start();
    }


    /**
     * Used when only the neighbor is laid out, and oldView here receives that neighbor: its
     * snapshot grows to 1.05, the neighbor hides, and the snapshot slides to a translationX equal
     * to the list width; the data change follows, and then the neighbor is shown again.
     */
    private void animateSingleRemoval(final int position, final View oldView, final View cloneView) {
        final ObjectAnimator scaleOut = createScaleAnimator(cloneView, 1f, 1.05f);
        scaleOut.setDuration(200);
        final ObjectAnimator translate = createTranslationAnimator(cloneView, oldView.getX(), recyclerView.getWidth());
        
        
        Animator.AnimatorListener listener = new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation.equals(scaleOut)) {
                    oldView.setVisibility(View.INVISIBLE);
                    translate.start();
                    
                } else if (animation.equals(translate)) {
                    final int index = trackAdapter.getTrackCount() - 2 - position;
                    
                    final Track track = trackProvider.moveAutomixTrackOptionally(index, 0, false);
                    trackAdapter.changeItem(trackAdapter.getTrackCount() - 1, track, !recyclerView.listIsScrolled());
                    ((ViewGroup) cloneView.getParent()).removeView(cloneView);
                    // The bitmap is recycled only after its ImageView has been detached.
                    snapshotBitmap.recycle();
                    trackAdapter.removeTrack(position, false);
                    
                    oldView.setVisibility(View.VISIBLE);
                    if(callback != null){
                        callback.onRemovalEnd();
                    }
                }
            }
        };
        scaleOut.addListener(listener);
        translate.addListener(listener);
        if(callback != null){
            callback.onRemovalStart();
        }
        // The snapshot was created invisible and is shown just before its first animation.
        cloneView.setVisibility(View.VISIBLE);
        scaleOut.start();
    }
    
    /**
     * Used when both views are laid out, in four steps: the last-track view shrinks away; the
     * neighbor's snapshot appears and grows while the neighbor hides; the snapshot slides from the
     * neighbor's x to the last-track view's x; and after the data change it shrinks back and is
     * removed.
     */
    private void animateRemoveWithSwap(final int position, final View neighborView, final View oldView, final View cloneView) {
        final ObjectAnimator shrink = createShrinkAnimator(oldView);
        final ObjectAnimator scaleOut = createScaleAnimator(cloneView, 1f, 1.05f);
        scaleOut.setDuration(200);
        final ObjectAnimator translate = createTranslationAnimator(cloneView, neighborView.getX(), oldView.getX());
        final ObjectAnimator scaleIn = createScaleAnimator(cloneView, 1.05f, 1f);
        scaleIn.setDuration(200);
        
        Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            Track track = null;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation.equals(shrink)) {
                    oldView.setScaleX(1f);
                    oldView.setScaleY(1f);
                    cloneView.setVisibility(View.VISIBLE);
                    scaleOut.start();
                    // The neighbor is hidden only after the snapshot is visible, so the slot never
                    // looks empty.
                    neighborView.setVisibility(View.INVISIBLE);
                } else if (animation.equals(scaleOut)) {
                    translate.start();
                } else if (animation.equals(translate)) {
                    final int index = trackAdapter.getTrackCount() - 2 - position;
                    track = trackProvider.moveAutomixTrackOptionally(index, 0, false);
                    
                    trackAdapter.changeItem(trackAdapter.getTrackCount() - 1, track, !recyclerView.listIsScrolled());
                    
                    oldView.setAlpha(1f);
                    oldView.setVisibility(View.VISIBLE);
                    scaleIn.start();
                } else if (animation.equals(scaleIn)) {
                    ((ViewGroup) cloneView.getParent()).removeView(cloneView);
                    snapshotBitmap.recycle();
                    trackAdapter.removeTrack(position, false);
                    neighborView.setVisibility(View.VISIBLE);
                    
                    if(callback != null){
                        callback.onRemovalEnd();
                    }
                }
            }
        };
        shrink.addListener(listener);
        scaleOut.addListener(listener);
        translate.addListener(listener);
        scaleIn.addListener(listener);
        if(callback != null){
            callback.onRemovalStart();
        }
        shrink.start();
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public void setCallback(TrackAnimationCallback callback){
        this.callback = callback;
    }
    
    /**
     * Returns true whenever the animator is enabled, whether or not an animation ran; in the
     * animated branches, the data change happens only when the chain ends.
     */
    public boolean removeTrackAt(int position) {
        if (!enabled)
            return false;

        // The neighbor is the view right after the removed position; oldView is the one at the
        // last track position. Either is null when not laid out, and that choice picks the branch
        // below.
        final View neighborView = recyclerView.getChildByPosition(position+1);
        final View oldView = recyclerView.getChildByPosition(trackAdapter.getLastTrackPosition());


        if (neighborView != null && oldView != null) {
            View cloneView = createSnapshot(neighborView);
            animateRemoveWithSwap(position, neighborView, oldView, cloneView);
            
        } else if (neighborView != null) {
            View cloneView = createSnapshot(neighborView);
            animateSingleRemoval(position, neighborView, cloneView);
            
        } else if (oldView != null) {
            View coverView = createCoverView(position, oldView);
            animateCoverRemoval(position, oldView, coverView);
            
        } else {//Neither view is visible: update the data without animation
            // Same data steps as the end of each animated path, applied at once: with 10 tracks
            // and position 3, index 5 is moved and item 9 is replaced before the track at 3 is
            // removed.
            final int index = trackAdapter.getTrackCount() - 2 - position;
            Track track = trackProvider.moveAutomixTrackOptionally(index, 0, false);
            trackAdapter.changeItem(trackAdapter.getTrackCount()-1, track, !recyclerView.listIsScrolled());
            trackAdapter.removeTrack(position, false);
        }
        return true;
    }

}
