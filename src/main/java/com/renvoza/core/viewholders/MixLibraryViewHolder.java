/*
 * Binds one mix row in the library list and routes its clicks to playing the mix, expanding the
 * options panel, sharing, exporting and queue changes. Exports run through a MixExportTask that is
 * registered with MixExporter under the mix's data id while encoding, so that the stop button can
 * cancel and unregister it. The progress container is shown while encoding and hidden on
 * completion, failure or cancel. Tapping the cover flips it with an ObjectAnimator that calls
 * setFlipValueAnimation, and when the flip ends the mix is added to or removed from the queue.
 * setTrack must be called before any click, because every handler dereferences mix.
 */
package com.renvoza.core.viewholders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import app.source.offline.DownloadToken;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.AbstractLibraryActivity;
import com.renvoza.core.activities.library.share.MixActivity;
import com.renvoza.core.adapters2.MixLibraryAdapter;
import com.renvoza.core.automix.AutomixManager;
import com.renvoza.core.automix.MixExporter;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.ui.dialog.ConfirmationDialogFragment;
import com.renvoza.core.util.CoreUtils;
import com.renvoza.core.util.SharedPreferenceHelper;
import com.renvoza.core.session.MixExportTask;
import com.renvoza.core.session.TrackActions;

public class MixLibraryViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Under ObjectAnimator naming rules this property name resolves to setOptionTranslation, so
     * the two must be renamed together.
     */
    public static final String PROPERTY_NAME_CURRENT_TRANSLATION = "optionTranslation";
    /**
     * The flip animator finds setFlipValueAnimation by reflection from this name, so renaming the
     * setter breaks the animation.
     */
    public static final String ANIMATION_PROPERTY_NAME = "flipValueAnimation";
    public static final int ANIMATION_DURATION = 300;

    /**
     * The flip runs from 0 to 180 degrees, and at 180 setFlipValueAnimation has faded the cover to
     * alpha 0.
     */
    private static final int ANIMATION_ROTATION_START_VALUE = 0;
    private static final int ANIMATION_ROTATION_END_VALUE = 180;

    public View optionsContainer;
    public TextView title;
    public TextView duration;
    public View progressContainer;
    public TextView progressText;
    public SeekBar progressBar;
    public View container;
    public ImageView cover;
    /**
     * The adapter index of this row, passed to the adapter's expanded-position handling when the
     * options panel is visible.
     */
    public int position;
    /**
     * The export task created by the latest share or export action, or set through setMixListener;
     * the stop button cancels whatever task is held here.
     */
    private MixExportTask mMixListener;
    private MixLibraryAdapter mAdapter;

    private RenriDex mix;
    /**
     * Whether the row is marked as queued. startAnimation sets it before the flip runs, so the
     * animation-end listener reads the new state.
     */
    private boolean mDisplayMark = false;
    private boolean enableShare = true;
    private ObjectAnimator mRotateAnimator;
    private FrameLayout mCoverContainer;

    private TrackActions.TrackActionCallback mTrackAddQueueListener;

    /**
     * Every click and menu handler reads mix, so it must be set before the row can be tapped.
     */
    public void setTrack(RenriDex mix) {
        this.mix = mix;
    }

    public MixLibraryViewHolder(View v, MixLibraryAdapter adapter) {
        mAdapter = adapter;

        // Passed to TrackActions.addTrackToDeck; neither outcome changes this row's state.
        mTrackAddQueueListener = new TrackActions.TrackActionCallback() {
            @Override
            public void onBlocked() {

            }

            @Override
            public void onAccepted() {

            }
        };

        title = (TextView) v.findViewById(R.id.C5);
        duration = (TextView) v.findViewById(R.id.u5);
        optionsContainer = v.findViewById(R.id.w5);
        progressContainer = v.findViewById(R.id.A5);
        progressText = (TextView) v.findViewById(R.id.y5);
        progressBar = (SeekBar) v.findViewById(R.id.z5);
        container = v.findViewById(R.id.q5);
        cover = (ImageView) v.findViewById(R.id.s5);
        mCoverContainer = (FrameLayout) v.findViewById(R.id.t5);

        // The cover, the row itself and the four buttons all go to onClick, which throws for any
        // id it does not match.
        cover.setOnClickListener(this);
        v.setOnClickListener(this);
        v.findViewById(R.id.x5).setOnClickListener(this);
        v.findViewById(R.id.v5).setOnClickListener(this);
        v.findViewById(R.id.r5).setOnClickListener(this);
        v.findViewById(R.id.B5).setOnClickListener(this);

        // Hides the smart-share button when sharing is disabled.
        if (!enableShare) {
            v.findViewById(R.id.B5).setVisibility(View.GONE);
        }

        //flip animation configuration
        mRotateAnimator = ObjectAnimator.ofInt(this, ANIMATION_PROPERTY_NAME, ANIMATION_ROTATION_START_VALUE, ANIMATION_ROTATION_END_VALUE);
        mRotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The queue changes only after the flip finishes. A forward start ends with mDisplayMark
        // true and adds the mix; a reverse ends with it false and removes the mix.
        mRotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mDisplayMark) {
                    addTrackToQueue();

                } else {
                    removeTrackFromQueue();
                }
            }
        });
        // startAnimation resets the duration to 400 before each run, so this value does not govern
        // any flip started there.
        mRotateAnimator.setDuration(1000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With the options panel visible, this row's position goes to the adapter. Otherwise, if
        // another row is expanded (getExpandedPosition is not -1), that position is passed back to
        // the adapter instead of playing. The mix plays only when no row is expanded.
        if (id == R.id.q5) {
            if (optionsContainer.getVisibility() == View.VISIBLE) {
                mAdapter.setExpandedPosition(position);
            } else {
                if (mAdapter.getExpandedPosition() != -1) {
                    mAdapter.setExpandedPosition(mAdapter.getExpandedPosition());
                } else {
                    playTrack(mix);
                }
            }

        } else if (id == R.id.x5) { //options
            showPopupMenu(v);
        } else if (id == R.id.v5) { //share
            CoreUtils.openMixWithChooser(mAdapter.getContext(), mix);
        } else if (id == R.id.r5) { //stop upload/export task

            // No task may exist yet, hence the null check. The listener is still removed by data
            // id and the progress is hidden.
            if (mMixListener != null) mMixListener.cancel();

            MixExporter.getInstance().removeListener(mix.getDataId());

            hideProgress();

        } else if (id == R.id.B5) { //smartshare
            // Only a mix without a server URL needs an upload first; one that has a URL goes
            // straight to launchShare.
            if (mix.getServerMixUrl() == null || mix.getServerMixUrl().isEmpty()) {

                mMixListener = new MixExportTask(mAdapter, 1, mix) {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        // Posted to the adapter's handler so that the view change, the
                        // notification and the share launch run on that handler's thread.
                        mAdapter.getHandler().post(new Runnable() {
                            @Override
                            public void run() {

                                hideProgress();

                                //build notification
                                Context context = container.getContext();
                                NotificationManager notificationManager =
                                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                                builder.setContentTitle(context.getString(R.string.W1))
                                        .setContentText(context.getString(R.string.V1))
                                        .setSmallIcon(R.drawable.ic_notification)
                                        .setColor(context.getResources().getColor(R.color.r))
                                        .setOngoing(false);
                                Notification notification = builder.build();
                                // Id 0 is used on every success, so a later upload replaces the
                                // earlier notification.
                                notificationManager.notify(0, notification);

                                launchShare();
                            }
                        });
                    }

                    @Override
                    public void onFailed(DownloadToken downloadToken) {
                        super.onFailed(downloadToken);

                        hideProgress();

                        Toast.makeText(appContext, "Upload fail", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onEncodingCompleted(final String savePath) {
                        super.onEncodingCompleted(savePath);


                        // The handler here is the field inherited from MixExportTask.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(mAdapter.getContext(), mAdapter.getContext().getString(R.string.X1) + " " + savePath, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                };
                // Gives the task a back reference to this holder; clearMixFromViewHolder removes
                // it again.
                mMixListener.setViewHolder(this);

                //launch upload
                if (mix.getAudioFormat() == RenriDex.AUDIO_FORMAT.MP3) {
                    // An MP3 mix is uploaded directly, with no MixExporter registration and no
                    // progress shown. Any other format is first registered under its data id,
                    // which is what the stop button removes, then encoded with progress visible.
                    mMixListener.startUpload();
                } else {

                    MixExporter.getInstance().addListener(mMixListener, mix.getDataId());

                    displayProgress();

                    mMixListener.startEncoding();
                }

            } else {

                launchShare();
            }

        } else if (id == R.id.s5) {
            // Toggles the mark. The confirmation popup is built only when the row becomes marked.
            startAnimation(!mDisplayMark);
            if (mDisplayMark) {
                displayAddPopup();
            }
        } else {
            // Reached for any view whose id matches none of the branches above.
            throw new IllegalArgumentException("Unsupported view clicked : " + v);
        }
    }

    private void launchShare() {
        Toast.makeText(container.getContext(), "LAUNCH SHARE LOLMDR", Toast.LENGTH_SHORT).show();
    }

    private void startAnimation(boolean newValue) {
        // Set before start or reverse so that onAnimationEnd sees the new state. start plays 0 to
        // 180 and reverse plays from the current value back to 0.
        mDisplayMark = newValue;
        mRotateAnimator.setDuration(400);
        if (mDisplayMark) {
            mRotateAnimator.start();
        } else {
            mRotateAnimator.reverse();
        }
    }

    public void displayProgress() {
        progressContainer.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * Applies the mark state instantly, with no animation and no queue change. For example, true
     * gives rotation 180 and alpha 0, and false gives 0 and 1.
     */
    public void displayQueueMark(boolean newValue) {

        mDisplayMark = newValue;

        int newRotation;
        float newAlpha;

        if (mDisplayMark) {
            newRotation = ANIMATION_ROTATION_END_VALUE;
            newAlpha = 0;
        } else {
            newRotation = ANIMATION_ROTATION_START_VALUE;
            newAlpha = 1;
        }

        mCoverContainer.setRotationY(newRotation);
        cover.setAlpha(newAlpha);
    }

    private void addTrackToQueue() {
        // The container's context must be an Activity, or this cast throws ClassCastException.
        TrackActions.addTrackToDeck((Activity) container.getContext(), mix, mTrackAddQueueListener);
    }

    private void removeTrackFromQueue() {
        AutomixManager autoMixManager = AutomixManager.getInstance(container.getContext());

        // While automix is running the mix is removed from the automix sequence; otherwise it is
        // removed from the plain queue.
        if (autoMixManager.isRunning()) {
            QueueManager.getInstance().removeFromAutomix(mix);
        } else {
            QueueManager.getInstance().removeTrack(mix);
        }

    }

    private void displayAddPopup() {
        ConfirmationDialogFragment.newInstance(
                0,
                R.string.Z2,
                android.R.string.ok,
                R.string.n,
                null)
                .setCallback(new ConfirmationDialogFragment.ConfirmationCallback() {
                    @Override
                    public void onConfirmationDialogFragmentPositiveButtonClick(int dialogId, Bundle args) {

                    }

                    @Override
                    public void onConfirmationDialogFragmentNeutralButtonClick(int dialogId, Bundle args) {

                    }

                    // Only the negative button has an effect: it turns off the add-to-queue popup
                    // preference and the CoreState library flag.
                    @Override
                    public void onConfirmationDialogFragmentNegativeButtonClick(int dialogId, Bundle args) {
                        SharedPreferenceHelper.setAddToQueuePopup(mCoverContainer.getContext(), false);
                        CoreState.setLibraryEnabled(false);
                    }
                });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.T3) {
            //export
            final RenriDex currentMix = mix;
            // currentMix is captured so that the callback updates the mix bound when the export
            // began, even if the holder is rebound to another row meanwhile.
            mMixListener = new MixExportTask(true, mAdapter, 1, currentMix) {
                @Override
                public void onEncodingCompleted(final String savePath) {
                    super.onEncodingCompleted(savePath);

                    // Marking the mix as MP3 at the saved path means a later smart share takes the
                    // direct-upload branch instead of encoding again.
                    currentMix.setDataUri(savePath);
                    currentMix.setAudioFormat(RenriDex.AUDIO_FORMAT.MP3);

                    // The toast and hideProgress run on the adapter's handler.
                    mAdapter.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mAdapter.getContext(), mAdapter.getContext().getString(R.string.X1) + " " + savePath, Toast.LENGTH_LONG).show();
                            hideProgress();
                        }
                    });
                }
            };
            mMixListener.setViewHolder(this);

            MixExporter.getInstance().addListener(mMixListener, mix.getDataId());

            displayProgress();

            mMixListener.startEncoding();
        } else if (item.getItemId() == R.id.S3) {
            //add to queue
            startAnimation(!mDisplayMark);
            if (mDisplayMark) {
                displayAddPopup();
            }

        } else if (item.getItemId() == R.id.V3) {

            // Flips the mark back without the popup. When the mark clears, the reverse animation
            // removes the mix from the queue.
            startAnimation(!mDisplayMark);

        } else if (item.getItemId() == R.id.U3) {
            // Edit : open MixActivity for editing
            MixActivity.startActivityForEditing((Activity) container.getContext(), mix);

        } else if (item.getItemId() == R.id.W3) {
            // Share file : open MixActivity for sharing file
            MixActivity.startActivityForSharingFile((Activity) container.getContext(), mix);

        } else if (item.getItemId() == R.id.X3) {
            // Share link: open MixActivity for sharing link
            MixActivity.startActivityForSharingLink((FragmentActivity) container.getContext(), mix);

        } else {
            // An unmatched item id returns false so the menu can pass the item on.
            result = false;
        }
        return result;
    }

    private void showPopupMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);

        popupMenu.getMenuInflater().inflate(R.menu.w, popupMenu.getMenu());

        // The bounds below are compared in getDuration's units: 3,000 hides both share items,
        // while exactly 5,000 or 2,700,000 keeps them.
        long duration = mix.getDuration();

        //options
        if (mix.getDataUri() == null) {
            //mix document not created yet
            MenuItem item = popupMenu.getMenu().findItem(R.id.T3);
            // With no data URI, export, edit and both share items are hidden; each is null-checked
            // in case the menu lacks it.
            if (item != null) item.setVisible(false);

            item = popupMenu.getMenu().findItem(R.id.U3);
            if (item != null) item.setVisible(false);

            item = popupMenu.getMenu().findItem(R.id.W3);
            if (item != null) item.setVisible(false);

            item = popupMenu.getMenu().findItem(R.id.X3);
            if (item != null) item.setVisible(false);

        } else {

            // Only the two share items depend on duration; export and edit stay as inflated.
            if (duration < 5_000 || duration > 2_700_000) {
                //mix too short or too long, can't share
                MenuItem item = popupMenu.getMenu().findItem(R.id.W3);
                if (item != null) item.setVisible(false);

                item = popupMenu.getMenu().findItem(R.id.X3);
                if (item != null) item.setVisible(false);
            }
        }

        // Queue membership decides which single item, remove (V3) or add (S3), this method makes
        // visible.
        if (QueueManager.getInstance().containsTrack(mix)) {
            MenuItem item = popupMenu.getMenu().findItem(R.id.V3);
            if (item != null) item.setVisible(true);
        } else {
            MenuItem item = popupMenu.getMenu().findItem(R.id.S3);
            if (item != null) item.setVisible(true);
        }


        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    protected void playTrack(Track track) {
        // The cast requires the row to live inside an AbstractLibraryActivity.
        TrackActions.loadTrack((AbstractLibraryActivity) container.getContext(), track);
    }

    /**
     * Animate the change of the optionsContainer translationX and alpha.
     *
     * @param value The visible fraction of the optionsContainer.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setOptionTranslation(float value) {
        // The value is the visible fraction. For example, 0.5 with a measured width of 200 shifts
        // the panel 100 px right at alpha 0.5, and 1 gives offset 0 and full opacity.
        optionsContainer.setTranslationX((1 - value) * optionsContainer.getMeasuredWidth());
        optionsContainer.setAlpha(value);
    }

    public void setMixListener(MixExportTask mixListener) {
        this.mMixListener = mixListener;
    }

    public void clearMixFromViewHolder() {
        // Detaching lets a running task outlive this holder without updating a row that has been
        // recycled.
        if (mMixListener != null) mMixListener.setViewHolder(null);
    }

    //animation setter

    /**
     * Animate the rotation on the y axis depending on the selection state
     *
     * @param value The new rotation y value
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setFlipValueAnimation(int value) {
        mCoverContainer.setRotationY(value);
        // Alpha falls linearly with rotation: 90 gives 0.5 and 180 gives 0, so the cover vanishes
        // as it turns edge-on and beyond.
        cover.setAlpha(1 - ((float) value / (float) ANIMATION_ROTATION_END_VALUE));
    }
}
