/*
 * Loading screen shown while a rewarded video is fetched for one placement. startActivity passes
 * the placement as an intent extra. onCreate wires together the shared manager, a timer sized from
 * its available count, and a presenter that uses this activity as its view. The presenter is
 * started with the placement in onResume and stopped in onPause, so each return to the foreground
 * registers the listener again and begins a new wait.
 */
package com.ralvalor.sdk.adskit.internal.rewardedvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ralvalor.sdk.adskit.R;

public class LoadingRewardedVideoActivity extends AppCompatActivity implements RewardedVideoView {

    private static final String EXTRA_KEY_PLACEMENT = "extra.key.meta_placement";

    private RewardedVideoPresenter presenter;

    /**
     * Reads the intent extras and throws IllegalStateException when the placement key is absent,
     * which is the case when the activity is launched without startActivity.
     */
    private Bundle checkExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (!extras.containsKey(EXTRA_KEY_PLACEMENT)) {
            throw new IllegalStateException ("You must start this activity by calling startActivity(Context, String)");
        }
        return extras;
    }

    public static void startActivity(Context context, String metaPlacement) {

        Intent intent = new Intent(context, LoadingRewardedVideoActivity.class);

        // When the context is not an activity we must set this flag in order to
        // create a new task to start this new activity properly
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra(EXTRA_KEY_PLACEMENT, metaPlacement);
        context.startActivity(intent);
    }

    @Override
    public void displayErrorMessage() {
        Toast.makeText(this, getString(R.string.rewarded_video_loading_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideScreen() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_rewarded_video);

        RewardedVideoManager manager = RewardedVideoModule.getManager();
        // The timer turns the available count into a timeout of one second per item, so a count of
        // 3 gives 3000 ms.
        RewardedVideoTimer timer = new RewardedVideoTimerImpl(manager.getAvailableCount());
        presenter = new RewardedVideoPresenterImpl(this, manager, timer);
    }

    @Override
    protected void onPause() {
        presenter.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bundle extras = checkExtras();
        String metaPlacement = extras.getString(EXTRA_KEY_PLACEMENT);
        presenter.start(metaPlacement);
    }
}
