/*
 * Shows a color FX panel holding two pack layouts in a pager, with left and right buttons that
 * switch between them and a title that names the current pack. The constructor loads
 * device-dependent titles and button styles and builds both pack layouts bound to this page's deck
 * index. It then picks a pager orientation and calls selectPack(0), so the first pack, its title
 * and the button styles start in step. selectPack is the single place that keeps pager position,
 * title text and button styling consistent, and onClick only forwards to it.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.ui.platine.fx.FxItemView;

public class ColorFxPage extends FxItemView implements View.OnClickListener {

    private Drawable disabledBackground;
    private Drawable enabledBackground;
    private final String[] smartphonePackTitles;
    private final String[] tabletPackTitles;

    /**
     * Read once from the isTablet boolean resource; it chooses both the title array and the pager
     * orientation.
     */
    private boolean isTablet;
    private int packColor;
    private LinearLayout packsRoot;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView packTitleView;

    private ViewPager packPager;
    /**
     * Holds exactly two pages, index 0 and 1, matching the two-value range selectPack accepts and
     * the two buttons handled in onClick.
     */
    private LinearLayout[] packLayouts;

    public ColorFxPage(int index, Context context) {
        super("ColorFx", context, index);

        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        smartphonePackTitles = context.getResources()
                .getStringArray(R.array.color_fx_packs_titles_smartphone);
        tabletPackTitles = context.getResources()
                .getStringArray(R.array.color_fx_packs_titles_tablet);

        packColor = ContextCompat.getColor(context, R.color.fx_packs_color);
        disabledBackground =
                ContextCompat.getDrawable(context, R.drawable.platine_menu_fx_packs_btn_disabled);
        enabledBackground =
                ContextCompat.getDrawable(context, R.drawable.platine_menu_fx_packs_btn_enabled);

        packsRoot = (LinearLayout) view.findViewById(R.id.color_packs_root);
        leftButton = (ImageButton) view.findViewById(R.id.color_packs_left_btn);
        rightButton = (ImageButton) view.findViewById(R.id.color_packs_right_btn);
        packTitleView = (TextView) view.findViewById(R.id.color_packs_pack_tv);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        packLayouts = new LinearLayout[2];
        packLayouts[0] = new ColorFxPack1Layout(context);
        packLayouts[1] = new ColorFxPack2Layout(context);

        ((DeckBindable) packLayouts[0]).bindToDeck(index);
        ((DeckBindable) packLayouts[1]).bindToDeck(index);

        // Tablets get a vertical pager and phones a horizontal one; both are looked up under the
        // same view id and given the same adapter over packLayouts.
        if (isTablet) {
            packPager = (NonSwipeableVerticalViewPager) view.findViewById(R.id.color_packs_pager);
            packPager.setAdapter(new MenuFxPagerAdapter(packLayouts));
        } else {
            packPager = (NonSwipeableHorizontalViewPager) view.findViewById(R.id.color_packs_pager);
            packPager.setAdapter(new MenuFxPagerAdapter(packLayouts));
        }

        selectPack(0);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.platine_fx_color_packs;
    }

    /**
     * Styles the button that leads nowhere from the current pack by tinting its icon with
     * packColor and setting the disabled background. setBackground exists only from API 16 (Jelly
     * Bean), so older devices fall back to the deprecated setBackgroundDrawable, which the
     * suppression covers.
     */
    @SuppressWarnings("deprecation")
    private void applyDisabledStyle(ImageButton button) {
        button.setColorFilter(packColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(disabledBackground);
        } else {
            button.setBackgroundDrawable(disabledBackground);
        }
    }

    /**
     * Counterpart of applyDisabledStyle: white icon tint and the enabled background, with the same
     * API-level split.
     */
    @SuppressWarnings("deprecation")
    private void applyEnabledStyle(ImageButton button) {
        button.setColorFilter(Color.WHITE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(enabledBackground);
        } else {
            button.setBackgroundDrawable(enabledBackground);
        }
    }

    /**
     * Index must be 0 or 1, since it indexes packLayouts and both title arrays. For example, index
     * 0 shows the first title, gives the left button the disabled style and the right button the
     * enabled one; index 1 does the reverse. Selecting the pack already shown just reapplies the
     * same state.
     */
    private void selectPack(@IntRange(from = 0, to = 1) int index) {
        packPager.setCurrentItem(index);

        String title = isTablet ? tabletPackTitles[index] : smartphonePackTitles[index];
        packTitleView.setText(title);

        if (index == 0) {
            applyDisabledStyle(leftButton);
            applyEnabledStyle(rightButton);
        } else {
            applyDisabledStyle(rightButton);
            applyEnabledStyle(leftButton);
        }
    }

    /**
     * Layout and measurement are delegated wholesale to packsRoot with the bounds and specs
     * received.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        packsRoot.layout(l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        packsRoot.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A left click always goes to pack 0 and a right click to pack 1, whatever is showing; clicks
     * from other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.color_packs_left_btn:
                selectPack(0);
                break;
            case R.id.color_packs_right_btn:
                selectPack(1);
                break;
            default:
                // Do nothing
                break;
        }
    }
}
