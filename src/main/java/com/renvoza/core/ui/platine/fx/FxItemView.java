/*
 * Wraps an inflated Android view as an abstract item. The constructor rejects a null id, stores
 * the index and inflates the layout from the subclass's getLayoutResId. Because that call runs
 * from the super constructor, it happens before the subclass's own field initialisers. Subclasses
 * supply measure and layout handling, while onShow and onHide are empty hooks.
 */
package com.renvoza.core.ui.platine.fx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.renvoza.core.ui.marker.UiMarker;

public abstract class FxItemView implements UiMarker {

    protected final String itemId;
    protected View view;
    protected int index = -1;

    public FxItemView(String itemId, Context context, @IntRange(from = 0, to = 1) int index) {
        if (itemId == null) {
            throw new IllegalArgumentException("Id cannot be null.");
        }
        this.itemId = itemId;
        this.index = index;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout params declared on the XML root are not applied until a
        // caller attaches the view to a parent.
        this.view = inflater.inflate(getLayoutResId(), null, false);
    }

    protected abstract int getLayoutResId();

    public String getItemId() {
        return itemId;
    }

    public abstract void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

    public abstract void onLayout(boolean changed, int left, int top, int right, int bottom);

    @NonNull
    public View getView() {
        return view;
    }

    public void onShow(){};

    public void onHide(){};
}
