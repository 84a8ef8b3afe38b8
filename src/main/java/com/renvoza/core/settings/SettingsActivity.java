/*
 * Hosts a settings screen. onCreate first checks that the sound system is running; if it is not,
 * it launches the subclass's error activity and closes itself. Otherwise it inflates the layout,
 * sets up a toolbar whose back arrow finishes the activity, and places the subclass-supplied
 * SettingsFragment into the container. A FullscreenController keeps the system UI hidden: onResume
 * hides it, and each time it becomes visible again a delayed hide is posted.
 */
package com.renvoza.core.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belberio.android.sdk.soundsystem.library.soundsystem.SoundSystem;
import com.renvoza.core.R;
import com.renvoza.core.ui.fullscreen.FullscreenController;

public abstract class SettingsActivity extends AppCompatActivity {

    private final static String TAG = "SettingsActivity";
    @Nullable
    private FullscreenController mSystemUiHelper;

    /**
     * Created along with the activity, so the delayed runnables it posts run on the thread that
     * built it, the UI thread.
     */
    @NonNull
    private Handler mUIHandler = new Handler();

    protected SettingsFragment mFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The early return keeps the layout, toolbar and fragment from being set up on an activity
        // that is already finishing.
        if (!SoundSystem.isSoundSystemStarted()) {
            final Intent intent = new Intent(this, getClassToLaunchInCaseOfError());
            startActivity(intent);
            finish();
            return;
        }


        setContentView(R.layout.o);

        mSystemUiHelper =
                new FullscreenController(this,
                                         3,
                                         2,
                                         new FullscreenController.OnVisibilityChangeListener() {
                                             @Override
                                             public void onVisibilityChanged(boolean visible) {
                                                 if (visible) {
                                                     // Each time the system bars reappear, they are
                                                     // hidden again 1000 ms later.
                                                     mUIHandler.postDelayed(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             mSystemUiHelper.hide();
                                                         }
                                                     }, 1000);
                                                 }
                                             }
                                         });

        Toolbar toolbar = findViewById(R.id.V6);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Kept in mFragment so subclasses can reach the fragment after creation.
        mFragment = getSettingsFragment();

        // Uses the platform fragment manager rather than the support one, because SettingsFragment
        // extends the platform PreferenceFragment.
        getFragmentManager().beginTransaction().replace(R.id.r1, mFragment).commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mSystemUiHelper.hide();
    }

    public abstract Class getClassToLaunchInCaseOfError();

    public abstract SettingsFragment getSettingsFragment();
}
