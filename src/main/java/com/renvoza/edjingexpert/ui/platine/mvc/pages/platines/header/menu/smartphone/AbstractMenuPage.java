/*
 * Base for a menu page that is not itself a view: it holds an id, a deck index and a context, and
 * inflates its layout once, in the constructor, into pageView. A hosting container sizes and
 * places that view through measureContent and layoutContent, and calls onShow and onHide around
 * attaching it; subclasses supply the layout id and the state hooks.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.IntRange;

import com.renvoza.core.ui.marker.UiMarker;

public abstract class AbstractMenuPage implements UiMarker {

    protected String pageId;
    protected View pageView;
    protected int deckIndex = -1;
    protected Context context;

    /**
     * A null id throws. getLayoutId runs inside this constructor, before subclass fields are set,
     * so overrides must return a constant. Inflating with a null parent means the root's layout_
     * attributes are not applied.
     */
    public AbstractMenuPage(String pageId, Context context, @IntRange(from=0,to=1) int deckIndex) {
        if (pageId == null) {
            throw new IllegalArgumentException("Id cannot be null.");
        }
        this.pageId = pageId;
        this.deckIndex = deckIndex;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pageView = inflater.inflate(getLayoutId(), null, false);
    }

    public String getPageId() {
        return pageId;
    }

    public View getView() {
        return pageView;
    }

    protected void layoutContent(int l, int t, int r, int b) {
        pageView.layout(l, t, r, b);
    }

    protected void measureContent(int widthMeasureSpec, int heightMeasureSpec) {
        pageView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public abstract int getLayoutId();

    /**
     * The container calls onHide on the outgoing page before removing its view, and onShow on the
     * incoming page before adding it.
     */
    public void onShow() {
    }

    public void onHide() {
    }

    public abstract void onRestoreState(Bundle bundle);
    public abstract void onSaveState(Bundle bundle);

}
