/*
 * A settings screen that lists mixfader devices in a vertical RecyclerView and turns each row
 * action into a device call or a launch of another screen. Row actions reach the anonymous
 * MixfaderSettingsAdapter.MixfaderSettingsListener, which either sets a device value directly (cut
 * point) or starts an activity for a result tagged with one of the request codes. onActivityResult
 * routes those results by code, and a successful Bluetooth-enable result chains into the mixfader
 * selection screen. Device removals arrive through onMixfaderDisassociated and are posted to the
 * UI thread before the adapter list changes.
 */
package com.belberio.android.mixfader.library.settings;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belberio.android.mixfader.library.R;
import com.belberio.android.mixfader.library.a.DeviceCallbackBase;
import com.belberio.android.mixfader.library.a.MixFaderDevice;
import com.belberio.android.mixfader.library.a.MixFaderManager;
import com.belberio.android.mixfader.library.b.MixFaderInfo;
import com.belberio.android.mixfader.library.c.BluetoothUtils;
import com.belberio.android.mixfader.library.c.Preconditions;
import com.belberio.android.mixfader.library.calibration.CalibrationActivity;
import com.belberio.android.mixfader.library.config.ActivityComponent;
import com.belberio.android.mixfader.library.config.BaseInjectedActivity;

public class MixfaderSettingsActivity extends BaseInjectedActivity {

    private static final String TAG = "MixfaderSettingsActivity";

    /**
     * Public so other screens can recognise results of the job chooser; the other two codes are
     * used only inside this activity.
     */
    public static final int REQUEST_CODE_CHOOSE_JOB = 97;
    private static final int REQUEST_CODE_BLUETOOTH_ENABLE = 234;
    private static final int REQUEST_CODE_MIXFADER_SELECTION = 123;

    /**
     * Package-private and not assigned in this class, so they are only filled from outside,
     * presumably by the component passed to setupActivityComponent.
     */
    MixFaderManager mMixFaderManager;

    DeviceCallbackBase mMixFaderConnectionManager;

    private MixfaderSettingsAdapter mMixfaderSettingsAdapter;
    private RecyclerView mMixfaderList;

    /**
     * Vertical gap in pixels that mItemDecoration puts above every row except the first.
     */
    private int mPadding;

    /**
     * Start an activity to display settings for mixfader
     *
     * @param context must be not null
     */
    public static void startMixfaderSettingsActivity(Context context) {
        // check parameters
        Preconditions.checkNotNull(context);

        // start activity
        Intent startMixfaderSettingActivity = new Intent(context, MixfaderSettingsActivity.class);
        // The intent carries no extras or flags, so the settings screen always opens in its
        // default state.
        context.startActivity(startMixfaderSettingActivity);
    }

    @Override
    protected void setupActivityComponent(ActivityComponent activityComponent) {
        // The component receives this instance through its dedicated injection method; fields it
        // fills are expected to be set before they are used.
        activityComponent.injectMixfaderSettingsActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if user cancel
        if (resultCode != RESULT_OK) {
            // Any non-OK result, including a cancel of the Bluetooth prompt or of the selection
            // screen, ends handling here, so nothing is opened or changed.
            return;
        }

        // if need to enable bluetooth
        if (requestCode == REQUEST_CODE_BLUETOOTH_ENABLE) {
            // start connection activity
            MixfaderConnectionActivity.startActivityStandardForResult(this, REQUEST_CODE_MIXFADER_SELECTION);
        } else {
            // mixfader selected
            if (requestCode == REQUEST_CODE_MIXFADER_SELECTION) {
                // Data is checked only on this branch; the selection screen can finish OK without
                // an intent.
                if (data == null) {
                    return;
                }

                // Get mixfaders id
                String[] allMixfaderSelected = data.getStringArrayExtra("MixfaderConnectionActivity.INTENT_EXTRA_SERIAL_ID_MIXFADER_SELECTED");

                // if no mixfader selected
                if (allMixfaderSelected.length <= 0) {
                    // An empty selection array is treated like a cancel.
                    return;
                }

                // first selected mixfader
                String mixfaderSerialNumberSelected = allMixfaderSelected[0];
                throw null;
            } else if (requestCode == REQUEST_CODE_CHOOSE_JOB) {
                // Extras missing from the job chooser result default to -1 for both position and
                // deck.
                String mixfaderSerialNumber =
                        data.getStringExtra("MixfaderChooseJobActivity.INTENT_EXTRA_MIXFADER_SERIAL_NUMBER");

                // get position of mixfader
                int mixfaderPosition = data.getIntExtra("MixfaderChooseJobActivity.INTENT_EXTRA_MIXFADER_NEW_JOB", -1);
                int mixfaderDeck = data.getIntExtra("MixfaderChooseJobActivity.INTENT_EXTRA_MIXFADER_DECK", -1);

                // build the new job info
                MixFaderInfo mixfaderInfo = new MixFaderInfo(mixfaderPosition, mixfaderDeck, this);
                throw null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mixfader_settings_activity);

        // set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // recyclerviev
        mMixfaderList = (RecyclerView) this.findViewById(R.id.mixfader_list);
        // LinearLayoutManager defaults to a vertical list, matching the separators drawn by
        // mItemDecoration.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mMixfaderList.setLayoutManager(layoutManager);
        throw null;
    }

    private MixfaderSettingsAdapter.MixfaderSettingsListener mMixfaderSettingsListener = new MixfaderSettingsAdapter.MixfaderSettingsListener() {
        @Override
        public void onCutPointChanged(MixFaderDevice mixfader, float cutPoint) {
            // Converts the adapter's 0..1 fraction to the device scale. For example, 0.5 gives
            // 31.5 and is cut to 31; 0 is raised to 1 by Math.max before the cast, so the device
            // never receives 0.
            int cutProgress = (int) Math.max(1, cutPoint * MixfaderSettingsAdapter.SETTINGS_CUT_POINT_MAX_VALUE);
            // The same value is passed as both arguments of setRange.
            mixfader.setRange(cutProgress, cutProgress);
        }

        @Override
        public void onChooseJobRequested(MixFaderDevice mixFader) {
            // The serial number identifies the device; the answer comes back to onActivityResult
            // with REQUEST_CODE_CHOOSE_JOB.
            MixfaderChooseJobActivity.startMixfaderChooseJobActivityForResult(
                    MixfaderSettingsActivity.this,
                    mixFader.getSerialNumber(),
                    REQUEST_CODE_CHOOSE_JOB
            );
        }

        @Override
        public void onDisconnectRequested(MixFaderDevice mixFader) {
            throw null;
        }

        @Override
        public void onCalibrationRequested(MixFaderDevice mixFader) {
            CalibrationActivity.start(MixfaderSettingsActivity.this, mixFader.getSerialNumber());
        }

        @Override
        public void onConnectRequested() {
            // check bluetooth
            if (!BluetoothUtils.isBluetoothEnabled()) {
                // The system's enable-Bluetooth prompt answers with REQUEST_CODE_BLUETOOTH_ENABLE,
                // and an OK result then opens the selection screen, so both paths end on the same
                // screen.
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, REQUEST_CODE_BLUETOOTH_ENABLE);
            } else {
                MixfaderConnectionActivity.startActivityStandardForResult(MixfaderSettingsActivity.this, REQUEST_CODE_MIXFADER_SELECTION);
            }
        }

        @Override
        public void onDirectionChanged(MixFaderDevice device, boolean currentSlideDirection) {
            throw null;
        }
    };

    public void onMixfaderAssociated(final MixFaderDevice mixFaderDevice) {

    }

    public void onMixfaderDisassociated(final MixFaderDevice mixFaderDevice) {
        // The adapter list and its notification are changed on the UI thread, where RecyclerView
        // reads them, whatever thread reports the removal.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // remove mixfader
                mMixfaderSettingsAdapter.removeMixfader(mixFaderDevice);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Only the toolbar's up/home item is handled; every other item returns false without
        // reaching the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                result = true;
                break;
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        throw null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        throw null;
    }

    private RecyclerView.ItemDecoration mItemDecoration = new RecyclerView.ItemDecoration() {
        // A single gray Paint is created once per decoration and reused on every draw pass.
        private Paint paint = new Paint();

        {
            paint.setColor(Color.GRAY);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adapter position 0 gets no offset, so the padding only separates rows and never sits
            // above the first one.
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.set(0, mPadding, 0, 0);
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int childCount = parent.getChildCount();

            // Stops one short of the child count, so a line is drawn under each visible child but
            // the last. With three children, lines go under children 0 and 1; with zero or one
            // child, nothing is drawn.
            for (int i = 0; i < childCount - 1; i++) {
                View viewOfList = parent.getChildAt(i);
                c.drawLine(0, viewOfList.getBottom(), viewOfList.getMeasuredWidth(), viewOfList.getBottom(), paint);
            }
        }
    };
}
