/*
 * Lays out a tablet deck header row as a custom ViewGroup: a spectrum menu on the left and, moving
 * leftwards from the right edge, up to three toggles, each with a menu placed at its left edge.
 * The constructor only reads the children's resource IDs from XML attributes. onMeasure looks each
 * child up, stores the reference and measures it against a fixed fraction of the container width.
 * onLayout then moves a cursor from right to left, so it, resetMenus and setSpectrumTime all rely
 * on a measure pass having filled the child fields first.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.renvoza.edjingexpert.R;

public class ContainerHeaderTablet extends ViewGroup {

    private int firstToggleId;
    private ToggleButton firstToggle;

    private int secondToggleId;
    private ToggleButton secondToggle;

    private int thirdToggleId;
    private ToggleButton thirdToggle;

    private int spectrumMenuId;
    public SpectrumMenuView spectrumMenu;

    private int cueMenuId;
    public CueMenuView cueMenu;

    private int pitchMenuId;
    public PitchMenuView pitchMenu;

    private int loopMenuId;
    public LoopMenuView loopMenu;

    /**
     * Top offset in pixels given to every child in onLayout; it is 0 when the attribute is absent.
     */
    private int menuPadding;

    public ContainerHeaderTablet(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(context, attrs);
    }

    /**
     * Load the customs attributes.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        // Values are read from the ContainerHeaderTablet styleable by index; a resource ID of 0
        // means that child is not declared and is skipped during measure.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ContainerHeaderTablet,
                0, 0);

        try {
            firstToggleId = a.getResourceId(3, 0);
            secondToggleId = a.getResourceId(5, 0);
            thirdToggleId = a.getResourceId(6, 0);
            spectrumMenuId = a.getResourceId(23, 0);
            cueMenuId = a.getResourceId(13, 0);
            pitchMenuId = a.getResourceId(21, 0);
            loopMenuId = a.getResourceId(16, 0);
            menuPadding = a.getDimensionPixelSize(20, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * All three menu fields are set only by onMeasure, so this must not run before the first
     * measure pass.
     */
    public void resetMenus() {
        pitchMenu.showLoadingView();
        loopMenu.showLoading();
        cueMenu.showLoading();
    }

    /**
     * Converts minutes at index 1 and seconds at index 2 into milliseconds, e.g. {0, 3, 15} gives
     * (3 * 60 + 15) * 1000 = 195000; index 0 is not read.
     */
    public void setSpectrumTime(int[] time) {
        spectrumMenu.setElapsedTime((time[1] * 60 + time[2]) * 1000);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Layout cursor that starts at the right edge; with 1000 px and three 100 px toggles, the
        // toggles take 900–1000, 800–900 and 700–800, the pitch, loop and cue menus start at 1000,
        // 900 and 800, and the spectrum spans 0–700.
        int width = getMeasuredWidth();

        if (pitchMenu != null) {
            pitchMenu.layout(
                    width,
                    menuPadding,
                    width + pitchMenu.getMeasuredWidth(),
                    menuPadding + pitchMenu.getMeasuredHeight());
        }

        if (thirdToggle != null) {
            thirdToggle.layout(
                    width - thirdToggle.getMeasuredWidth(),
                    menuPadding,
                    width,
                    menuPadding + thirdToggle.getMeasuredHeight()
            );
            // Moving the cursor after each toggle is what makes the next menu start at this
            // toggle's left edge.
            width -= thirdToggle.getMeasuredWidth();
        }

        if (loopMenu != null) {
            loopMenu.layout(
                    width,
                    menuPadding,
                    width + loopMenu.getMeasuredWidth(),
                    menuPadding + loopMenu.getMeasuredHeight());
        }

        if (secondToggle != null) {
            secondToggle.layout(
                    width - secondToggle.getMeasuredWidth(),
                    menuPadding,
                    width,
                    menuPadding + secondToggle.getMeasuredHeight()
            );
            width -= secondToggle.getMeasuredWidth();
        }

        if (cueMenu != null) {
            cueMenu.layout(
                    width,
                    menuPadding,
                    width + cueMenu.getMeasuredWidth(),
                    menuPadding + cueMenu.getMeasuredHeight());
        }

        if (firstToggle != null) {
            firstToggle.layout(
                    width - firstToggle.getMeasuredWidth(),
                    menuPadding,
                    width,
                    menuPadding + firstToggle.getMeasuredHeight()
            );
            width -= firstToggle.getMeasuredWidth();
        }

        if (spectrumMenu != null) {
            // The spectrum fills whatever the cursor has left, up to the first toggle's left edge,
            // whatever width it was measured with.
            spectrumMenu.layout(
                    0,
                    menuPadding,
                    width,
                    menuPadding + spectrumMenu.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int totalWidth = getMeasuredWidth();

        // Each child gets its share of the full width on its own terms, e.g. 1000 px gives 700 for
        // the spectrum, 100 per toggle and 600 per menu, truncated to int.
        float spectrumAlloc = 0.7f * totalWidth;
        float controlAlloc  = 0.1f * totalWidth;
        float menuAlloc     = 0.6f * totalWidth;

        // Toggles are forced to exactly their width share, while the container's height spec
        // passes through unchanged.
        int toggleWidthSpec = MeasureSpec.makeMeasureSpec((int) controlAlloc, MeasureSpec.EXACTLY);
        if (firstToggleId  != 0) {
            // References are looked up again on every measure pass; each nonzero ID must name a
            // descendant of the type it is cast to.
            firstToggle = (ToggleButton) findViewById(firstToggleId);
            firstToggle.measure(toggleWidthSpec, heightMeasureSpec);
        }

        if (secondToggleId != 0) {
            secondToggle = (ToggleButton) findViewById(secondToggleId);
            secondToggle.measure(toggleWidthSpec, heightMeasureSpec);
        }

        if (thirdToggleId  != 0) {
            thirdToggle = (ToggleButton) findViewById(thirdToggleId);
            thirdToggle.measure(toggleWidthSpec, heightMeasureSpec);
        }

        int spectrumWidthSpec   = MeasureSpec.makeMeasureSpec((int) spectrumAlloc, MeasureSpec.EXACTLY);
        int menuWidthSpec       = MeasureSpec.makeMeasureSpec((int) menuAlloc,     MeasureSpec.EXACTLY);

        if (spectrumMenuId != 0) {
            spectrumMenu = (SpectrumMenuView) findViewById(spectrumMenuId);
            spectrumMenu.measure(spectrumWidthSpec, heightMeasureSpec);
        }

        if (cueMenuId != 0) {
            cueMenu = (CueMenuView) findViewById(cueMenuId);
            cueMenu.measure(menuWidthSpec, heightMeasureSpec);
        }

        if (pitchMenuId != 0) {
            pitchMenu = (PitchMenuView) findViewById(pitchMenuId);
            pitchMenu.measure(menuWidthSpec, heightMeasureSpec);
        }

        if (loopMenuId  != 0) {
            loopMenu  = (LoopMenuView) findViewById(loopMenuId);
            loopMenu.measure(menuWidthSpec, heightMeasureSpec);
        }
    }
}
