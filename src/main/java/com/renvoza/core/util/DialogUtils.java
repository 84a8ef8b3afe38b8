package com.renvoza.core.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.renvoza.core.R;
import com.renvoza.core.ui.dialog.ConfirmationDialogFragment;

/**
 * Dialogs and links shared by the screens: the limited-version dialog with its upsell link, and the
 * no-connection dialog.
 */
public final class DialogUtils {

    /**
     * Key of the source (the feature that was hit) in the limited-version dialog's extra bundle.
     */
    public static final String EXTRA_SOURCE = "PlatineActivity.Popup.Achat.Source";

    private static final String TAG_CONFIRMATION_DIALOG = "DialogUtils.TAG_CONFIRMATION_DIALOG";
    private static final String TAG_SIMPLE_DIALOG = "DialogUtils.TAG_SIMPLE_DIALOG";

    private DialogUtils() {
    }

    /**
     * The limited-version dialog. Dismissing it (back, a tap outside) ends as its Cancel button
     * does, so the gate holds on every way out of it.
     */
    public static class LimitedVersionDialogFragment extends ConfirmationDialogFragment {

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
    }

    /**
     * Shows the limited-version dialog. Its buttons, and dismissing it, answer callback with
     * requestCode and the metadata bundle (a new one when null), which carries source under
     * EXTRA_SOURCE.
     */
    public static void showConfirmationDialog(Context context, FragmentManager fragmentManager,
                                              int requestCode, String source,
                                              ConfirmationDialogFragment.ConfirmationCallback callback,
                                              Bundle metadata) {
        Bundle extraBundle = metadata != null ? metadata : new Bundle();
        extraBundle.putString(EXTRA_SOURCE, source);
        ConfirmationDialogFragment dialog = new LimitedVersionDialogFragment();
        dialog.setArguments(ConfirmationDialogFragment.newInstance(requestCode,
                R.string.le_popup_title, R.string.le_popup_more_button_title,
                android.R.string.cancel, context.getString(R.string.le_popup_description),
                extraBundle, true).getArguments());
        dialog.setCallback(callback);
        dialog.show(fragmentManager, TAG_CONFIRMATION_DIALOG);
    }

    /**
     * Opens the full version's page, telling it which feature (source) led there.
     */
    public static void openLink(Context context, String source) {
        Uri uri = Uri.parse(context.getString(R.string.full_version_url)).buildUpon()
                .appendQueryParameter("referrer", "utm_source=" + source)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows the no-connection dialog, with a single OK button.
     */
    public static void showSimpleDialog(Context context, FragmentManager fragmentManager) {
        ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance(0,
                R.string.dialog_no_connection_title, android.R.string.ok,
                context.getString(R.string.dialog_no_connection_message));
        dialog.setCallback(new ConfirmationDialogFragment.ConfirmationCallback() {
            @Override
            public void onConfirmationDialogFragmentPositiveButtonClick(int requestCode, Bundle extraBundle) {
            }

            @Override
            public void onConfirmationDialogFragmentNegativeButtonClick(int requestCode, Bundle extraBundle) {
            }

            @Override
            public void onConfirmationDialogFragmentNeutralButtonClick(int requestCode, Bundle extraBundle) {
            }
        });
        dialog.show(fragmentManager, TAG_SIMPLE_DIALOG);
    }
}
