/*
 * Shows a progress dialog whose bar and percentage label follow a fraction passed to setProgress,
 * with a message line set through setMessage and a button that dismisses it. onCreateDialog
 * inflates the layout and builds the nested controller. The controller owns an endlessly repeating
 * animator whose evaluator reads the latest stored fraction on each frame, ignoring the animation
 * fraction. The fragment's Handler is shared with the controller: message updates and the first
 * animation start are posted to it, and onDestroyView clears its queue and cancels the animator.
 */
package com.renvoza.core.ui.dialog;

import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvoza.core.R;

@SuppressLint("ValidFragment")
public class ProgressDialogFragment extends DialogFragment {

    private ProgressAnimationController progressController;
    /**
     * Created in the constructor, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler;
    private TextView messageView;

    public ProgressDialogFragment() {
        super();
        handler = new Handler();
    }

    public void setProgress(float progress) {
        // Calls before onCreateDialog are dropped, since the controller only exists after the
        // dialog is built.
        if (progressController != null) {
            progressController.setProgress(progress);
        }
    }

    public void setMessage(final String message) {
        // The null check happens when the posted runnable runs, not when setMessage is called.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (messageView != null) {
                    messageView.setText(message);
                }
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_progress, null);
        view.findViewById(R.id.DismissButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        builder.setView(view);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ProgressBarView);
        TextView hintView = (TextView) view.findViewById(R.id.ProgressHint);
        messageView = (TextView) view.findViewById(R.id.ProgressMessage);

        AlertDialog dialog = builder.create();
        // The builder throws IllegalArgumentException unless the bar, hint view and handler are
        // all set, because setUpAnimation needs them.
        progressController = new ProgressAnimationController.ProgressAnimationControllerBuilder()
                .setProgressBar(progressBar)
                .setHintView(hintView)
                .setHandler(handler)
                .build();
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping pending runnables keeps a queued message or animation start from touching the
        // torn-down views.
        handler.removeCallbacksAndMessages(null);
        if (progressController != null) {
            // The animator repeats without end, so it has to be cancelled here or its evaluator
            // keeps writing to the hint view.
            progressController.animatorSet.cancel();
        }
    }

    private static class ProgressAnimationController {

        private float progress;
        private TextView hintView;
        private ProgressBar progressBar;
        private IntEvaluator evaluator;
        private AnimatorSet animatorSet;
        private Handler handler;
        private boolean started;
        private StringBuilder textBuilder = new StringBuilder();

        private void setUpAnimation() {
            int steps = 1000;
            evaluator = new IntEvaluator() {
                @Override
                public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                    textBuilder.setLength(0);
                    // The label uses the stored fraction, truncated: a progress of 0.425 shows
                    // 42%.
                    textBuilder.append((int) (progress * 100)).append("%");
                    hintView.setText(textBuilder.toString());
                    // The returned bar value also ignores the animation fraction: over the 0 to
                    // 1000 range, progress 0.425 gives 0 + 0.425 * 1000 = 425.
                    return (int) (startValue + (progress * (endValue - startValue)));
                }
            };
            ObjectAnimator movementAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, steps);
            movementAnimator.setDuration(5000);
            // Restarting every 5000 ms forever keeps the evaluator running on each frame, which is
            // what refreshes the bar and label after each setProgress.
            movementAnimator.setRepeatMode(ValueAnimator.RESTART);
            movementAnimator.setRepeatCount(ValueAnimator.INFINITE);
            movementAnimator.setEvaluator(evaluator);

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(movementAnimator);
        }

        public void setProgress(float progress) {
            this.progress = progress;
            // Only the first call starts the animation; later calls just replace the fraction that
            // the running evaluator reads.
            if (!started) {
                started = true;
                // The start is posted to the handler so it runs on that handler's thread even when
                // progress arrives from another thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        animatorSet.start();
                    }
                });
            }
        }

        public static class ProgressAnimationControllerBuilder {
            private ProgressAnimationController controller;

            public ProgressAnimationControllerBuilder() {
                controller = new ProgressAnimationController();
            }

            public ProgressAnimationControllerBuilder setProgressBar(ProgressBar progressBar) {
                controller.progressBar = progressBar;
                return this;
            }

            public ProgressAnimationControllerBuilder setHintView(TextView view) {
                controller.hintView = view;
                return this;
            }

            public ProgressAnimationControllerBuilder setHandler(Handler handler) {
                controller.handler = handler;
                return this;
            }

            public ProgressAnimationController build() {
                if (controller.progressBar == null) {
                    throw new IllegalArgumentException("setProgressBar(ProgressBar)");
                }
                if (controller.hintView == null) {
                    throw new IllegalArgumentException("setHintProgressBar(TextView)");
                }
                if (controller.handler == null) {
                    throw new IllegalArgumentException("setHandler(Handler)");
                }
                controller.setUpAnimation();
                return controller;
            }
        }
    }
}
