/*
 * Shows a cancelable alert dialog holding a rating bar and reports the outcome to the app through
 * RatingEventReceiver broadcasts. newInstance packs the theme, title, layout id and rating bar id
 * into the fragment arguments, and onCreateDialog reads them back to build the dialog. Pressing OK
 * saves the bar's value through RatingManager.saveRating and broadcasts completion and dismisses
 * only when that commit succeeds. The Cancel button, or cancelling by back press or outside touch,
 * broadcasts cancellation instead.
 */
package com.belberio.android.sdk.ratings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog asking users to rate the app.
 */
public class RatingFragment extends DialogFragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreateDialog, which requires all
     * four.
     */
    private static final String ARGS_THEME = "RatingFragment.Args.ARGS_THEME";
    private static final String ARGS_TITLE = "RatingFragment.Args.ARGS_TITLE";
    private static final String ARGS_LAYOUT_ID = "RatingFragment.Args.ARGS_LAYOUT_ID";
    private static final String ARGS_RATING_BAR_ID = "RatingFragment.Args.ARGS_RATING_BAR_ID";

    /**
     * Creates a new instance of {@link RatingFragment}.
     *
     * @param theme       Theme to apply to the dialog.
     * @param title       title of the dialog
     * @param layoutId    Layout ID.
     * @param ratingBarId Rating bar ID present in the layout.
     * @return a new instance of {@link RatingFragment}.
     */
    public static RatingFragment newInstance(int theme, @NonNull String title, int layoutId, int ratingBarId) {
        RatingFragment fragment = new RatingFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_THEME, theme);
        args.putString(ARGS_TITLE, title);
        args.putInt(ARGS_LAYOUT_ID, layoutId);
        args.putInt(ARGS_RATING_BAR_ID, ratingBarId);
        // Storing the values as arguments rather than fields lets them be restored when the
        // framework recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Retrieve arguments
        Bundle bundle = getArguments();
        // A bundle missing any one of the four keys is rejected before the dialog is built.
        if (!bundle.containsKey(ARGS_THEME) || !bundle.containsKey(ARGS_TITLE) ||
                !bundle.containsKey(ARGS_LAYOUT_ID) || !bundle.containsKey(ARGS_RATING_BAR_ID)) {
            throw new IllegalArgumentException("No theme found. Please use RatingFragment#newInstance(int, String)");
        }
        int theme = bundle.getInt(ARGS_THEME);
        String title = bundle.getString(ARGS_TITLE);
        int layoutId = bundle.getInt(ARGS_LAYOUT_ID);
        int ratingBarId = bundle.getInt(ARGS_RATING_BAR_ID);

        // Build dialog
        AlertDialog.Builder alertDialogBuilder;
        View layout;
        // On API 11 and later the theme is passed to the builder and the layout is inflated from
        // the builder's themed context, so the views take that theme; older versions ignore the
        // theme argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            alertDialogBuilder = new AlertDialog.Builder(getActivity(), theme);
            layout = View.inflate(alertDialogBuilder.getContext(), layoutId, null);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(getActivity());
            layout = View.inflate(getActivity(), layoutId, null);
        }
        // ratingBarId must name a RatingBar within the inflated layout, because the OK handler
        // reads its value.
        final RatingBar ratingBar = layout.findViewById(ratingBarId);

        alertDialogBuilder.setTitle(title)
                .setView(layout)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        RatingEventReceiver.sendCancelled(getActivity());
                        dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Persist the rating value, then propagate it
                        final float ratings = ratingBar.getRating();
                        // saveRating throws for values outside 0 to 5 and returns commit's result;
                        // on false nothing is broadcast and the dialog stays open.
                        boolean isSaveSuccess = RatingManager.saveRating(getActivity(), ratings);
                        if (isSaveSuccess) {
                            RatingEventReceiver.sendCompleted(getActivity(), ratings);
                            dismiss();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RatingEventReceiver.sendCancelled(getActivity());
                        dismiss();
                    }
                });
        return alertDialogBuilder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached on back press or outside touch; the receiver is told the rating was cancelled
        // after the base handling runs.
        RatingEventReceiver.sendCancelled(getActivity());
    }
}
