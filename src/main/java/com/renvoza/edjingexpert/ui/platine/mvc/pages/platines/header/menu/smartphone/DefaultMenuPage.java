/*
 * Default menu page for a deck, showing a single import text. A click sets the core state's mode
 * to this deck index, enables it, and opens the library screen from the hosting activity.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.CoreState;
import com.renvoza.edjingexpert.activities.PlatineActivity;
import com.renvoza.edjingexpert.library.ExpertLibraryActivity;

/**
 * Représentation GRAPHIQUE du menu par défaut
 */
public class DefaultMenuPage extends AbstractMenuPage implements View.OnClickListener {

    private TextView importText;

    public DefaultMenuPage(Context context, int deckIndex) {
        super("MenuDefault", context, deckIndex);
        importText = (TextView) pageView.findViewById(R.id.platineDefaultImportText);
    }

    @Override
    public void layoutContent(int l, int t, int r, int b) {
        super.layoutContent(l, t, r, b);

        // Top and bottom are inset by the text's own padding.
        importText.layout(l, t + importText.getPaddingTop(), r, b - importText.getPaddingBottom());
    }

    @Override
    public void measureContent(int widthMeasureSpec, int heightMeasureSpec) {
        super.measureContent(widthMeasureSpec, heightMeasureSpec);

        // Subtracting the page height from its width reserves a square as tall as the page. For
        // example, a 600x100 page gives text 500 wide and 100 tall minus its vertical padding.
        int paddingWidth = pageView.getMeasuredHeight(); // square
        int wms = View.MeasureSpec.makeMeasureSpec(pageView.getMeasuredWidth() - paddingWidth, View.MeasureSpec.EXACTLY);
        int hms = View.MeasureSpec.makeMeasureSpec(pageView.getMeasuredHeight() - importText.getPaddingTop() - importText.getPaddingBottom(), View.MeasureSpec.EXACTLY);

        importText.measure(wms, hms);
    }

    @Override
    public void onClick(View v) {
        // The core state is changed before the context check. A view whose context is not the
        // hosting activity therefore throws IllegalStateException after the mode is already set.
        CoreState.setAppMode(deckIndex);
        CoreState.setEnabled(true);
        if (v.getContext() instanceof PlatineActivity) {
            PlatineActivity platineActivity = ((PlatineActivity) v.getContext());
            ExpertLibraryActivity.launchLibrary(platineActivity, platineActivity.isTutoAlreadyPlayed());
        } else {
            throw new IllegalStateException("Context must be a PlatineActivity");
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onRestoreState(Bundle bundle) {

    }

    @Override
    public void onSaveState(Bundle bundle) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.platine_composant_menu_default;
    }
}
