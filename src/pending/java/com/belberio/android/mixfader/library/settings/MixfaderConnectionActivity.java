/*
 * Lists MixFader devices found over Bluetooth and lets the user give each one a job through
 * MixfaderChooseJobActivity, then returns the serial IDs that were given a job. The injected
 * DeviceCallbackBase gets this activity as its callback in onCreate. Its device events are moved
 * onto the UI thread and forwarded to MixfaderConnectionAdapter. A row click opens the job
 * chooser, and a valid result builds a MixFaderInfo that is passed back to the manager and
 * recorded. Scanning runs between onResume and onPause. In starting-connection mode, a 5000 ms
 * timer restarts the scan for as long as the list stays empty.
 */
package com.belberio.android.mixfader.library.settings;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belberio.android.mixfader.library.R;
import com.belberio.android.mixfader.library.config.ActivityComponent;
import com.belberio.android.mixfader.library.config.BaseInjectedActivity;
import com.belberio.android.mixfader.library.manager.DeviceCallbackBase;
import com.belberio.android.mixfader.library.manager.MixFaderDevice;
import com.belberio.android.mixfader.library.manager.MixFaderManager;
import com.belberio.android.mixfader.library.model.MixFaderInfo;
import com.belberio.android.mixfader.library.utils.BluetoothUtils;
import com.belberio.android.mixfader.library.utils.StateChecks;
import com.belberio.android.sdk.mixfader.library.control.MixFaderControl;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class MixfaderConnectionActivity extends BaseInjectedActivity implements MixfaderConnectionAdapter.OnRowClickListener {

    private static final String TAG = "MFConnectActivity";

    /**
     * Must be non-null by onCreate, which registers this activity as its callback; onDestroy
     * clears that callback again. Every scan start and stop and every job association in this
     * class goes through it.
     */
    protected DeviceCallbackBase mMixFaderConnectionManager;
    protected MixFaderManager mMixFaderManager;

    // MODE to see simple list of mixfader
    private static final int CONNECTION_MODE_STANDARD = 0;
    // MODE to see mixfader following starting configuration
    private static final int CONNECTION_MODE_STARTING_CONNECTION = 1;
    // MODE to see mixfader following click on settings mixfader redirection
    private static final int CONNECTION_MODE_REDIRECTION_SETTINGS = 2;
    //Connection mode extra used in Intent
    private static final String KEY_EXTRA_CONNECTION_MODE = "MixfaderConnectionActivity.key.EXTRA_CONNECTION_MODE";
    // Current connection mode
    private int mConnectionMode = CONNECTION_MODE_STANDARD;

    /**
     * private request code
     */
    private static final int REQUEST_CODE_BLUETOOTH_ENABLE = 234;
    /**
     * public Request code for give information about activity
     */
    public static final int REQUEST_CODE_CHOOSE_JOB = 97;
    /**
     * Extras return to other activity
     */
    public static final String INTENT_EXTRA_SERIAL_ID_MIXFADER_SELECTED = "MixfaderConnectionActivity.INTENT_EXTRA_SERIAL_ID_MIXFADER_SELECTED";
    /**
     * Association view management
     */
    private LinearLayout mContainerLookForMixfader;
    private RecyclerView mMixfaderListView;
    private MixfaderConnectionAdapter mAdapter;

    /**
     * addresses of the connected mixfaders, returned as result
     */
    private List<String> mMixfaderConnectedList = new ArrayList<>();


    /**
     * Delay in milliseconds before mTimeOutRunnable checks whether any row has appeared.
     */
    private static final int POPUP_NO_MIXFADER_DELAY = 5000;
    /**
     * Bound to the main looper, so the timeout runs on the UI thread; onDestroy drops everything
     * still queued here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing once at least one row exists, so the timer stops rearming itself after
            // the first device shows up.
            if (mAdapter.getItemCount() == 0) {
                // no mixfader found in time: search again
                mMixFaderConnectionManager.stopSearchMixfader();
                launchScanWithTimeOut();
            }
        }
    };

    /**
     * With Bluetooth on, restarts the scan and rearms the timeout, so an empty list is rescanned
     * every 5000 ms. Otherwise it asks the system to enable Bluetooth, and a refusal finishes the
     * activity in onActivityResult.
     */
    private void launchScanWithTimeOut() {
        if (BluetoothUtils.isBluetoothEnabled()) {
            mMixFaderConnectionManager.startSearchMixfader();
            mHandler.postDelayed(mTimeOutRunnable, POPUP_NO_MIXFADER_DELAY);
        } else {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_BLUETOOTH_ENABLE);
        }
    }

    @Override
    protected void setupActivityComponent(ActivityComponent activityComponent) {
        activityComponent.injectMixfaderConnectionActivity(this);
    }

    /**
     * Manager callbacks may arrive off the main thread, so each one hops to the UI thread before
     * touching the adapter or views. This one adds or updates the row with the device's job info.
     */
    public void onMixfaderAssociated(final MixFaderDevice mixfader) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MixfaderConnectionActivity.this.addMixFaderToAdapter(mixfader.getDevice(), mixfader.getInfo());
            }
        });
    }

    /**
     * The adapter replaces the device's row with one that has no job, which hides its job label;
     * unknown devices are ignored.
     */
    public void onMixfaderDisassociated(final MixFaderDevice mixfader) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.refreshMixFaderToAdapter(mixfader);
            }
        });
    }

    /**
     * New devices are added without info; if the address is already listed, addMixfader leaves the
     * row as it is because the info is null.
     */
    public void onMixfaderDetectedNewDevice(final MixFaderControl device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MixfaderConnectionActivity.this.addMixFaderToAdapter(device, null);
            }
        });
    }

    /**
     * Passing null info removes the row only if it has no job, so a device that has a job stays
     * listed.
     */
    public void onMixfaderDetectedDisconnectedDevice(final MixFaderControl mixfader) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MixfaderConnectionActivity.this.removeMixFaderToAdapter(mixfader, null);
            }

        });
    }

    private boolean init() {
        boolean success = true;

        final Context context = getApplicationContext();

        if (!BluetoothUtils.canUseBluetooth(context)) {
            Snackbar.make(mMixfaderListView, R.string.f,
                    Snackbar.LENGTH_LONG).show();
            success = false;
        } else {

            // check if bluetooth is supported
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null || bluetoothManager.getAdapter() == null) {

                Snackbar.make(mMixfaderListView, R.string.f,
                        Snackbar.LENGTH_LONG).show();
                success = false;
            } else if (BluetoothUtils.isBluetoothEnabled()) {
                mMixFaderConnectionManager.startSearchMixfader();
            } else {
                // pop up system bluetooth activity
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_BLUETOOTH_ENABLE);

                success = false;
            }
        }

        return success;
    }

    @Override
    public void onRowClickListenerClicked(MixFaderControl mixfader) {
        // The device address is sent as the serial number; the answer comes back through
        // onActivityResult under REQUEST_CODE_CHOOSE_JOB.
        MixfaderChooseJobActivity.startMixfaderChooseJobActivityForResult(this, mixfader.getAddress(), REQUEST_CODE_CHOOSE_JOB);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c);

        Intent intent = this.getIntent();

        if (intent != null) {
            // Without the extra, the mode stays CONNECTION_MODE_STANDARD.
            if (intent.hasExtra(KEY_EXTRA_CONNECTION_MODE)) {
                mConnectionMode = intent.getIntExtra(KEY_EXTRA_CONNECTION_MODE, CONNECTION_MODE_STANDARD);
            }
        }

        Toolbar toolbar = this.findViewById(R.id.t);
        this.setSupportActionBar(toolbar);

        mMixfaderListView = this.findViewById(R.id.l);

        // No need to see size change
        mMixfaderListView.setHasFixedSize(true);

        LinearLayoutManager mixfaderListLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);

        mMixfaderListView.setLayoutManager(mixfaderListLayoutManager);

        mAdapter = new MixfaderConnectionAdapter(this);
        mMixfaderListView.setAdapter(mAdapter);

        // Starting-connection mode scans and arms the timer at once; onResume then removes and
        // reposts the timer, so only one is ever pending.
        if(mConnectionMode == CONNECTION_MODE_STARTING_CONNECTION) {
            mMixFaderConnectionManager.startSearchMixfader();
            mHandler.postDelayed(mTimeOutRunnable, POPUP_NO_MIXFADER_DELAY);
        }
        // Registered after mAdapter is built, because every callback writes to the adapter.
        mMixFaderConnectionManager.setCallback(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only starting-connection mode shows this menu; its item R.id.g ends the screen through
        // setResultAndFinish.
        if(mConnectionMode == CONNECTION_MODE_STARTING_CONNECTION) {
            this.getMenuInflater().inflate(R.menu.a, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        final int id = item.getItemId();

        if (id == R.id.g) {

            setResultAndFinish();

        }
        // button up button
        else if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        }

        return result;
    }

    /**
     * Add {@link MixFaderControl} into {@link #mAdapter}
     * This method manage add or replace current connection
     *
     * @param device if null, the adapter is not changed
     */
    private void addMixFaderToAdapter(MixFaderControl device, MixFaderInfo info) {

        // On the first added row, the search placeholder is swapped for the list.
        if (mContainerLookForMixfader.getVisibility() == View.VISIBLE) {
            mContainerLookForMixfader.setVisibility(View.GONE);
            mMixfaderListView.setVisibility(View.VISIBLE);
        }

        mAdapter.addMixfader(device, info);
    }

    /**
     * The three starters differ only in the mode extra. No code here branches on
     * CONNECTION_MODE_REDIRECTION_SETTINGS, so that mode behaves like the standard one.
     */
    public static void startActivityRedirectionSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MixfaderConnectionActivity.class);
        intent.putExtra(KEY_EXTRA_CONNECTION_MODE, CONNECTION_MODE_REDIRECTION_SETTINGS);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityStartingConnectionForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MixfaderConnectionActivity.class);
        intent.putExtra(KEY_EXTRA_CONNECTION_MODE, CONNECTION_MODE_STARTING_CONNECTION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityStandardForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MixfaderConnectionActivity.class);
        intent.putExtra(KEY_EXTRA_CONNECTION_MODE, CONNECTION_MODE_STANDARD);
        activity.startActivityForResult(intent, requestCode);
    }

    private void removeMixFaderToAdapter(MixFaderControl device, MixFaderInfo info) {

        mAdapter.removeMixfader(device, info);

        // Once the last row is gone, the placeholder replaces the empty list.
        if (mMixfaderListView.getVisibility() == View.VISIBLE && mAdapter.getItemCount() == 0) {
            mMixfaderListView.setVisibility(View.GONE);
            mContainerLookForMixfader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The scan is restarted on every resume because onPause always stops it.
        if (BluetoothUtils.isBluetoothEnabled()) {
            mMixFaderConnectionManager.startSearchMixfader();
            if (mConnectionMode == CONNECTION_MODE_STARTING_CONNECTION) {
                mHandler.removeCallbacks(mTimeOutRunnable);
                mHandler.postDelayed(mTimeOutRunnable, POPUP_NO_MIXFADER_DELAY);
            }
        } else {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_BLUETOOTH_ENABLE);
        }


    }

    @Override
    protected void onPause() {
        super.onPause();

        // Scanning and the timeout stop whenever the activity leaves the foreground.
        mMixFaderConnectionManager.stopSearchMixfader();
        mHandler.removeCallbacks(mTimeOutRunnable);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is matched first, then the request code; any other combination is
        // ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CODE_CHOOSE_JOB:
                        // Both checks throw IllegalStateException before any extra is read here,
                        // so the code below can trust all three values.
                        checkExtraReturned(data);
                        checkExtraIntegrity(data);

                        final String serialId = data.getStringExtra("MixfaderChooseJobActivity.INTENT_EXTRA_MIXFADER_SERIAL_NUMBER");
                        final int jobType = data.getIntExtra("MixfaderChooseJobActivity.INTENT_EXTRA_MIXFADER_NEW_JOB", -1);
                        final int deckId = data.getIntExtra("MixfaderChooseJobActivity.INTENT_EXTRA_MIXFADER_DECK", -1);
                        // deckId may still be -1 here, which checkExtraIntegrity accepts only for
                        // job type 0.
                        final MixFaderInfo info = new MixFaderInfo(jobType, deckId, this.getApplicationContext());

                        // Each serial is recorded once, in the order it was first associated;
                        // choosing again only updates the manager.
                        mMixFaderConnectionManager.onMixfaderAssociated(serialId, info);
                        if (!mMixfaderConnectedList.contains(serialId)) {
                            mMixfaderConnectedList.add(serialId);
                        }

                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                switch (requestCode) {
                    // If the user declines to enable Bluetooth, the screen closes because it
                    // cannot scan.
                    case REQUEST_CODE_BLUETOOTH_ENABLE:
                        this.finish();
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Examples: an empty serial throws; job type 0 with deck -1 passes; a job type that
     * MixFaderInfo.isValidType rejects throws, whatever the deck is.
     */
    private void checkExtraIntegrity(Intent data) {
        String serialId = data.getStringExtra("MixfaderChooseJobActivity.INTENT_EXTRA_MIXFADER_SERIAL_NUMBER");
        int jobType = data.getIntExtra("MixfaderChooseJobActivity.INTENT_EXTRA_MIXFADER_NEW_JOB", -1);
        int deckId = data.getIntExtra("MixfaderChooseJobActivity.INTENT_EXTRA_MIXFADER_DECK", -1);
        if (serialId == null || serialId.isEmpty()) {
            throw new IllegalStateException("The serial number is corrupted -> found : " + serialId);
        }
        if (!MixFaderInfo.isValidType(jobType)) {
            throw new IllegalStateException("The JobType is corrupted -> found : " + jobType);
        }
        // a missing deck is only allowed for job type 0
        if (!(StateChecks.isIdleOrStarting(deckId) || (deckId == -1 && jobType == 0))) {
            throw new IllegalStateException("The deckId is corrupted -> found : " + deckId);
        }
    }

    /**
     * Only checks that all three keys are present; their values are validated separately in
     * checkExtraIntegrity.
     */
    private void checkExtraReturned(Intent data) {
        boolean isWrong = !(data.hasExtra("MixfaderChooseJobActivity.INTENT_EXTRA_MIXFADER_SERIAL_NUMBER")
                && data.hasExtra("MixfaderChooseJobActivity.INTENT_EXTRA_MIXFADER_NEW_JOB")
                && data.hasExtra("MixfaderChooseJobActivity.INTENT_EXTRA_MIXFADER_DECK"));

        if (isWrong) {
            throw new IllegalStateException("all expected data was not returned");
        }
    }

    /**
     * Set result into {@link android.app.Activity} with  RESULT_OK and data set with the extra {@link #INTENT_EXTRA_SERIAL_ID_MIXFADER_SELECTED}
     */
    public void setResultAndFinish() {

        //propagate all mixfader ID connected


        //write result in string array
        final Intent resultIntent = this.getIntent();

        // For example, serials "A" then "B" give ["A","B"]; with no associations the extra is an
        // empty array.
        String mixFaderAddressArray[] = new String[mMixfaderConnectedList.size()];
        mixFaderAddressArray = mMixfaderConnectedList.toArray(mixFaderAddressArray);
        // The result reuses the launching intent, so the caller also gets back the connection-mode
        // extra alongside the serial array.
        resultIntent.putExtra(INTENT_EXTRA_SERIAL_ID_MIXFADER_SELECTED, mixFaderAddressArray);
        MixfaderConnectionActivity.this.setResult(Activity.RESULT_OK, resultIntent);

        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed; in the other modes, stopping the scan is left to
        // onPause.
        if(mConnectionMode == CONNECTION_MODE_STARTING_CONNECTION) {
            mMixFaderConnectionManager.stopSearchMixfader();
        }
    }

    @Override
    protected void onDestroy() {
        // remove callback
        mMixFaderConnectionManager.setCallback(null);
        // A null token removes every pending post, including the timeout.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
