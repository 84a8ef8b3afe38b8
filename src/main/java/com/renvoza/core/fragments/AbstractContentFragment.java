/*
 * Base fragment whose onFragmentDisplayed hook does nothing unless overridden.
 */
package com.renvoza.core.fragments;

import androidx.fragment.app.Fragment;

public class AbstractContentFragment extends Fragment {

    public void onFragmentDisplayed() {

    }

}
