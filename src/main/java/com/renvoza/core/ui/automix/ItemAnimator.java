package com.renvoza.core.ui.automix;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.renvoza.core.ui.automix.adapters.TrackAdapter;

/**
 * Item animator of the automix cover list. A cover removed by a swipe has already left the screen,
 * so its removal is not animated a second time.
 */
public class ItemAnimator extends DefaultItemAnimator {

    private boolean mIsSwipeToDismissGesture;

    /**
     * @param recyclerView the cover list.
     * @param adapter      its adapter.
     */
    public ItemAnimator(RecyclerView recyclerView, TrackAdapter adapter) {
        super();
    }

    /**
     * @param isSwipeToDismissGesture true when the next removal comes from a swipe.
     */
    public void setIsSwipeToDismissGesture(boolean isSwipeToDismissGesture) {
        mIsSwipeToDismissGesture = isSwipeToDismissGesture;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        if (mIsSwipeToDismissGesture) {
            mIsSwipeToDismissGesture = false;
            holder.itemView.setAlpha(1f);
            holder.itemView.setTranslationY(0f);
            dispatchRemoveFinished(holder);
            return false;
        }
        return super.animateRemove(holder);
    }
}
