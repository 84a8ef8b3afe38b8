/*
 * Builds a paged library screen for one music source: it inflates a tabbed view pager, gives it a
 * source pager adapter, and sets up the toolbar, the pager and a header that can slide the toolbar
 * and tabs on scroll. It also drives a first-time tutorial overlay whose only resolvable target is
 * the tracks-list anchor view found during view creation. The overlay is shown at the end of
 * onCreateView and hidden in onDestroyView. List scrolls reported through the parent class decide
 * whether the current tutorial step is hidden. When the product manager reports itself
 * unavailable, the anchor is pushed down by an extra top margin.
 */
package com.renvoza.core.fragments.streaming.mwm_renvoza;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.adapters.sources.MwmRenvozaSourcePagerAdapter;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.fragments.PagerMusicSourceLibraryFragment;
import com.renvoza.core.ftue_view.FirstTimeUserExperienceStepView;
import com.renvoza.core.listeners.FabController;
import com.renvoza.core.listeners.ToolbarHost;
import com.renvoza.core.product.DelegatingCoreProductManager;
import com.renvoza.core.tutorial.TutorialController;

public class MwmRenvozaLibraryFragment extends PagerMusicSourceLibraryFragment {

    private View ftueAnchorView;
    private FirstTimeUserExperienceStepView ftueView;

    /**
     * Taken from the application's core component when the fragment is constructed; onListScroll
     * reads and updates its current step.
     */
    private final TutorialController ftueManager = BaseApplication
            .getCoreComponent()
            .provideFtueManager();

    @NonNull
    private FirstTimeUserExperienceStepView.TargetViewFinder createRouterDelegate() {
        // Only TRACKS_LIST resolves, to ftueAnchorView, and any other step yields null. The field
        // is read at lookup time, so it stays null until onCreateView has assigned it.
        return targetStep -> {
            switch (targetStep) {
                case TRACKS_LIST:
                    return ftueAnchorView;
                default:
                    return null;
            }
        };
    }

    public static MwmRenvozaLibraryFragment newInstance() {
        MwmRenvozaLibraryFragment fragment = new MwmRenvozaLibraryFragment();
        // The argument bundle comes from the parent class helper with a fixed value, and this
        // fragment adds no arguments of its own.
        Bundle args = newBundleInstance(11);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initClippingHeader() {
        mHeaderMaxScroll = getResources().getDimensionPixelSize(R.dimen.O);
        // The dimension is negated before it is handed to the header, so a 56 px dimension becomes
        // -56.
        mClippingHeader = new ClippingHeader((int) -mHeaderMaxScroll);
        // The toolbar and tabs are registered for translation only when the host is a ToolbarHost;
        // otherwise no views are added here.
        if (getActivity() instanceof ToolbarHost) {
            mClippingHeader.addViewToTranslate(mToolbar);
            mClippingHeader.addViewToTranslate(mPagerTabs);
        }
    }

    @Override
    public void initToolbar(View view) {
        // The cast assumes the host is an AppCompatActivity with a support action bar. The title
        // and background are applied after the parent's setup.
        super.initToolbar(view);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.e2));
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.a)));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that control a floating action button show it immediately, without waiting for the
        // view.
        if (activity instanceof FabController) {
            ((FabController) activity).displayFABInstant();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.h, menu);
        // The refresh item is made visible for every application type except PRO_LE; the null
        // check covers a menu without that item.
        if (CoreState.getApplicationType() != CoreState.ApplicationType.PRO_LE) {
            MenuItem refreshItem = menu.findItem(R.id.U2);
            if (refreshItem != null) {
                refreshItem.setVisible(true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_library_catalog, container, false);
        initSourceId();
        mPagerTabs = (PagerSlidingTabStrip) view.findViewById(R.id.T1);
        // Pointer icons exist only from API 24 (N), so older devices keep the default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mPagerTabs
                    .setPointerIcon(PointerIcon.getSystemIcon(mPagerTabs.getContext(), PointerIcon.TYPE_HAND));
        }
        mViewPager = (ViewPager) view.findViewById(R.id.U1);
        mAdapter = new MwmRenvozaSourcePagerAdapter(getContext(), getChildFragmentManager());
        ftueAnchorView = view.findViewById(R.id.S1);

        DelegatingCoreProductManager productManager = BaseApplication
                .getCoreComponent()
                .getProductManager();

        if (!productManager.isAvailable()) {
            // The cast assumes the anchor sits in a RelativeLayout; the extra top margin is
            // applied only when the product manager is unavailable.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ftueAnchorView.getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.I);
            ftueAnchorView.setLayoutParams(layoutParams);
        }

        // Order matters: initClippingHeader registers mToolbar and mPagerTabs, so the toolbar and
        // tabs must already be set up.
        initToolbar(view);
        initPager();
        initClippingHeader();

        ftueView = (FirstTimeUserExperienceStepView) view.findViewById(R.id.I1);
        FirstTimeUserExperienceStepView.TargetViewFinder routerDelegate = createRouterDelegate();
        ftueView.setRouterDelegate(routerDelegate);
        // The router delegate is set before show so the overlay can resolve its target view.
        ftueView.show();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the overlay shown in onCreateView, since its anchor view goes away with this view.
        ftueView.hide();
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount, int paddingTop, Object list) {
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount,
                paddingTop, list);
        if (ftueManager.getCurrentStep() != null) {
            // A step is hidden only while the list sits at its first item with a positive top
            // padding. For example, item 0 with padding 120 hides it, and scrolling so item 3 is
            // first shows it again.
            boolean isStepHidden = firstVisibleItem == 0 && paddingTop > 0;
            ftueManager.setStepHidden(isStepHidden);
        }
    }

}
