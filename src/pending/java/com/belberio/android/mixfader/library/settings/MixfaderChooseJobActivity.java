/*
 * Lets the user pick a new job for the MixFader whose serial number it is started with, and
 * returns the choice to the caller as the activity result. The item listener finishes at once for
 * job 0 with deck -1. Any other job opens MixfaderChooseDeckDialog, whose onDeckSelected finishes
 * with the chosen deck. The result reuses the launching intent, adding the serial number, job and
 * deck extras under this class's keys.
 */
package com.belberio.android.mixfader.library.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belberio.android.mixfader.library.R;
import com.belberio.android.mixfader.library.manager.MixFaderManager;
import com.belberio.android.mixfader.library.utils.Preconditions;
import com.belberio.android.mixfader.library.config.ActivityComponent;
import com.belberio.android.mixfader.library.config.BaseInjectedActivity;

public class MixfaderChooseJobActivity extends BaseInjectedActivity implements MixfaderChooseDeckDialog.DeckDialogCallback {

    public static final String INTENT_EXTRA_MIXFADER_SERIAL_NUMBER = "MixfaderChooseJobActivity.INTENT_EXTRA_MIXFADER_SERIAL_NUMBER";

    public static final String INTENT_EXTRA_MIXFADER_NEW_JOB = "MixfaderChooseJobActivity.INTENT_EXTRA_MIXFADER_NEW_JOB";

    public static final String INTENT_EXTRA_MIXFADER_DECK = "MixfaderChooseJobActivity.INTENT_EXTRA_MIXFADER_DECK";

    private String mSerialNumber;

    private JobAdapter mAdapter;

    MixFaderManager mMixFaderManager;

    private JobAdapter.OnItemClickListener mOnItemClickListener = new JobAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int job, int deck) {
            // Job 0 needs no deck, so no dialog is shown for it
            if (job != 0) {
                // The current deck becomes the dialog's default checked button. The dialog reports
                // back through this activity's onDeckSelected or onCancel.
                MixfaderChooseDeckDialog.newInstance(job, deck).show(getSupportFragmentManager(), MixfaderChooseDeckDialog.TAG);
            } else {
                setResultAndFinish(job, -1);
            }
        }
    };

    private void checkExtra(Bundle extras) {
        // A missing bundle or serial number means the activity was not started through
        // startMixfaderChooseJobActivityForResult, which always sets that extra.
        if (extras == null || !extras.containsKey(INTENT_EXTRA_MIXFADER_SERIAL_NUMBER)) {
            throw new IllegalStateException("Use StartFor static method to start activity");
        }
    }

    private void extractBundle() {
        Bundle extras = getIntent().getExtras();
        checkExtra(extras);
        mSerialNumber = extras.getString(INTENT_EXTRA_MIXFADER_SERIAL_NUMBER);
    }

    private void initList() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.q);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        throw null;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.t);
        setSupportActionBar(toolbar);
    }

    /**
     * Both arguments must be non-null. The chosen job comes back to the caller's onActivityResult
     * under requestCode.
     */
    public static void startMixfaderChooseJobActivityForResult(Activity activity, String serialNumber, int requestCode) {

        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(serialNumber);

        Intent intent = new Intent(activity, MixfaderChooseJobActivity.class);
        intent.putExtra(INTENT_EXTRA_MIXFADER_SERIAL_NUMBER, serialNumber);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs the injection through setupActivityComponent before the layout is
        // set, so injected fields are ready for the steps below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b);
        // Runs before any view setup, so a missing serial extra fails immediately. It also stores
        // mSerialNumber, which setResultAndFinish later puts in the result.
        extractBundle();
        setupToolbar();
        initList();
    }

    @Override
    protected void setupActivityComponent(ActivityComponent component) {
        component.injectMixfaderChooseJobActivity(this);
    }

    @Override
    public void onDeckSelected(int job, int deckSelected) {
        setResultAndFinish(job, deckSelected);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Behaves like back, which finishes without calling setResult, so the caller gets
                // RESULT_CANCELED.
                onBackPressed();
                break;
            default:
                // Unhandled items return false, so other handlers may still process them.
                return false;
        }

        return true;
    }

    public void setResultAndFinish(int job, int deck) {
        // Reuses the launching intent as the result data, so extras the caller put there also come
        // back.
        Intent intent = getIntent();
        intent.putExtra(INTENT_EXTRA_MIXFADER_SERIAL_NUMBER, mSerialNumber);
        intent.putExtra(INTENT_EXTRA_MIXFADER_NEW_JOB, job);
        intent.putExtra(INTENT_EXTRA_MIXFADER_DECK, deck);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
