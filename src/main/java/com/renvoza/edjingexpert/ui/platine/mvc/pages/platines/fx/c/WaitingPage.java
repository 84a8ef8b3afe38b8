/*
 * Shows a loading progress bar for one deck. The bar is colored by page index, orange for index 0
 * and white otherwise, and it runs only between onShow and onHide. Layout and measurement are
 * delegated to the container view.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.c;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.renvoza.core.ui.platine.fx.FxItemView;
import com.renvoza.edjingexpert.ui.platine.customviews.CustomProgressBar;
import com.belberio.apps.renvoza.expert.le.R;

public class WaitingPage extends FxItemView {

    private LinearLayout root;
    private CustomProgressBar progressBar;

    public WaitingPage(int index, Context context) {
        super("WaitingFx", context, index);

        root = (LinearLayout) view.findViewById(R.id.container);

        // The color is resolved from resources once in the constructor; any index other than 0
        // gets white.
        int color = view.getResources().getColor(
                this.index == 0 ? com.belberio.apps.renvoza.expert.le.R.color.application_orange_color
                        : com.belberio.apps.renvoza.expert.le.R.color.renvoza_white);
        progressBar = (CustomProgressBar) view.findViewById(
                com.belberio.apps.renvoza.expert.le.R.id.progress_bar_loading);
        progressBar.setBarColor(color);
    }

    @Override
    @NonNull
    public View getView() {
        return view;
    }

    @Override
    public void onLayout(boolean isChanged, int l, int t, int r, int b) {
        root.layout(l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        root.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The bar animates only while the page is visible; onHide stops it after the base hide.
     */
    @Override
    public void onShow() {
        super.onShow();
        progressBar.start();
    }

    @Override
    public void onHide() {
        super.onHide();
        progressBar.stop();
    }

    @Override
    public int getLayoutResId() {
        return com.belberio.apps.renvoza.expert.le.R.layout.waiting_loading_menu;
    }
}
