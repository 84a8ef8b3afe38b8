/*
 * Shows a dialog asking the user for location access and reports a press of its single positive
 * button to the hosting activity. The dialog text is filled with an app name and a product name
 * passed as fragment arguments. newInstance stores both names in the argument bundle, and onAttach
 * takes the activity as the Callback2 listener. onCreateDialog reads the names back and inflates
 * the message view, and onDestroy drops the listener. Because the names live in the arguments
 * rather than in fields, the framework restores them when it recreates the fragment.
 */
package com.renvoza.core.permissions;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renvoza.core.R;

public class LocationPermissionDialog extends DialogFragment {

    private static final String ARG_APP_NAME = "LocationPermissionDialog.Args.ARG_APP_NAME";
    private static final String ARG_PRODUCT_NAME = "LocationPermissionDialog.Args.ARG_PRODUCT_NAME";

    /**
     * Set from the host activity in onAttach and cleared in onDestroy; the button listener reads
     * it at click time.
     */
    private Callback2 mCallback;

    /**
     * Only the app name key is required. A missing product name passes this check, and the format
     * call then receives null for it, since Bundle.getString returns null for an absent key.
     */
    private void ensureSaneArgs(Bundle bundle) {
        if (bundle == null) {
            throw new IllegalArgumentException("Args can't be null.");
        }
        if (!bundle.containsKey(ARG_APP_NAME)) {
            throw new IllegalArgumentException("Missing app name. Please use LocationPermissionDialog#newInstance()");
        }
    }

    /**
     * @param  appName Application name.
     * @param  productName Product name, e.g 'ZeAwesomeProduct'
     */
    public static LocationPermissionDialog newInstance(String appName, String productName) {
        LocationPermissionDialog fragment = new LocationPermissionDialog();
        Bundle args = new Bundle();
        args.putString(ARG_APP_NAME, appName);
        args.putString(ARG_PRODUCT_NAME, productName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A callback set earlier is kept. A host activity that does not implement Callback2 fails
        // here, when the fragment is attached, rather than at click time.
        if (mCallback == null) {
            if (activity instanceof Callback2) {
                mCallback = (Callback2) activity;
            } else {
                throw new IllegalStateException("Activity must implements LocationPermissionDialog#Callback.");
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        ensureSaneArgs(bundle);
        String appName = bundle.getString(ARG_APP_NAME);
        String productName = bundle.getString(ARG_PRODUCT_NAME);

        View contentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_permission_location_dialog, null);
        TextView messageTxt = (TextView) contentView.findViewById(R.id.message_txt);
        // The body string is formatted with three arguments: the app name, then the product name
        // twice.
        messageTxt.setText(getString(R.string.premium_popup_vinyl_needs_location_permission_body_text, appName, productName, productName));
        TextView appNameTxt = (TextView) contentView.findViewById(R.id.app_red_txt);
        appNameTxt.setText(appName);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Only a positive button is set, so closing the dialog any other way calls nothing on the
        // callback.
        builder.setView(contentView)
               .setPositiveButton(R.string.button_give_access,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(@NonNull DialogInterface dialogInterface,
                                                          int which) {
                                          mCallback.onLocationPermissionAccessButtonClicked();
                                      }
                                  }
               );
        return builder.create();
    }

    @Override
    public void onDestroy() {
        // Clearing the reference stops the fragment from holding the activity after it is
        // destroyed; onAttach sets it again on the next attach.
        mCallback = null;
        super.onDestroy();
    }

    public interface Callback2 {

        /**
         * Callback fired when the positive button of the popup is clicked.
         */
        void onLocationPermissionAccessButtonClicked();
    }
}
