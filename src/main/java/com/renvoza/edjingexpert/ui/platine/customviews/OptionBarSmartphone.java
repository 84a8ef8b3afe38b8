/*
 * Draws a vertical two-part toggle bar, deck 0 on the top half and deck 1 on the bottom half, and
 * turns taps on an active half into checked or unchecked toggles reported through
 * OnOptionClickListener. Touch events go from onTouchEvent into handleTouchDown, handleTouchMove
 * and handleTouchUp. Each of these finds the half under the finger with findTouchedDeck and keeps
 * the pressed flag, pointer id and checked flag in the two OptionSelector objects. The handlers
 * retint the icon drawables and call invalidate, and onDraw then paints tracks, icons, panel icons
 * and labels from that shared state and mCurrentHeights. onMeasure must run before drawing or
 * hit-testing, since it sets mWidth, mHeight and mNormalHeight; the opened deck's height is
 * changed from outside through setCurrentHeightFx.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.renvoza.core.ui.selector.BooleanSelector;
import com.renvoza.edjingexpert.R;

public class OptionBarSmartphone extends View {

	private final static int DEFAULT_COLOR_BAR = Color.parseColor("#FB9E55");
    private final static int DEFAULT_COLOR_BACKGROUND = Color.parseColor("#201F24");
    private final static int DEFAULT_COLOR_ACCENT = Color.parseColor("#FB9E55");
    private final static int DEFAULT_COLOR_DARK = Color.parseColor("#101012");
    private final static int DEFAULT_COLOR_OUTLINE = Color.parseColor("#FF505258");
    private final static int DEFAULT_COLOR_HIGHLIGHT = Color.parseColor("#FB9E55");
    private final static int DEFAULT_COLOR_WHITE = Color.parseColor("#FFFFFF");

	public interface OnOptionClickListener {
		void onOptionClicked(int id, boolean checked);
	}

	/**
	 * Per-deck toggle state: the inherited checked flag holds the toggle, while pressed and
	 * pointerId track the finger currently on that half; onFractionChanged does nothing here.
	 */
	public static class OptionSelector extends BooleanSelector {
		/**
		 * Pointer id of the touch that pressed this deck. handleTouchUp toggles only when the
		 * releasing pointer's id matches, and the id is reset to -1 after a release or cancel.
		 */
		private int pointerId;
		private boolean pressed = false;

		@Override
        public int getIndex() {
			return pointerId;
		}

		@Override
        public boolean isPressed() {
            return pressed;
        }

		@Override
        public void setPressed(boolean pressed) {
            this.pressed = pressed;
        }

		@Override
        public void setIndex(int pointerId) {
            this.pointerId = pointerId;
        }

		/**
		 * Only the enclosing view creates selectors, two of them in readAttributes.
		 */
		private OptionSelector() {
		}

		@Override
		protected void onFractionChanged() {

		}
	}

	/**
	 * Per-deck flags, index 0 for the top half and 1 for the bottom. mOptionVisible decides
	 * whether the highlight icon is stacked under the main icon, and mActive decides whether the
	 * half reacts to touch at all.
	 */
	private boolean[] mOptionVisible;
	private boolean[] mActive;

	private OnOptionClickListener mClickListener;

	private Paint mDividerPaint;
	private Paint[] mTrackPaints;
	private Paint mOpenedPaint;
	private Drawable[] mIcons;
	private Drawable[] mHighlightIcons;
	private Drawable[] mPanelIcons;
	private String[] mLabels;

	private Paint mTextPaint;
	private Rect mTextBounds;

	/**
	 * Height in pixels of each deck's coloured track, measured from the centre line. It equals
	 * mNormalHeight (half the view) when fully shown, and is compared with mSmallHeight to detect
	 * the shrunk state.
	 */
	private int[] mCurrentHeights;
	private int mNormalHeight;
	private int mSmallHeight;

	private int mInactiveTint;
	private int[] mActiveTints;
	private int mActiveTint;
	private int mHighlightTint;
	private int[] mHighlightTints;

    /**
     * Deck currently under the pressing finger, or -1 when none; move and cancel handling use it
     * to undo the pressed tint.
     */
    private int mTouchedDeck = -1;
	private int mWidth, mHeight;

	private OptionSelector[] mSelectors;

	/**
	 * Last deck released by a tap, 0 by default; getCurrentHeightFx and setCurrentHeightFx read
	 * and write this deck's height.
	 */
	private int mOpenedDeck;
	/**
	 * Set when the finger slid off every deck during a move, so the following ACTION_UP toggles
	 * nothing.
	 */
	private boolean mTouchHandled;

    /**
     * Pressing previews the opposite state. A checked deck shows its track colour, but the
     * background paint while pressed; an unchecked deck shows the background, but its track colour
     * while pressed.
     */
    @NonNull
    private Paint getTrackPaint(int index) {
        if (mSelectors[index].isChecked()) {
            if (mSelectors[index].isPressed()) {
                return mOpenedPaint;
            }
            return mTrackPaints[index];
        }
        else {
            if (mSelectors[index].isPressed()) {
                return mTrackPaints[index];
            }
            return mOpenedPaint;
        }
    }

	public OptionBarSmartphone(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	/**
	 * Paints, drawables, selectors and arrays are created only when attrs is non-null. The
	 * styleable is read by numeric index and recycled in the finally block before the drawables
	 * are resolved.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			mActiveTints = new int[2];
			mHighlightTints = new int[2];

			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.OptionBarSmartphone);

			int aiIcon, aiPanelIcon0, aiPanelIcon1, aiHighlightIcon;
			int backgroundColor, barColor, boxColor, darkColor;
			int labelHeight;

			try {
				aiIcon = ta.getResourceId(17, 0);
				aiPanelIcon0 = ta.getResourceId(13, 0);
				aiPanelIcon1 = ta.getResourceId(14, 0);
				aiHighlightIcon = ta.getResourceId(18, 0);

				// Couleur de la piste du deck A
				barColor = ta.getColor(1, DEFAULT_COLOR_BAR);
				// Couleur de la piste du deck B
				boxColor = ta.getColor(2, Color.WHITE);
                // Couleur du fond
				backgroundColor = ta.getColor(0, DEFAULT_COLOR_BACKGROUND);

				// Couleur de la ligne entre les deux platines
				darkColor = ta.getColor(5, DEFAULT_COLOR_DARK);
				// Couleur de l'icône lorsque le deck est inactif
				mInactiveTint = ta.getColor(4, DEFAULT_COLOR_OUTLINE);
                // Couleur Deck A lorsqu'elle est active et non selected
				mActiveTints[0] = ta.getColor(7, DEFAULT_COLOR_ACCENT);
                // Couleur Deck B lorsqu'elle est active et non selected
                mActiveTints[1] = ta.getColor(8, -1);
                // Couleur de l'icône lorsque sélectionnée
				mActiveTint = ta.getColor(6, Color.BLACK);
				// Highlight tint used while a deck is pressed or checked, with per-deck highlight
				// tints for the unchecked state.
				mHighlightTint = ta.getColor(22, Color.BLACK);
				mHighlightTints[0] = ta.getColor(10, DEFAULT_COLOR_HIGHLIGHT);
				mHighlightTints[1] = ta.getColor(11, DEFAULT_COLOR_WHITE);

				/** Opening */
				mSmallHeight = ta.getDimensionPixelOffset(23, 180);
				// Label text size in pixels. mSmallHeight defaults to 180 px and is the track
				// height at which a deck counts as shrunk.
				labelHeight = ta.getDimensionPixelOffset(24, 32);
			} finally {
				ta.recycle();
			}

			Resources res = getResources();

			mHighlightIcons = new Drawable[2];
			// Each deck gets its own mutated copy from the constant state, so a colour filter set
			// on one deck does not tint the other.
			mHighlightIcons[0] = res.getDrawable(aiHighlightIcon).getConstantState().newDrawable().mutate();
			mHighlightIcons[1] = res.getDrawable(aiHighlightIcon).getConstantState().newDrawable().mutate();
			mHighlightIcons[0].setColorFilter(mHighlightTints[0], PorterDuff.Mode.SRC_ATOP);
			mHighlightIcons[1].setColorFilter(mHighlightTints[1], PorterDuff.Mode.SRC_ATOP);

			mIcons = new Drawable[2];
			mIcons[0] = res.getDrawable(aiIcon).getConstantState().newDrawable().mutate();
			mIcons[1] = res.getDrawable(aiIcon).getConstantState().newDrawable().mutate();

			mPanelIcons = new Drawable[2];
			mPanelIcons[0] = res.getDrawable(aiPanelIcon0).getConstantState().newDrawable().mutate();
			mPanelIcons[1] = res.getDrawable(aiPanelIcon1).getConstantState().newDrawable().mutate();

			mTrackPaints = new Paint[2];
			mTrackPaints[0] = new Paint();
			mTrackPaints[0].setColor(barColor);
			mTrackPaints[1] = new Paint();
			mTrackPaints[1].setColor(boxColor);

			mOpenedPaint = new Paint();
			mOpenedPaint.setColor(backgroundColor);

			mTextBounds = new Rect();
			mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mTextPaint.setColor(mActiveTint);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setTextSize(labelHeight);
			// Measures one capital letter so onDraw can offset the lower label by the text height.
			mTextPaint.getTextBounds("A", 0, 1, mTextBounds);

			mDividerPaint = new Paint();
			mDividerPaint.setColor(darkColor);

			mSelectors = new OptionSelector[2];
			mSelectors[0] = new OptionSelector();
			mSelectors[1] = new OptionSelector();

			mCurrentHeights = new int[2];

            /** init couleur des icônes */
            mIcons[0].setColorFilter(mInactiveTint, PorterDuff.Mode.SRC_ATOP);
            mIcons[1].setColorFilter(mInactiveTint, PorterDuff.Mode.SRC_ATOP);

			mActive = new boolean[2];
			mActive[0] = false;
			mActive[1] = false;

			mLabels = new String[2];
			mLabels[0] = "A";
			mLabels[1] = "B";

			mOptionVisible = new boolean[2];
		}
	}

    /**
     * Reapplies icon tints after a state restore. An active checked deck uses mActiveTint and an
     * active unchecked one its own mActiveTints entry; inactive decks keep their current filter,
     * and highlight icons are left unchanged.
     */
    private void refreshIconFilters() {
        if (mActive[0]) {
            int color = mSelectors[0].isChecked() ? mActiveTint : mActiveTints[0];
            mIcons[0].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        if (mActive[1]) {
            int color = mSelectors[1].isChecked() ? mActiveTint : mActiveTints[1];
            mIcons[1].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

	/**
	 * Starts a press. The deck under the pointer stores the pointer id, is marked pressed and gets
	 * the pressed tint, which swaps the normal pair: a checked deck shows its per-deck tint and an
	 * unchecked one shows mActiveTint. Returns false when no active deck is hit.
	 */
	protected boolean handleTouchDown(MotionEvent event) {
		int index = event.getActionIndex();
		// Stops before reading a pointer id if the action index is outside the event's pointers.
		if (index >= event.getPointerCount()) return false;
		int id = event.getPointerId(index);

		mTouchedDeck = findTouchedDeck(event);
		if (mTouchedDeck == -1) {
			return false;
		} else {
			// Track pointer.
			mSelectors[mTouchedDeck].setIndex(id);
			mSelectors[mTouchedDeck].setPressed(true);

			mIcons[mTouchedDeck].setColorFilter(mSelectors[mTouchedDeck].isChecked() ? mActiveTints[mTouchedDeck] : mActiveTint, PorterDuff.Mode.SRC_ATOP);
			mHighlightIcons[mTouchedDeck].setColorFilter(mHighlightTint, PorterDuff.Mode.SRC_ATOP);

			invalidate();

			return true;
		}
	}

	protected boolean handleTouchMove(MotionEvent event) {
		int index = event.getActionIndex();
		if (index >= event.getPointerCount()) return false;
		int id = event.getPointerId(index);

		int touchingDeck = this.findTouchedDeck(event);
		// The first clause lets -1 through only when mTouchedDeck is also -1, and the inequality
		// then rejects that case. So this branch runs only when the finger is now over an active
		// deck other than the pressed one.
		if ((touchingDeck != -1 || mTouchedDeck == -1) && touchingDeck != mTouchedDeck) {
			if (mTouchedDeck != -1) {
				// Unpress previously pressed button.
				mSelectors[mTouchedDeck].setPressed(false);

				// Tint drawables back.
				mIcons[mTouchedDeck].setColorFilter(mSelectors[mTouchedDeck].isChecked() ? mActiveTint : mActiveTints[mTouchedDeck], PorterDuff.Mode.SRC_ATOP);
				mHighlightIcons[mTouchedDeck].setColorFilter(mSelectors[mTouchedDeck].isChecked() ? mHighlightTint : mHighlightTints[mTouchedDeck], PorterDuff.Mode.SRC_ATOP);
			}

			// Clearing the flag lets a release on the new deck toggle it.
			mTouchHandled = false;
			mSelectors[touchingDeck].setIndex(id);
			mSelectors[touchingDeck].setPressed(true);

			// Tint drawables as pressed.
			mIcons[touchingDeck].setColorFilter(mSelectors[touchingDeck].isChecked() ? mActiveTints[touchingDeck] : mActiveTint, PorterDuff.Mode.SRC_ATOP);
			mHighlightIcons[touchingDeck].setColorFilter(mHighlightTint, PorterDuff.Mode.SRC_ATOP);

			mTouchedDeck = touchingDeck;
			invalidate();
		}
		else if (touchingDeck == -1) {
			// The finger has left every active deck. The pressed deck is released without
			// toggling, and mTouchHandled makes the coming ACTION_UP skip handleTouchUp.
			if (mTouchedDeck != -1) {
				mTouchHandled = true;
				// Track pointer.
				mSelectors[mTouchedDeck].setIndex(id);
				mSelectors[mTouchedDeck].setPressed(false);

				// Tint drawables back.
				mIcons[mTouchedDeck].setColorFilter(mSelectors[mTouchedDeck].isChecked() ? mActiveTint : mActiveTints[mTouchedDeck], PorterDuff.Mode.SRC_ATOP);
				mHighlightIcons[mTouchedDeck].setColorFilter(mSelectors[mTouchedDeck].isChecked() ? mHighlightTint : mHighlightTints[mTouchedDeck], PorterDuff.Mode.SRC_ATOP);

				mTouchedDeck = -1;
                invalidate();
				return true;
			}
		}
		return false;
	}

	/**
	 * Toggles the deck under the released pointer, but only if that same pointer pressed it. A
	 * finger pressed on deck 0 and lifted on deck 1 toggles deck 1 only if a move stored its id
	 * there. The released deck becomes mOpenedDeck before the listener gets the new checked state.
	 */
	protected boolean handleTouchUp(MotionEvent event) {
		int index = event.getActionIndex();
		if (index >= event.getPointerCount()) return false;
		int id = event.getPointerId(index);

		int touchingDeck = findTouchedDeck(event);

		if (touchingDeck != -1 && id == mSelectors[touchingDeck].getIndex()) {
			mSelectors[touchingDeck].setIndex(-1);
			mSelectors[touchingDeck].setPressed(false);

			boolean newState = !mSelectors[touchingDeck].isChecked();
			mSelectors[touchingDeck].setChecked(newState);

			// Tint drawables for the new state.
			mIcons[touchingDeck].setColorFilter(newState ? mActiveTint : mActiveTints[touchingDeck], PorterDuff.Mode.SRC_ATOP);
			mHighlightIcons[touchingDeck].setColorFilter(newState ? mHighlightTint : mHighlightTints[touchingDeck], PorterDuff.Mode.SRC_ATOP);

            mOpenedDeck = touchingDeck;

			if (mClickListener != null)
				mClickListener.onOptionClicked(touchingDeck, newState);

            invalidate();

			return true;
		}



		return false;
	}

	/**
	 * Hit-tests the action pointer against the two halves; only active decks can be hit. With
	 * mHeight 400, y = 200 lies in both ranges, so the top deck wins if active, otherwise the
	 * bottom deck if active. Coordinates are truncated to int.
	 */
	protected int findTouchedDeck(MotionEvent event) {
		int index = event.getActionIndex();
		int x = (int)event.getX(index), y = (int)event.getY(index);

		if (y >= 0 && y <= mHeight / 2 && x >= 0 && x <= mWidth && mActive[0])
			return 0;
		if (y >= mHeight / 2 && y <= mHeight && x >= 0 && x <= mWidth && mActive[1])
			return 1;

		return -1;
	}

	/**
	 * Resets a deck to unchecked, full height and inactive. setDeckActive already applies the
	 * inactive tint, which is then applied again.
	 */
	public void closeDeck(int id) {
		mSelectors[id].setChecked(false);
		mCurrentHeights[id] = mNormalHeight;
		setDeckActive(id, false);
		mIcons[id].setColorFilter(mInactiveTint, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Returns the track height of the deck last tapped.
	 */
	public int getCurrentHeightFx() {
		return mCurrentHeights[mOpenedDeck];
	}

	public int getNormalHeightFx() {
		return mNormalHeight;
	}

	public int getOpenedDeck() {
		return mOpenedDeck;
	}

	public int getSmallHeightFx() {
		return mSmallHeight;
	}

	public void setOptionVisible(int deck, boolean visible) {
		mOptionVisible[deck] = visible;
	}
	/** Marquer un côté actif ou inactif */
	public void setDeckActive(int deck, boolean active) {
		// Activating a deck whose track is at mSmallHeight leaves its icon filter unchanged.
		// Otherwise activation applies the per-deck active tint, and deactivation applies the
		// inactive tint.
		mActive[deck] = active;
		if (!active) {
			mIcons[deck].setColorFilter(mInactiveTint, PorterDuff.Mode.SRC_ATOP);
		} else if (deck == 0 && mCurrentHeights[0] != mSmallHeight) {
			mIcons[deck].setColorFilter(mActiveTints[0], PorterDuff.Mode.SRC_ATOP);
		} else if (deck == 1 && mCurrentHeights[1] != mSmallHeight) {
			mIcons[deck].setColorFilter(mActiveTints[1], PorterDuff.Mode.SRC_ATOP);
		}
		invalidate();
	}

	/**
	 * Positions the icons first, then paints the two tracks, the divider and the icons. Positions
	 * use mWidth and mHeight from onMeasure, while the track rectangles use the measured size read
	 * again here.
	 */
	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		int cx = mWidth / 2, cy = mHeight / 2;
		int[] dx = new int[2];
		int[] dy = new int[2];

		/** Set des coordonnees des boxs */
		for (int i = 0; i < 2; i++) {
			dx[i] = mIcons[i].getIntrinsicWidth() / 2;
			dy[i] = mIcons[i].getIntrinsicHeight() / 2;

			// cy is the midpoint of each deck's track. With mHeight 400 and mNormalHeight 200,
			// full height 200 gives cy 100 for the top deck and 300 for the bottom. At height 180
			// the top track spans 20..200 with cy 110, and the bottom spans 200..380 with cy 290.
			if (i == 0)
				cy = (mNormalHeight - mCurrentHeights[i] + mHeight / 2) / 2;
			else
				cy = (mHeight/2 - (mNormalHeight - mCurrentHeights[i])) / 2 + mHeight / 2;

			// With the option visible and the deck not shrunk, the icon sits above the highlight
			// icon. Both share the edge at cy plus half the highlight height, because offHIcon
			// minus the icon height equals the highlight height.
			if (mOptionVisible[i] && mCurrentHeights[i] != mSmallHeight) {
				int offHIcon = mIcons[i].getIntrinsicHeight() + mHighlightIcons[i].getIntrinsicHeight();
				mIcons[i].setBounds(
						cx - dx[i], cy - mIcons[i].getIntrinsicHeight() + (offHIcon - mIcons[i].getIntrinsicHeight()) / 2,
						cx + dx[i], cy + (offHIcon - mIcons[i].getIntrinsicHeight()) / 2
				);
				mHighlightIcons[i].setBounds(
						cx - mHighlightIcons[i].getIntrinsicWidth() / 2, cy + (offHIcon - mIcons[i].getIntrinsicHeight()) / 2,
						cx + mHighlightIcons[i].getIntrinsicWidth() / 2, cy + mHighlightIcons[i].getIntrinsicHeight() + (offHIcon - mIcons[i].getIntrinsicHeight()) / 2
				);
			} else {
				// Otherwise only the main icon is placed, centred on cy.
				mIcons[i].setBounds(
						cx - dx[i], cy - dy[i],
						cx + dx[i], cy + dy[i]
				);
			}
		}

		// cx and cy are reset to the view centre, which the tracks, divider and labels use.
		cx = mWidth / 2;
		cy = mHeight / 2;
		// Draw tracks.
		canvas.drawRect(0, mNormalHeight - mCurrentHeights[0], width, cy, getTrackPaint(0));
		canvas.drawRect(0, cy, width, height - (mNormalHeight - mCurrentHeights[1]), getTrackPaint(1));
		// Draw divider.
		canvas.drawLine(0, cy, width, cy, mDividerPaint);

		/** Drawable */
		for (int i = 0; i < 2; i++) {
			mIcons[i].draw(canvas);
			// A shrunk, checked deck that is not being pressed also shows its panel icon and its
			// letter label.
			if (mCurrentHeights[i] == mSmallHeight && !mSelectors[i].isPressed() && mSelectors[i].isChecked()) {
				mPanelIcons[i].draw(canvas);

				int y;
				if (i == 0) {
					// The top label baseline is half an icon below the point mSmallHeight/2 above
					// the centre. The bottom one is half an icon above the point mSmallHeight/2
					// below the centre, lowered by the text height because drawText places text by
					// its baseline.
					y = cy - mSmallHeight / 2 + mIcons[0].getIntrinsicHeight() / 2;
				} else {
					y = cy + mSmallHeight / 2 - mIcons[1].getIntrinsicHeight() / 2 + mTextBounds.height();
				}

				canvas.drawText(mLabels[i], getMeasuredWidth() / 2, y, mTextPaint);

			} else {
				// Highlight icons appear only for visible options on decks not at mSmallHeight,
				// matching the stacked bounds set above.
				if (mOptionVisible[i] && mCurrentHeights[i] != mSmallHeight)
					mHighlightIcons[i].draw(canvas);
			}
		}
	}

	/**
	 * Derives the geometry from the measured size: mNormalHeight is half the height, and inactive
	 * decks are reset to that full height. Each panel icon is centred half mSmallHeight plus half
	 * an icon from the centre line, above for deck 0 and below for deck 1. Both panels use the
	 * first panel icon's size.
	 */
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mHeight = getMeasuredHeight();
		mWidth = getMeasuredWidth();

		int cx = mWidth / 2;
		int cy = mHeight / 2;

		mNormalHeight = mHeight / 2;
		if (!mActive[0])
			mCurrentHeights[0] = mNormalHeight;

		if (!mActive[1])
			mCurrentHeights[1] = mNormalHeight;

		int halfPanelHeight = mPanelIcons[0].getIntrinsicHeight() / 2;
		int halfPanelWidth = mPanelIcons[0].getIntrinsicWidth() / 2;
		int halfIconHeight = mIcons[0].getIntrinsicHeight() / 2;
		mPanelIcons[0].setBounds(cx - halfPanelWidth, cy - mSmallHeight / 2 - halfIconHeight - halfPanelHeight, cx + halfPanelWidth, cy - mSmallHeight / 2 - halfIconHeight + halfPanelHeight);
		mPanelIcons[1].setBounds(cx - halfPanelWidth, cy + mSmallHeight / 2 + halfIconHeight - halfPanelHeight, cx + halfPanelWidth, cy + mSmallHeight / 2 + halfIconHeight + halfPanelHeight);
	}

	/**
	 * Reverses onSaveInstanceState with the same keys. The active-flags array is replaced by the
	 * saved one, and icon tints are recomputed from the restored flags and checked states. A state
	 * that is not a Bundle is handed to the superclass as an empty state.
	 */
	@Override protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			super.onRestoreInstanceState(bundle.getParcelable("Bundle.Keys.SAVED_INSTANCE"));
			setTranslationY(bundle.getFloat("Bundle.Keys.TRANSLATION_Y"));
			mActive = bundle.getBooleanArray("Bundle.Keys.ACTIVE_STATE");
			mCurrentHeights[0] = bundle.getInt("Bundle.Keys.CURRENT_HEIGHT_FX_DECK_A");
			mCurrentHeights[1] = bundle.getInt("Bundle.Keys.CURRENT_HEIGHT_FX_DECK_B");
			mSelectors[0].setChecked(bundle.getBoolean("Bundle.Keys.STATE_SELECTOR_DECK_A"));
			mSelectors[1].setChecked(bundle.getBoolean("Bundle.Keys.STATE_SELECTOR_DECK_B"));

			refreshIconFilters();
		} else {
			super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
		}
	}

	/**
	 * Packs the superclass state, the active flags, both track heights, the vertical translation
	 * and both checked states into one Bundle.
	 */
	@Override protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		Bundle bundle = new Bundle();

		bundle.putParcelable("Bundle.Keys.SAVED_INSTANCE", superState);
		bundle.putBooleanArray("Bundle.Keys.ACTIVE_STATE", mActive);
		bundle.putInt("Bundle.Keys.CURRENT_HEIGHT_FX_DECK_A", mCurrentHeights[0]);
		bundle.putInt("Bundle.Keys.CURRENT_HEIGHT_FX_DECK_B", mCurrentHeights[1]);
		bundle.putFloat("Bundle.Keys.TRANSLATION_Y", getTranslationY());
		bundle.putBoolean("Bundle.Keys.STATE_SELECTOR_DECK_A", mSelectors[0].isChecked());
		bundle.putBoolean("Bundle.Keys.STATE_SELECTOR_DECK_B", mSelectors[1].isChecked());

		return bundle;
	}

	/**
	 * The raw action is switched without masking, so secondary-pointer actions take the default
	 * path and return false.
	 */
	@Override public boolean onTouchEvent(@NonNull MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// A press is accepted only when a checked deck is shrunk to mSmallHeight or neither
			// deck is checked. Returning false on ACTION_DOWN means the view gets no further
			// events for that gesture.
			if ((mSelectors[0].isChecked() && mCurrentHeights[0] == mSmallHeight) ||
				(mSelectors[1].isChecked() && mCurrentHeights[1] == mSmallHeight) ||
				(!mSelectors[0].isChecked() && !mSelectors[1].isChecked())) {
				mTouchHandled = false;
				return handleTouchDown(event);
			} else return false;
		}
		case MotionEvent.ACTION_MOVE:
			return handleTouchMove(event);
		case MotionEvent.ACTION_UP:
        {
            // A move that slid off every deck has already released it, so the lift is ignored.
            if (!mTouchHandled)
                return handleTouchUp(event);
            break;
        }
		case MotionEvent.ACTION_CANCEL:
			// A cancel undoes the press without toggling and restores the tint that matches the
			// checked state.
			if (mTouchedDeck != -1) {
				mSelectors[mTouchedDeck].setIndex(-1);
				mSelectors[mTouchedDeck].setPressed(false);

				// Tint drawables back.
				mIcons[mTouchedDeck].setColorFilter(mSelectors[mTouchedDeck].isChecked() ? mActiveTint : mActiveTints[mTouchedDeck], PorterDuff.Mode.SRC_ATOP);
				mHighlightIcons[mTouchedDeck].setColorFilter(mSelectors[mTouchedDeck].isChecked() ? mHighlightTint : mHighlightTints[mTouchedDeck], PorterDuff.Mode.SRC_ATOP);

				mTouchedDeck = -1;
				invalidate();
			}
			break;
		}
		return false;
	}

	/**
	 * Sets the height of the deck last tapped. A value equal to mSmallHeight switches that deck to
	 * the shrunk drawing, and while it is checked ACTION_DOWN is accepted again.
	 */
	public void setCurrentHeightFx(int height) {
		mCurrentHeights[mOpenedDeck] = height;
		invalidate();
	}
	/** Listener */
	public void setOnClickOptionListener(OnOptionClickListener listener) {
		mClickListener = listener;
	}

}
