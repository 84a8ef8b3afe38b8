/*
 * Base for library fragments that switch between a normal toolbar and a selection toolbar during
 * multi-selection. initToolbar must run before any selection call. It finds both toolbars, gives
 * the main one to a ToolbarHost activity, and wires the selection toolbar's menu and back arrow.
 * It also builds a single ObjectAnimator that startMultiSelection plays forward and
 * stopMultiselection reverses. The stored DialogCallback marks whether a selection is active, so
 * back presses are consumed only while it is set.
 */
package com.renvoza.core.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.renvoza.core.R;
import com.renvoza.core.activities.library.SearchActivity;
import com.renvoza.core.listeners.BackHandledListener;
import com.renvoza.core.listeners.MultiSelectionListener;
import com.renvoza.core.listeners.DialogCallback;
import com.renvoza.core.listeners.ToolbarHost;

/**
 * Common class for library fragments.
 * Animates the selection toolbar when multi-selection is started and stopped.
 */
public abstract class AbstractLibraryFragment extends Fragment implements Toolbar.OnMenuItemClickListener, MultiSelectionListener, BackHandledListener {

	// --- Constants
	private static final int ANIMATOR_DURATION = 300;
	/** Method used by the Toolbar Animator. */
	private static final String ANIMATOR_METHOD_NAME = "translateToolbar";

	// --- Protected components
	protected Toolbar mToolbar;
	protected Toolbar mSelectionToolbar;
	protected DialogCallback mSelectionToolbarListener;
	protected int mMultiSelectionType;
	/**
	 * Refreshed on every onResume; true only when both boolean resources R.bool.b and R.bool.a are
	 * true.
	 */
	protected boolean isTablet = false;
	
	// --- Private components
	private ObjectAnimator mSelectToolbarAnimator;
	/**
	 * Looked up lazily on the first setNbItemSelected call and reused afterwards.
	 */
	protected TextView mSelectionNbItemTextView;

	// --- Options Menu management

    /**
     * Method used to adapt the Selection Toolbar menu items visibility, in function of the selection type.
     */
    private void adaptSelectionToolbarMenu() {

        // Get menu
        Menu menu = mSelectionToolbar.getMenu();

        // Control media display item
        if (mMultiSelectionType == 1) {
            // Show display option
            menu.findItem(R.id.G6).setVisible(true);
        } else {
            // Hide display option
            menu.findItem(R.id.G6).setVisible(false);
        }
    }

	/**
	 * Method used to hide/show Selection Toolbar with an animation. Animation is on alpha and translate.
	 */
	private void displaySelectionToolbar() {
		// Runs the animation value from 1 to 0, sliding the toolbar down into place while it fades
		// in.
		mSelectToolbarAnimator.start();
	}

	private void hideSelectionToolbar() {
		// Plays the same animation back from 0 to 1, so the toolbar slides up and fades out.
		mSelectToolbarAnimator.reverse();
	}

	// --- Fragment

	/**
	 * Method used to initialize toolbars components and animator to start/finish actionMode.
	 */
	public void initToolbar(View v) {

		mToolbar = (Toolbar) v.findViewById(R.id.p2);
		mSelectionToolbar = (Toolbar) v.findViewById(R.id.k2);

		// Activities that are not a ToolbarHost never receive the main toolbar.
		if(getActivity() instanceof ToolbarHost) {
			((ToolbarHost) getActivity()).setToolbar(mToolbar);
		}

		mSelectionToolbar.setNavigationIcon(R.drawable.p);
		mSelectionToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopMultiselection();
			}
		});
		
		mSelectionToolbar.inflateMenu(R.menu.s);
        mSelectionToolbar.setOnMenuItemClickListener(this);

		// ObjectAnimator resolves the property name to a setter named setTranslateToolbar, so the
		// constant and that method name must stay in step.
		mSelectToolbarAnimator = ObjectAnimator.ofFloat(this, ANIMATOR_METHOD_NAME, 1f, 0f).setDuration(ANIMATOR_DURATION);
		mSelectToolbarAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// After a reverse, the value ends at 1 and translation equals minus the toolbar
				// height, so the toolbar is removed from layout; after a forward run it ends at 0
				// and stays visible.
				if (mSelectionToolbar.getTranslationY() != 0) {
					mSelectionToolbar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationStart(Animator animation) {
				// Before showing a gone toolbar, alpha is zeroed so it does not flash at full
				// opacity before the first frame.
				if (mSelectionToolbar.getVisibility() == View.GONE) {
					mSelectionToolbar.setAlpha(0);
					mSelectionToolbar.setVisibility(View.VISIBLE);
				}
			}});

		// Sets the counter text to one item; this needs mSelectionToolbar to be found first, which
		// is why it comes last.
		setNbItemSelected(1);
	}
	
	@Override
	public boolean onBackHandled() {
		// A non-null listener means a selection is active; stopMultiselection clears it, so a
		// second back press returns false and falls through.
		if(mSelectionToolbarListener != null) {
			stopMultiselection();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
        // Each of the three selection items forwards to a different callback: E6 to onShow, F6 to
        // onConfirm and G6 to onDismiss.
        boolean isFragmentActionModeItem = item.getItemId() == R.id.E6
                || item.getItemId() == R.id.F6
                || item.getItemId() == R.id.G6;
        if (item.getItemId() == R.id.E6) {
            mSelectionToolbarListener.onShow();
            return true;
        } else if (item.getItemId() == R.id.F6) {
            mSelectionToolbarListener.onConfirm();
            return true;
        } else if (item.getItemId() == R.id.G6) {
            mSelectionToolbarListener.onDismiss();
            return true;
        }
        // Reached only for items other than the three, so this reports the click as unhandled.
        return isFragmentActionModeItem;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.U2) {
			SearchActivity.startSearch(getActivity());
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			// The up arrow closes the whole host activity, not just this fragment.
			getActivity().finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isTablet = getResources().getBoolean(R.bool.b) && getResources().getBoolean(R.bool.a);
	}

	// --- MultiSelectionListener

	@Override
	public void setNbItemSelected(int nbItemSelected) {
		// Zero is accepted and passed to the plural lookup; only negatives are rejected.
		if (nbItemSelected < 0) {
			throw new IllegalArgumentException("nbItemsSelected can't be negative");
		}
		if (mSelectionNbItemTextView == null) {
			mSelectionNbItemTextView = (TextView) mSelectionToolbar.findViewById(R.id.H6);
		}
		// getQuantityString picks the plural form for the count and also formats the count into
		// it; for 3 it uses the plural form with 3 filled in.
		mSelectionNbItemTextView.setText(getResources().getQuantityString(R.plurals.c, nbItemSelected, nbItemSelected));
	}

	public void setSelectionToolbarListener(DialogCallback listener) {
		mSelectionToolbarListener = listener;
	}

	@SuppressWarnings("unused")
	// Suppress warning for translateToolbar method which seems not be used. The method is called by Android.
	/**
	 * Setup method for toolbar Animator.
	 *
	 * @param translatePos Translating position.
	 */
	protected void setTranslateToolbar(float translatePos) {
		// For a measured height of 56 px and a value of 0.5, translationY becomes -28 and alpha
		// becomes 0.5; at 1 the toolbar sits fully above its slot and is transparent.
		mSelectionToolbar.setTranslationY(-(mSelectionToolbar.getMeasuredHeight() * translatePos));
		mSelectionToolbar.setAlpha(1 - translatePos);
	}

	@Override
	public void startMultiSelection(DialogCallback selectionListener, int selectionType) {
		// The type must be stored before adaptSelectionToolbarMenu runs, because that method reads
		// mMultiSelectionType.
		displaySelectionToolbar();
		mSelectionToolbarListener = selectionListener;
		mMultiSelectionType = selectionType;
        adaptSelectionToolbarMenu();
	}

	@Override
	public void stopMultiselection() {
		// The toolbar is hidden even when no selection is active, and onCancel fires at most once
		// per selection because the listener is cleared right after.
		hideSelectionToolbar();
		if (mSelectionToolbarListener != null) {
			mSelectionToolbarListener.onCancel();
			mSelectionToolbarListener = null;
		}
	}
}
