/*
 * Base screen for the library activities: it reads page, list state and sort order from the
 * launching intent, keeps a shared stack of launch intents so a chain of screens can be rebuilt,
 * and runs the floating button and the multi-selection toolbar. onCreate checks the sound system
 * first and, if it had to be reloaded, closes the whole task before any subclass setup. Otherwise
 * it registers in the intent stack and calls onCreateDelegate. setContentView calls initFab, and
 * initToolbar must run before selection mode is used because it builds the selection toolbar and
 * its animator. onDestroy pops the stack entry after a back or up navigation and calls
 * onDestroyDelegate.
 */
package com.renvoza.core.activities.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.automix.AutomixManager;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.listeners.DialogCallback;
import com.renvoza.core.listeners.FabController;
import com.renvoza.core.listeners.InterstitialListener2;
import com.renvoza.core.listeners.MultiSelectionListener;
import com.renvoza.core.listeners.SoundSystemReloader;
import com.renvoza.core.ui.fullscreen.FullscreenController;
import com.renvoza.core.util.PendingStateStore;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLibraryActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, MultiSelectionListener, FabController, View.OnClickListener {

    private final static String ANIMATOR_ADD_FAB_STRING = "FabAddAnimation";
    private final static String ANIMATOR_DISPLAY_FAB_STRING = "FabDisplayAnimation";
    private static final int ANIMATOR_DURATION = 300;
    private static final String ANIMATOR_METHOD_NAME = "translateToolbar";

    public static final String DATA_LAUNCH_ACTIVITY_LIST = "AbstractLibraryActivity.Data.DATA_LAUNCH_ACTIVITY_LIST";
    public static final String DATA_LIST_STATE = "AbstractLibraryActivity.Data.DATA_LIST_STATE";
    public static final String DATA_NOT_STACKABLE_ACTIVITY = "AbstractLibraryActivity.Data.DATA_NOT_STACKABLE_ACTIVITY";
    public static final String DATA_ORDER_TYPE = "AbstractLibraryActivity.DATA_ORDER_TYPE";
    public static final String DATA_PAGER = "AbstractLibraryActivity.Data.DATA_PAGER";
    public static final String DATA_SEARCH = "AbstractLibraryActivity.Data.DATA_SEARCH";
    protected static final int LOLLIPOP_ANIMATION_DELAY = 300;
    protected static final int LOLLIPOP_ANIMATION_DURATION = 300;

    /**
     * False when onCreate found the sound system needed a reload and finished the task. Then
     * initFab wires nothing, hideFAB and displayFABInstant do nothing, and onDestroyDelegate is
     * skipped.
     */
    protected boolean mWasProperlyLaunched;

    /**
     * Root activities neither join the intent stack in onCreate nor forward result codes in
     * onActivityResult.
     */
    protected boolean isActivityRoot = false;
    protected int mSelectedPage = 0;
    protected Parcelable listState = null;
    protected boolean isRecreatedFromStack = false;

    /**
     * True only when both boolean resources R.bool.b and R.bool.a are true. The animated FAB show
     * and hide are skipped in that case.
     */
    protected boolean isTabletVersion = false;

    protected ViewPager mViewPager;
    protected ListView mListView;
    protected Toolbar mToolbar;

    protected Toolbar mSelectionToolbar;
    protected DialogCallback mSelectionToolbarListener;
    protected int mMultiSelectionType;
    protected TextView mSelectionNbItemTextView;
    /**
     * Runs progress from 1 to 0 to show the selection toolbar and is reversed to hide it.
     */
    private ObjectAnimator mSelectToolbarAnimator;
    protected FloatingActionButton mFAB;
    protected ObjectAnimator mFabAddAnimator;
    protected ObjectAnimator mFabDisplayAnimator;
    protected QueueManager.QueueStateObserver mQueueChangeListener;
    /**
     * -1 until onCreate reads the intent, which sets 2 when the extra is missing; saveOrderType
     * writes nothing while it is -1.
     */
    protected int mOrderType = -1;
    protected List<View> mLollipopViewsToAnimate;

    /**
     * First visible list row from the previous scrollFab call, used to tell scroll direction.
     */
    protected int mLastFirstVisibleItem = 0;

    /**
     * Set by back and up navigation so onDestroy pops this screen's intent from the shared stack.
     */
    protected boolean mShouldDestack = false;

    private Handler mUIHandler = new Handler();
    private FullscreenController mSystemUiHelper;

    /**
     * Called after mMultiSelectionType is set, so the menu matches the current selection mode.
     */
    private void adaptSelectionToolbarMenu() {
        Menu menu = mSelectionToolbar.getMenu();
        // The G6 action is only offered for selection type 1
        if (mMultiSelectionType == 1) {
            menu.findItem(R.id.G6).setVisible(true);
        } else {
            menu.findItem(R.id.G6).setVisible(false);
        }
    }

    private void displaySelectionToolbar() {
        mSelectToolbarAnimator.start();
    }

    private void hideToolbar() {
        mSelectToolbarAnimator.reverse();
    }

    /**
     * Marks the screen as leaving for good, as opposed to being destroyed for another reason, so
     * the intent stack is only trimmed on navigation.
     */
    private void setDestack() {
        mShouldDestack = true;
    }

    public void animateAddFab() {
        mFabAddAnimator.start();
    }

    public void changeOrder(int newOrder) {
        // Do nothing
    }

    /**
     * Fades the button in from alpha 0 to 1, unless automix is running, the button is absent, it
     * is already shown, a fade is in progress or the layout is the tablet one.
     */
    @Override
    public void displayFAB() {
        if (AutomixManager.getInstance(this).isRunning()) {
            return;
        }
        if (mFAB == null) {
            return;
        }
        if (mFAB.getVisibility() == View.GONE && !mFabDisplayAnimator.isRunning() && !isTabletVersion) {
            mFabDisplayAnimator.setFloatValues(0F, 1F);
            mFabDisplayAnimator.start();
        }
    }

    @Override
    public void displayFABInstant() {
        if (!mWasProperlyLaunched) {
            return;
        }

        if (AutomixManager.getInstance(this).isRunning()) {
            return;
        }

        if (mFAB != null) {
            mFAB.setVisibility(View.VISIBLE);
        }
    }

    public void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    public int getOrderType() {
        return mOrderType;
    }

    @Override
    public void hideFAB() {
        if (!mWasProperlyLaunched) {
            return;
        }

        if (AutomixManager.getInstance(this).isRunning()) {
            return;
        }
        if (mFAB == null) {
            return;
        }
        if (mFAB.getVisibility() == View.VISIBLE && !mFabDisplayAnimator.isRunning() && !isTabletVersion) {
            mFabDisplayAnimator.setFloatValues(1F, 0F);
            mFabDisplayAnimator.start();
        }
    }

    @Override
    public void hideFABInstant() {
        if (mFAB != null) {
            mFAB.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the FAB animators and queue observer only when the layout has the button and the
     * launch succeeded, so later calls must cope with null animators otherwise.
     */
    public void initFab() {
        mFAB = (FloatingActionButton) findViewById(R.id.i4);
        if (mFAB != null && mWasProperlyLaunched) {
            mFAB.setOnClickListener(this);
            mFabDisplayAnimator = ObjectAnimator.ofFloat(this, ANIMATOR_DISPLAY_FAB_STRING, 1F).setDuration(ANIMATOR_DURATION);
            mFabDisplayAnimator.addListener(new AnimatorListenerAdapter() {

                // The end state is read from the button's alpha, so a hide fade ending at 0 leaves
                // it GONE and a show fade leaves it VISIBLE.
                @Override
                public void onAnimationEnd(Animator pAnimation) {
                    if (mFAB.getAlpha() == 0) {
                        mFAB.setVisibility(View.GONE);
                    } else {
                        mFAB.setVisibility(View.VISIBLE);
                    }
                }

                // The button must be visible during a fade, including a hide that starts from
                // VISIBLE.
                @Override
                public void onAnimationStart(Animator pAnimation) {
                    mFAB.setVisibility(View.VISIBLE);
                }
            });

            // Goes 0, 0.25, 0 over 400 ms, and the anticipate-overshoot interpolator makes it dip
            // and overshoot around those values.
            mFabAddAnimator = ObjectAnimator.ofFloat(this, ANIMATOR_ADD_FAB_STRING, 0F, 0.25F, 0F).setDuration(400);
            mFabAddAnimator.setInterpolator(new AnticipateOvershootInterpolator());

            // The only callback with an effect is isStale, which plays the add animation; every
            // callback returns false. onDestroy unregisters this observer.
            mQueueChangeListener = new QueueManager.QueueStateObserver() {
                @Override
                public boolean onTrackRemoved() {
                    return false;
                }

                @Override
                public boolean isStale() {
                    AbstractLibraryActivity.this.animateAddFab();
                    return false;
                }

                @Override
                public boolean onTrackMoved() {
                    return false;
                }

                @Override
                public boolean onQueueEmpty() {
                    return false;
                }
            };
            QueueManager.getInstance().addStateObserver(mQueueChangeListener);

            // Keeps the button hidden while automix runs, matching the automix checks in the show
            // methods.
            if (AutomixManager.getInstance(this).isRunning()) {
                hideFABInstant();
            }
        }
    }

    protected void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.p2);
        // The selection toolbar stays separate from the action bar and is shown only in
        // multi-selection mode.
        mSelectionToolbar = (Toolbar) findViewById(R.id.k2);

        mSelectionNbItemTextView = (TextView) findViewById(R.id.H6);

        setSupportActionBar(mToolbar);
        // The navigation icon ends selection mode, which also notifies the callback through
        // stopMultiselection.
        mSelectionToolbar.setNavigationIcon(R.drawable.p);
        mSelectionToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMultiselection();
            }
        });

        mSelectionToolbar.inflateMenu(R.menu.s);
        mSelectionToolbar.setOnMenuItemClickListener(this);

        // The property name matches setTranslateToolbar, so the animation moves its progress from
        // 1 (hidden above, transparent) to 0 (in place, opaque).
        mSelectToolbarAnimator = ObjectAnimator.ofFloat(this, ANIMATOR_METHOD_NAME, 1, 0).setDuration(ANIMATOR_DURATION);
        mSelectToolbarAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator pAnimation) {
                if (mSelectionToolbar.getTranslationY() != 0) {
                    mSelectionToolbar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator pAnimation) {
                // Starting from GONE, alpha is set to 0 first so the toolbar fades in rather than
                // flashing fully opaque.
                if (mSelectionToolbar.getVisibility() == View.GONE) {
                    mSelectionToolbar.setAlpha(0F);
                    mSelectionToolbar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a child returns -10, -20, -30 or -40, this screen finishes with the same code, so
        // the code passes back through every non-root screen in the chain.
        if (!isActivityRoot) {
            if (resultCode == -20 || resultCode == -30 || resultCode == -40
                    || resultCode == -10) {
                finishWithResult(resultCode);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While selection mode is active, back only leaves selection mode and the screen stays
        // open.
        if (mSelectionToolbarListener != null) {
            stopMultiselection();
            return;
        }
        setDestack();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.i4) {
            QueueActivity.startQueue(this);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        final SoundSystemReloader soundSystemReloader = CoreState.getSoundSystemReloader();
        if (soundSystemReloader == null) {
            throw new IllegalStateException(
                    "Missing sound system loader. You have to use RenvozaLibrary#setSoundSystemLoader before using the library");
        }
        // reloadSoundSystemIfNeeded returns true when a reload was needed, and then this launch is
        // treated as failed.
        mWasProperlyLaunched = !soundSystemReloader.reloadSoundSystemIfNeeded();
        if (!mWasProperlyLaunched) {
            // Returns before onCreateDelegate, so subclasses see no setup on a failed launch.
            ActivityCompat.finishAffinity(this);
            return;
        }
        isTabletVersion = getResources().getBoolean(R.bool.b) && getResources().getBoolean(R.bool.a);

        mLollipopViewsToAnimate = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= 21) {
            // Runs the enter animation once, when the shared element transition ends, then clears
            // the callback so later transitions do not replay it.
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                    super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                    launchLollipopEnterAnimation();
                    setEnterSharedElementCallback((SharedElementCallback) null);
                }
            });
        }

        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        if (data != null && data.containsKey(DATA_PAGER)) {
            mSelectedPage = data.getInt(DATA_PAGER);
        }
        if (data != null && data.containsKey(DATA_LIST_STATE)) {
            listState = data.getParcelable(DATA_LIST_STATE);
        }
        // The order type falls back to 2 both when there are no extras and when the extras lack
        // DATA_ORDER_TYPE.
        if (data != null) {
            mOrderType = data.getInt(DATA_ORDER_TYPE, 2);
        } else {
            mOrderType = 2;
        }

        // A non-root screen with DATA_LAUNCH_ACTIVITY_LIST is being rebuilt from the stack: it
        // starts the stored intent at that index, tagged with the next index. With two stored
        // intents and index 0, it starts intent 0 tagged 1, that screen starts intent 1 tagged 2,
        // and that one stops because 2 is not below the size.
        if (!isActivityRoot) {
            if (data != null && data.containsKey(DATA_LAUNCH_ACTIVITY_LIST)) {
                int launchActivityId = data.getInt(DATA_LAUNCH_ACTIVITY_LIST);
                if (PendingStateStore.getInstance().getIntents().size() > launchActivityId) {
                    Intent storedIntent = PendingStateStore.getInstance().getIntents().get(launchActivityId);
                    if (storedIntent != null) {
                        storedIntent.putExtra(DATA_LAUNCH_ACTIVITY_LIST, launchActivityId + 1);
                        startActivityForResult(storedIntent, 0);
                    }
                }
                isRecreatedFromStack = true;
            } else if (data == null || !data.containsKey(DATA_NOT_STACKABLE_ACTIVITY)
                    || !data.getBoolean(DATA_NOT_STACKABLE_ACTIVITY)) {
                PendingStateStore.getInstance().getIntents().add(intent);
            }
        }

        // Each time the system bars become visible, a hide is posted one second later, so they
        // come back only briefly.
        mSystemUiHelper = new FullscreenController(this, 3, 2, new FullscreenController.OnVisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSystemUiHelper.hide();
                        }
                    }, 1000);
                }
            }
        });

        onCreateDelegate();
    }

    protected abstract void onCreateDelegate();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the last stack entry is removed, which assumes this screen's intent is on top.
        QueueManager.getInstance().removeStateObserver(mQueueChangeListener);
        if (mShouldDestack) {
            List<Intent> intentsList = PendingStateStore.getInstance().getIntents();
            if (intentsList.size() != 0) {
                intentsList.remove(intentsList.size() - 1);
            }
        }

        if (mWasProperlyLaunched) {
            onDestroyDelegate();
        }
    }

    protected abstract void onDestroyDelegate();

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // These items come from the selection toolbar menu, which is shown only while a selection
        // callback is set.
        int itemId = item.getItemId();
        if (itemId == R.id.E6) {
            mSelectionToolbarListener.onShow();
            return true;
        }
        if (itemId == R.id.F6) {
            mSelectionToolbarListener.onConfirm();
            return true;
        }
        if (itemId == R.id.G6) {
            mSelectionToolbarListener.onDismiss();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.U2) {
            result = true;
            SearchActivity.startSearch(this);
            if (this instanceof InterstitialListener2) {
                ((InterstitialListener2) this).showInterstitial();
            }
        } else if (item.getItemId() == android.R.id.home) {
            // Up navigation pops the stack like back, then finishes after any shared element
            // return transition.
            setDestack();
            supportFinishAfterTransition();
            if (Build.VERSION.SDK_INT >= 21) {
                launchLollipopExitAnimation();
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the system UI again whenever the screen comes back to the front.
        mSystemUiHelper.hide();
    }

    public void prepareLollipopEnterAnimation() {
        // Do nothing
    }

    public void launchLollipopEnterAnimation() {
        // Do nothing
    }

    public void launchLollipopExitAnimation() {
        // Do nothing
    }

    /**
     * Updates every stored intent that filterEquals this screen's intent (extras are ignored in
     * that check), so a rebuilt screen gets the list position back from DATA_LIST_STATE in
     * onCreate.
     */
    public void saveListState(Parcelable state) {
        Intent currentIntent = getIntent();
        List<Intent> intentsList = PendingStateStore.getInstance().getIntents();
        for (Intent intent : intentsList) {
            if (currentIntent.filterEquals(intent)) {
                intent.putExtra(DATA_LIST_STATE, state);
            }
        }
    }

    /**
     * Like saveListState, but for the sort order, and skipped while the order is still unset at
     * -1.
     */
    public void saveOrderType() {
        Intent currentIntent = getIntent();
        List<Intent> intentsList = PendingStateStore.getInstance().getIntents();
        if (mOrderType != -1) {
            for (Intent intent : intentsList) {
                if (currentIntent.filterEquals(intent)) {
                    intent.putExtra(DATA_ORDER_TYPE, mOrderType);
                }
            }
        }
    }

    public void savePage(int page) {
        Intent currentIntent = getIntent();
        List<Intent> intentsList = PendingStateStore.getInstance().getIntents();
        for (Intent intent : intentsList) {
            if (currentIntent.filterEquals(intent)) {
                intent.putExtra(DATA_PAGER, page);
            }
        }
    }

    /**
     * Scrolling back toward the top shows the button and scrolling down hides it. With the last
     * value 5, a new value 3 shows it and 8 hides it. The last value is recorded only when the
     * button exists.
     */
    public void scrollFab(int firstVisibleItem) {
        if (mFAB != null) {
            if (mLastFirstVisibleItem != firstVisibleItem) {
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    displayFAB();
                } else if (mLastFirstVisibleItem < firstVisibleItem) {
                    hideFAB();
                }
            }
            mLastFirstVisibleItem = firstVisibleItem;
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        initFab();
    }

    @Override
    public void setNbItemSelected(int nbSelectedItems) {
        // Negative counts are rejected before any text is built.
        if (nbSelectedItems < 0) {
            throw new IllegalArgumentException("nbItemsSelected can't be negative");
        }
        if (mSelectionNbItemTextView == null) {
            // Look the counter up inside the selection toolbar when it is missing
            mSelectionNbItemTextView = (TextView) mSelectionToolbar.findViewById(R.id.H6);
        }
        // The count picks the plural form and is also its format argument, so 1 and 3 can get
        // different wording.
        mSelectionNbItemTextView.setText(getResources().getQuantityString(R.plurals.c, nbSelectedItems, nbSelectedItems));
    }

    public void setOrderType(int orderType) {
        this.mOrderType = orderType;
    }

    protected void setTranslateToolbar(float currentProgress) {
        // Progress 1 moves the toolbar up by its full measured height with alpha 0, and progress 0
        // puts it in place fully opaque.
        mSelectionToolbar.setTranslationY(-(currentProgress * mSelectionToolbar.getMeasuredHeight()));
        mSelectionToolbar.setAlpha(1F - currentProgress);
    }

    @Override
    public void startMultiSelection(DialogCallback dialogCallback, int multiSelectionType) {
        // The callback and type are stored before adaptSelectionToolbarMenu reads the type, and
        // the counter starts at 1 for the item that began the selection.
        displaySelectionToolbar();
        mSelectionToolbarListener = dialogCallback;
        mMultiSelectionType = multiSelectionType;
        adaptSelectionToolbarMenu();
        setNbItemSelected(1);
    }

    @Override
    public void stopMultiselection() {
        // The callback gets onCancel once and is then cleared, so a second call only replays the
        // hide animation.
        hideToolbar();
        if (mSelectionToolbarListener != null) {
            mSelectionToolbarListener.onCancel();
            mSelectionToolbarListener = null;
        }
    }

}
