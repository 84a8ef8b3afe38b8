/*
 * Builds one deck's effect selector. It inflates a layout that holds four button rows and a
 * ContainerFxPage, creates one effect page per button, and shows the clicked button's page in the
 * container. Each button's first child is an icon whose background is tinted, and its second child
 * is a TextView whose text color follows the button's state; selectedButton marks the highlighted
 * button. deckId comes from a styled attribute, is passed to every page and picks the highlight
 * tint. showDisabledPage swaps in a waiting page and greys the buttons out, and showDefaultPage
 * brings back the roll page. In the lite edition, choosing the page whose item id is ColorFx also
 * opens a confirmation dialog, and either answer reapplies the page that was recorded before it.
 */
package com.renvoza.edjingexpert.ui.platine.customviews.FX;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.ui.dialog.ConfirmationDialogFragment;
import com.renvoza.core.ui.platine.fx.ContainerFxPage;
import com.renvoza.core.ui.platine.fx.FxItemView;
import com.renvoza.core.util.DialogUtils;
import com.renvoza.edjingexpert.EditionFlags;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.ColorFxPage;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.effects.BeatGridFx;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.effects.RollFltFx;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.effects.RollFx;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.c.WaitingPage;

public class FxOptionView extends RelativeLayout implements ConfirmationDialogFragment.ConfirmationCallback {
    /**
     * Button tints: inactiveColor for unselected labels and icons, darkGreyColor for icons while
     * disabled, and accentColor or whiteColor as the two possible values of activeColor.
     */
    private static final int inactiveColor = Color.parseColor("#FF747579");
    private static final int darkGreyColor = Color.parseColor("#FF5C5D60");
    private static final int accentColor = Color.parseColor("#fd9c55");
    private static final int whiteColor = Color.parseColor("#FFFFFF");

    private FxItemView rollPage;
    private LinearLayout rollButton;
    private FxItemView rollFilterPage;
    private LinearLayout rollFilterButton;
    private FxItemView beatGridPage;
    private LinearLayout beatGridButton;
    private FxItemView colorPage;
    private LinearLayout colorButton;
    private ContainerFxPage containerPage;
    private FxItemView disabledPage;
    private Context context;
    /**
     * Read from index 0 of the FxOptionView styleable in init; the default 0 gives deck 0's tint.
     */
    private int deckId = 0;

    /**
     * accentColor when deckId is 0 and whiteColor for any other deck; set once in init.
     */
    private int activeColor;
    /**
     * Button currently drawn in activeColor; selectPage compares its view id with the clicked
     * view's id to skip a repeated selection.
     */
    private LinearLayout selectedButton = null;

    /**
     * Page and button from the last selection that did not open the lite-edition dialog; both
     * dialog callbacks call selectPage with them, so after ColorFx is chosen and the dialog
     * answered, the view returns to this earlier page.
     */
    private FxItemView pendingPage;
    private LinearLayout pendingButton;
    private FxItemView currentPage;

    public FxOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Bound to one button; a click hands the clicked view and this listener's page to selectPage.
     */
    private class PageClickListener implements View.OnClickListener {

        private FxItemView page;
        private String pageName;

        public PageClickListener(FxItemView page, String pageName) {
            this.page = page;
            this.pageName = pageName;
        }

        @Override
        public void onClick(View v) {
            selectPage(v, page);
        }
    }

    /**
     * Request code 998 is the value the positive-button callback checks; the cast requires the
     * view's context to be an AppCompatActivity.
     */
    private void showConfirmationDialog() {
        DialogUtils.showConfirmationDialog(context, ((AppCompatActivity) context).getSupportFragmentManager(), 998, "fx", FxOptionView.this, null);
    }

    /**
     * Unless the page is lite-edition ColorFx, it is recorded as pending. In every case, if the
     * clicked button's id differs from selectedButton's, the container shows the page, the clicked
     * button turns activeColor and the old one turns inactiveColor; clicking the highlighted
     * button again changes nothing.
     */
    private void selectPage(View v, FxItemView page) {
        if (EditionFlags.liteEdition && "ColorFx".equalsIgnoreCase(page.getItemId())) {
            showConfirmationDialog();
        } else  {
            pendingPage = page;
            pendingButton = (LinearLayout) v;
        }
        if (selectedButton.getId() != v.getId()) {
            containerPage.setPage(page);
            currentPage = page;
            LinearLayout tmpButton = (LinearLayout) v;
            ((TextView) tmpButton.getChildAt(1)).setTextColor(activeColor);
            // mutate() gives this background its own drawable state, so the color filter does not
            // also tint other views that share the same drawable resource.
            tmpButton.getChildAt(0).getBackground().mutate().setColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);

            if (selectedButton != null) {
                selectedButton.getChildAt(0).getBackground().mutate().setColorFilter(inactiveColor, PorterDuff.Mode.SRC_ATOP);
                ((TextView) selectedButton.getChildAt(1)).setTextColor(inactiveColor);
            }
            selectedButton = tmpButton;
        }
    }

    /**
     * Enables or disables all four buttons together. Disabling paints every icon dark grey;
     * enabling paints roll as the highlighted button and the other icons inactive. In both cases
     * the three non-roll labels end up inactiveColor. selectedButton is left as it is here;
     * showDefaultPage resets it.
     */
    private void setEnableButtons(boolean enable) {
        rollButton.setEnabled(enable);
        rollFilterButton.setEnabled(enable);
        colorButton.setEnabled(enable);
        beatGridButton.setEnabled(enable);

        if (!enable) {
            rollButton.getChildAt(0).getBackground().mutate().setColorFilter(darkGreyColor, PorterDuff.Mode.SRC_ATOP);
            rollFilterButton.getChildAt(0).getBackground().mutate().setColorFilter(darkGreyColor, PorterDuff.Mode.SRC_ATOP);
            colorButton.getChildAt(0).getBackground().mutate().setColorFilter(darkGreyColor, PorterDuff.Mode.SRC_ATOP);
            beatGridButton.getChildAt(0).getBackground().mutate().setColorFilter(darkGreyColor, PorterDuff.Mode.SRC_ATOP);
            ((TextView) rollButton.getChildAt(1)).setTextColor(inactiveColor);

        } else {
            ((TextView) rollButton.getChildAt(1)).setTextColor(activeColor);
            rollButton.getChildAt(0).getBackground().mutate().setColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);
            rollFilterButton.getChildAt(0).getBackground().mutate().setColorFilter(inactiveColor, PorterDuff.Mode.SRC_ATOP);
            colorButton.getChildAt(0).getBackground().mutate().setColorFilter(inactiveColor, PorterDuff.Mode.SRC_ATOP);
            beatGridButton.getChildAt(0).getBackground().mutate().setColorFilter(inactiveColor, PorterDuff.Mode.SRC_ATOP);
        }

        ((TextView) rollFilterButton.getChildAt(1)).setTextColor(inactiveColor);
        ((TextView) colorButton.getChildAt(1)).setTextColor(inactiveColor);
        ((TextView) beatGridButton.getChildAt(1)).setTextColor(inactiveColor);
    }

    /**
     * The inflated layout must contain btn_roll, btn_roll_flt, btn_btgrid, btn_color and
     * fxContainer, or the casts and listener calls below fail. The roll page is shown and
     * highlighted at the end.
     */
    protected void init(Context context, AttributeSet attrs) {
        this.context = context;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                com.renvoza.edjingexpert.R.styleable.FxOptionView,
                0, 0);

        try {
            deckId = a.getInt(0, 0);
        } finally {
            a.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout to it, which lets findViewById on
        // this view find the buttons.
        View platineFxContainer = inflater.inflate(R.layout.platine_fx_container, this);

        rollPage = new RollFx(deckId, context);
        rollButton = ((LinearLayout) findViewById(R.id.btn_roll));
        rollButton.setOnClickListener(new PageClickListener(rollPage, rollPage.getItemId()));
        rollFilterPage = new RollFltFx(deckId,context);
        rollFilterButton = ((LinearLayout) findViewById(R.id.btn_roll_flt));
        rollFilterButton.setOnClickListener(new PageClickListener(rollFilterPage, rollFilterPage.getItemId()));
        beatGridPage = new BeatGridFx(deckId, context);
        beatGridButton = ((LinearLayout) findViewById(R.id.btn_btgrid));
        beatGridButton.setOnClickListener(new PageClickListener(beatGridPage, beatGridPage.getItemId()));
        colorPage = new ColorFxPage(deckId, context);
        colorButton = ((LinearLayout) findViewById(R.id.btn_color));
        colorButton.setOnClickListener(new PageClickListener(colorPage, colorPage.getItemId()));

        // Bound to no button; only showDisabledPage shows it.
        disabledPage = new WaitingPage(deckId, context);

        containerPage = (ContainerFxPage) platineFxContainer.findViewById(R.id.fxContainer);

        if (deckId == 0) {
            activeColor = accentColor;
        } else {
            activeColor = whiteColor;
        }

        // Roll starts as both selected and pending, so a dialog answer before any other click
        // returns to roll.
        selectedButton = rollButton;
        containerPage.setPage(rollPage);
        pendingPage = rollPage;
        pendingButton = rollButton;

        rollButton.getChildAt(0).getBackground().mutate().setColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);
        ((TextView) rollButton.getChildAt(1)).setTextColor(activeColor);
    }

    /**
     * Resetting selectedButton to roll matches the highlight that setEnableButtons(true) paints,
     * so a later click on another button switches pages again.
     */
    public void showDefaultPage() {
        containerPage.setPage(rollPage);
        selectedButton = rollButton;
        setEnableButtons(true);
    }

    /**
     * selectedButton is kept, so re-enabling through showDefaultPage is what resets it to roll.
     */
    public void showDisabledPage() {
        containerPage.setPage(disabledPage);
        setEnableButtons(false);
    }

    @Override
    public void onConfirmationDialogFragmentPositiveButtonClick(int requestCode, Bundle bundle) {
        // Only the positive answer checks the request code; the negative answer reapplies the
        // pending page for any code.
        if (requestCode == 998) {
            if (pendingPage != null) {
                selectPage(pendingButton, pendingPage);
            }
            // Opens the "fx" link only after the pending page has been reselected.
            DialogUtils.openLink(context, "fx");
        }
    }

    @Override
    public void onConfirmationDialogFragmentNegativeButtonClick(int requestCode, Bundle bundle) {
        if (pendingPage != null) {
            selectPage(pendingButton, pendingPage);
        }
    }

    @Override
    public void onConfirmationDialogFragmentNeutralButtonClick(int requestCode, Bundle bundle) {
    }

    /**
     * Expects the Bundle built by onSaveInstanceState. Only visibility is applied, defaulting to
     * GONE when the key is absent; the saved page id is not read here.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable(Keys.SAVED_STATE));
        this.setVisibility(bundle.getInt(Keys.visibilityMenu, View.GONE));
    }

    /**
     * Wraps the parent state together with this view's visibility and, when the container shows a
     * page that has a non-null item id, that id.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        bundle.putParcelable(Keys.SAVED_STATE, superState);
        if(containerPage.getCurrentPage() != null) {
            FxItemView currentPage = (FxItemView) containerPage.getCurrentPage();
            if (currentPage.getItemId() != null)
                bundle.putString(Keys.currentPage, currentPage.getItemId());
        }
        bundle.putInt(Keys.visibilityMenu, this.getVisibility());

        return bundle;
    }

    private interface Keys {
        String SAVED_STATE            = "ContainerMenuPage.Bundle.SAVED_STATE";
        String visibilityMenu         = "ContainerMenuPage.Bundle.visibilityMenu";
        String currentPage              = "ContainerFxPage.Bundle.currentPage";
    }
}
