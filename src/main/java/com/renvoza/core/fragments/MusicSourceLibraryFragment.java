/*
 * Adds a source id, read from fragment arguments, to the library base, along with helpers that
 * attach or detach that source's activity handler. Callers build the arguments with
 * newBundleInstance and must call initSourceId before anything reads mSourceId. logout and
 * switchUser use the given id to reach the handler, but the refresh they request always uses
 * mSourceId. The refresh requires the host activity to be a FragmentListener.
 */
package com.renvoza.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import app.source.download.ActivityHandler;
import app.source.download.OfflineSource;

import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.SearchActivity;
import com.renvoza.core.listeners.FabController;
import com.renvoza.core.listeners.FragmentListener;

public abstract class MusicSourceLibraryFragment extends AbstractLibraryFragment {

	// --- Constants
	protected static final String ARG_SOURCE_ID = "AbstractLibraryFragment.Args.ARG_SOURCE_ID";
	
	// --- Protected components
	protected int mSourceId;

	public static Bundle newBundleInstance(int sourceId) {
		Bundle args = new Bundle();
		args.putInt(ARG_SOURCE_ID, sourceId);
		return args;
	}

	// --- Init
	
	protected void initSourceId() {
		Bundle args = getArguments();

		// Arguments without the source id key make the fragment fail fast instead of running with
		// id 0.
		if (args.containsKey(ARG_SOURCE_ID)) {
			mSourceId = args.getInt(ARG_SOURCE_ID);
		} else {
			throw new IllegalArgumentException("Missing arguments. No source id found. Please use newInstance()");
		}
	}
	
	// --- Login
	
	protected void login(int sourceId) {
		((OfflineSource) CoreState.getMultiSourceManager().getSource(sourceId)).getActivityHandler()
                .onAttach(getActivity());
	}

	protected void logout(int sourceId) {
		((OfflineSource) CoreState.getMultiSourceManager().getSource(sourceId)).getActivityHandler()
                .onDetach(getActivity());
		refreshFragment();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result with any of the five listed request codes closes the host activity. Other
		// OK results are ignored, and only results that are not OK reach the parent
		// implementation.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 200
					|| requestCode == 300
					|| requestCode == 400
					|| requestCode == 500
					|| requestCode == 600) {
				getActivity().finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Hosts that control a floating action button show it immediately on attach.
		if (activity instanceof FabController) {
            ((FabController) activity).displayFABInstant();
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// R.id.U2 opens search just as in the parent; all other items, including the up arrow,
		// fall through to the parent handling.
		if (item.getItemId() == R.id.U2) {
			SearchActivity.startSearch(getActivity());
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	protected void refreshFragment() {
		FragmentActivity activity = getActivity();
		// A host that is not a FragmentListener is a programming error, so this throws rather than
		// silently skipping the refresh.
		if (!(activity instanceof FragmentListener)) {
			throw new IllegalStateException("Parent activity must implement OnFragmentInteractionListener interface");
		} else {
			((FragmentListener) activity).onFragmentNeedRefresh(mSourceId);
		}
	}
	
	protected void switchUser(int sourceId) {
		ActivityHandler activityHandler = ((OfflineSource) CoreState.getMultiSourceManager().getSource(sourceId))
                .getActivityHandler();
		// Detaching before attaching makes the handler start fresh for the current activity before
		// the fragment is refreshed.
		activityHandler.onDetach(getActivity());
		activityHandler.onAttach(getActivity());
		refreshFragment();
	}
}
