/*
 * Shows the calibration flow for one MixFader device as three ViewPager pages (start, progress,
 * end) and switches between them as the device reports calibration states. onCreate reads the
 * device serial number from the launch intent or the saved state and requires mMixFader. It then
 * registers this activity as calibration, connection and cross-fader listener, finds the views,
 * sets up the toolbar and fills the pager. onDestroy unregisters the same three listeners. Device
 * callbacks may arrive off the main thread, so UI work goes through runOnUiThread.
 */
package com.belberio.android.mixfader.library.calibration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.belberio.android.mixfader.library.R;
import com.belberio.android.mixfader.library.a.MixFaderDevice;
import com.belberio.android.mixfader.library.a.MixFaderManager;
import com.belberio.android.mixfader.library.c.Preconditions;
import com.belberio.android.mixfader.library.config.AppComponentHolder;

/**
 * Activity showing the current state of the calibration of the MixFader device and allowing the
 * launch of the calibration if needed.
 */
public class CalibrationActivity extends AppCompatActivity implements
        CalibrationInitialView.StartCalibrationListener,
        MixFaderDevice.CalibrationListener,
        CalibrationEndView.EndCalibrationListener,
        MixFaderDevice.ConnectionListener,
        MixFaderDevice.CrossFaderListener {

    /**
     * Intent extra key that start() uses for the serial number; onCreate reads it only when there
     * is no saved state.
     */
    private static final String ARG_MIX_FADER_SERIAL_NUMBER = "CalibrationActivity.Args.ARG_MIX_FADER_SERIAL_NUMBER";

    /**
     * Bundle key under which onSaveInstanceState stores the serial number, so it can be read back
     * when the activity is recreated.
     */
    private static final String SAVED_MIX_FADER_SERIAL_NUMBER = "CalibrationActivity.Saved.SAVED_MIX_FADER_SERIAL_NUMBER";

    MixFaderManager mMixFaderManager;

    private CalibrationPagerAdapter mCalibrationPagerAdapter;
    private CalibrationProgressView mCalibrationProgressView;

    private TextView mMixFaderNameTextView;
    private MixFaderCrossFaderView mMixFaderCrossFaderView;
    private ViewPager mViewPager;

    /**
     * The device this screen works on; every listener call, view setup step and saved-state write
     * dereferences it.
     */
    private MixFaderDevice mMixFader;
    /**
     * Set when start is clicked while the device is not connected; checked when the connection
     * state later becomes 1.
     */
    private boolean mHasLaunchCalibration;

    /**
     * One reused runnable: setProgress stores the latest value and run pushes it to the view, so
     * if several updates land before it runs, it shows the most recent one.
     */
    private final CrossFaderProgressRunnable mCrossFaderProgressRunnable = new CrossFaderProgressRunnable() {
        private float progress;
        @Override
        public void setProgress(float progress) {
            this.progress = progress;
        }

        @Override
        public void run() {
            if (mMixFaderCrossFaderView != null) {
                mMixFaderCrossFaderView.setProgress(progress);
            }
        }
    };

    @Override
    public void onBackPressed() {
        throw null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, because every lookup searches this layout.
        setContentView(R.layout.a);

        AppComponentHolder.getInstance().getComponent().inject(this);

        Bundle bundle = this.getIntent().getExtras();
        // Only a fresh launch reads the intent extra; a recreated activity uses the saved state
        // instead.
        if (savedInstanceState == null && bundle != null && bundle.containsKey(ARG_MIX_FADER_SERIAL_NUMBER)) {
            String address = bundle.getString(ARG_MIX_FADER_SERIAL_NUMBER);
            throw null;
        }

        if (savedInstanceState != null) {
            String address = savedInstanceState.getString(SAVED_MIX_FADER_SERIAL_NUMBER);
            throw null;
        }

        if (mMixFader == null) {
            throw new IllegalStateException(
                    "mMixFader is null: " +
                            ((savedInstanceState == null) ? "" : savedInstanceState.getString(SAVED_MIX_FADER_SERIAL_NUMBER)) +
                            " " +
                            ((bundle != null && bundle.containsKey(ARG_MIX_FADER_SERIAL_NUMBER)) ? bundle.getString(SAVED_MIX_FADER_SERIAL_NUMBER) : "")
            );
        }

        // The add methods ignore null and duplicate listeners and return false. Adding a
        // connection listener may also schedule enabling the device one second later if it is
        // connected and not yet notified.
        mMixFader.addCalibrationListener(this);
        mMixFader.addConnectionListener(this);
        mMixFader.addCrossFaderListener(this);

        // findViews must run before initViews, which uses the name text view and the pager.
        findViews();
        initToolbar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate, so the device no longer holds this activity after
        // it is destroyed.
        mMixFader.removeCalibrationListener(this);
        mMixFader.removeConnectionListener(this);
        mMixFader.removeCrossFaderListener(this);
        super.onDestroy();
    }

    @Override
    public void onEndCalibrationClicked(View v) {
        finish();
    }

    public void onMixFaderCalibration(@NonNull final MixFaderDevice mixFaderDevice, final int calibrationState) {
        // When called off the main thread, the method reposts itself with the same arguments and
        // returns, so the switch below only ever runs on the main thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            // force execution on main thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onMixFaderCalibration(mixFaderDevice, calibrationState);
                }
            });
            return;
        }

        // Page indices follow the add order in initViews: 0 is initial, 1 is progress, 2 is end.
        // For example, state 1 selects page 1, and state 6 selects getCount() - 1 = 2.
        switch (calibrationState) {
            case 6:
                Log.d("AAAAAAAAAAAAAAA", "CALIBRATION_END");
                // Skips the page change when the end page is already showing.
                if (mViewPager.getCurrentItem() != mCalibrationPagerAdapter.getCount() - 1) {
                    mViewPager.setCurrentItem(mCalibrationPagerAdapter.getCount() - 1);
                }
                break;
            case 2:
                Log.d("AAAAAAAAAAAAAAA", "CALIBRATION_LEFT_DONE");
                mCalibrationProgressView.setTextProgress(R.string.b);
                break;
            case 3:
                Log.d("AAAAAAAAAAAAAAA", "CALIBRATION_RIGHT_DONE");
                mCalibrationProgressView.setTextProgress(R.string.b);
                break;
            case 1:
                Log.d("AAAAAAAAAAAAAAA", "CALIBRATION_START");
                mViewPager.setCurrentItem(1);
                mCalibrationProgressView.setTextProgress(R.string.c);
                break;
            case 4:
                Log.d("AAAAAAAAAAAAAAA", "CALIBRATION_FAIL");
                // State 4 shows a short toast and then closes the screen.
                Toast.makeText(CalibrationActivity.this, R.string.a, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 5:
                Log.d("AAAAAAAAAAAAAAA", "CALIBRATION_CANCELLED");
                break;
            case 0:
                Log.d("AAAAAAAAAAAAAAA", "CALIBRATION_IDLE");
                break;
        }
    }

    public void onMixFaderConnectionStateChanged(@NonNull MixFaderDevice mixFaderDevice, int connectionState) {
        Log.d("AAAAAAAAAAAAAAA", "onMixFaderConnectionStateChanged : connectionState : " + connectionState + " mHasLaunchCalibration : " + mHasLaunchCalibration);
        // Only a connection state of 1 that follows a start request made while disconnected
        // schedules work, 2000 ms later on the progress view.
        if (connectionState == 1 && mHasLaunchCalibration) {
            Log.d("AAAAAAAAAAAAAAA", "mHasLaunchCalibration : " + mHasLaunchCalibration);
            mCalibrationProgressView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    throw null;
                }
            }, 2000);
        }
    }

    public void onMixFaderCrossFaderChanged(@NonNull MixFaderDevice mixFaderDevice, float displayProgress) {
        // Events for other devices are dropped by comparing serial numbers (the device address),
        // and so are events that arrive before mMixFader is set.
        if(mMixFader != null && mixFaderDevice.getSerialNumber().equals(mMixFader.getSerialNumber())) {
            mCrossFaderProgressRunnable.setProgress(displayProgress);
            // runOnUiThread runs the runnable at once if already on the UI thread; otherwise it
            // posts it there.
            runOnUiThread(mCrossFaderProgressRunnable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up button is the one enabled in initToolbar.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated activity find the same device in onCreate.
        outState.putString(SAVED_MIX_FADER_SERIAL_NUMBER, mMixFader.getSerialNumber());
    }

    @Override
    public void onStartCalibrationButtonClicked(View v) {
        // A null view throws NullPointerException with a fixed message.
        Preconditions.checkNotNull(v);
        Log.d("AAAAAAAAAAAAAAA", "onStartCalibrationButtonClicked : isConnected : " + mMixFader.isConnected());
        // When not connected, the request is only recorded in mHasLaunchCalibration, so the
        // connection callback can act on it later.
        if (this.mMixFader.isConnected()) {
            Log.d("AAAAAAAAAAAAAAA", "onStartCalibrationButtonClicked : AAAAAAAAAAAAAA ");
            throw null;
        } else {
            Log.d("AAAAAAAAAAAAAAA", "onStartCalibrationButtonClicked : BBBBBBBBBBBBBB ");
            mHasLaunchCalibration = true;
        }
    }

    /**
     * Find views in the layout.
     */
    private void findViews() {
        // findViewById returns null for an id missing from the layout, which would then fail in
        // initViews.
        mMixFaderNameTextView = findViewById(R.id.a);
        mMixFaderCrossFaderView = findViewById(R.id.b);
        mViewPager = findViewById(R.id.d);
    }

    /**
     * Initialize the toolbar.
     */
    private void initToolbar() {
        Toolbar myToolbar = findViewById(R.id.c);
        setSupportActionBar(myToolbar);
        ActionBar ab = getSupportActionBar();
        // Checked for null before enabling the up arrow, which onOptionsItemSelected handles as
        // android.R.id.home.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Initialize views with data to display.
     */
    private void initViews() {
        mMixFaderNameTextView.setText(mMixFader.getName());
        mCalibrationPagerAdapter = new CalibrationPagerAdapter();

        CalibrationInitialView calibrationInitialView = new CalibrationInitialView(this);
        calibrationInitialView.setStartCalibrationButtonCallback(this);

        mCalibrationProgressView = new CalibrationProgressView(this);

        CalibrationEndView calibrationEndView = new CalibrationEndView(this);
        calibrationEndView.setEndCalibrationCallback(this);

        // The add order fixes the page indices that onMixFaderCalibration relies on.
        mCalibrationPagerAdapter.addView(calibrationInitialView);
        mCalibrationPagerAdapter.addView(mCalibrationProgressView);
        mCalibrationPagerAdapter.addView(calibrationEndView);
        // The adapter is set only after all three views are added, so the pager sees a count of 3
        // from the start.
        mViewPager.setAdapter(mCalibrationPagerAdapter);
    }

    /**
     * Starts the {@link CalibrationActivity}.
     *
     * @param context           the current context.
     * @param deviceSerialNumber the serial number of the device to calibrate.
     */
    public static void start(Context context, String deviceSerialNumber) {
        // Either argument being null throws NullPointerException before any intent is built.
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(deviceSerialNumber);
        Intent intent = new Intent(context, CalibrationActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(CalibrationActivity.ARG_MIX_FADER_SERIAL_NUMBER, deviceSerialNumber);
        context.startActivity(intent);
    }

    /**
     * Lets a value be handed to the runnable before it is posted to the UI thread.
     */
    public interface CrossFaderProgressRunnable extends Runnable {
        void setProgress(float progress);
    }
}
