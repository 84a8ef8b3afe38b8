/*
 * Starts a SoundCloud connection and opens the source library once the connection succeeds.
 * onCreate gets the ConnectionManager from ServiceLocator and registers a listener, and onDestroy
 * removes it. The try-it and sign-in buttons call connect, which opens the library when the
 * network is available and otherwise shows a dialog. The listener callbacks open the library, show
 * a failure toast, or show a limited-content dialog that offers a free trial. Activity results go
 * to the connection manager first.
 */
package com.renvoza.core.fragments.streaming.soundcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.renvoza.core.fragments.MusicSourceLibraryFragment;
import com.renvoza.core.ui.dialogs.DialogFactory;

import modules.core.common.R;
import modules.core.common.interfaces.LimitedContentCallback;
import modules.core.common.interfaces.OnAttachListener;
import modules.core.common.interfaces.OnFragmentInteractionListener;
import modules.core.common.managers.SessionStore;
import modules.core.common.utils.ConnectivityUtils;
import modules.core.common.utils.NavigationUtils;
import modules.music.library.sources.api.connection.ConnectionManager;
import modules.music.library.sources.api.connection.ConnectionProvider;
import modules.music.library.sources.api.locator.ServiceLocator;

/**
 * Soundcloud connection library fragment has to be used to launch Soundcloud connection process and
 * to manage source library opening when connection is established.
 */
public class SoundcloudConnectionLibraryFragment extends MusicSourceLibraryFragment {

    /**
     * Set in onCreate; used by the listener registration, onActivityResult and the free-trial
     * action.
     */
    private ConnectionManager connectionManager;
    /**
     * Kept in a field because the same instance registered in onCreate must be passed to
     * removeListener in onDestroy.
     */
    private ConnectionManager.ConnectionListener connectionListener;
    /**
     * One listener is shared by three views and dispatches on the view id.
     */
    private View.OnClickListener clickListener;

    /**
     * Does nothing if the fragment is detached. The description puts the account type first and
     * the source name second into the format string.
     */
    private void showLimitedContentDialog() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        String sourceName = getString(R.string.streaming_source_soundcloud_name);
        String accountType = getString(R.string.streaming_source_soundcloud_account_required);
        String dialogDescription = getString(R.string.dialog_streaming_source_limited_content,
                accountType,
                sourceName);

        final LimitedContentCallback dialogListener = new LimitedContentCallback() {
            @Override
            public void onFirstAction() {
                // The only active callback: it starts the free trial with the activity captured
                // when the dialog was built.
                connectionManager.startFreeTrial(activity);
            }

            @Override
            public void onCancel() {
                // nothing to do
            }

            @Override
            public boolean onText(String link) {
                // Always returns false for any link text.
                return false;
            }

            @Override
            public void onProgress(int progress) {
                // nothing to do
            }

            @Override
            public void onDismiss() {
                // nothing to do
            }
        };

        // The first button label is the free-trial action and the second is continue.
        DialogFactory.create(activity,
                R.string.dialog_streaming_source_limited_title,
                dialogDescription,
                R.string.dialog_streaming_source_limited_soundcloud_freetrial,
                R.string.dialog_streaming_source_limited_continue,
                dialogListener)
                .show();
    }

    @Override
    public void setupActionBar(View view) {
        super.setupActionBar(view);

        // Returns silently if the host is not an AppCompatActivity or has no action bar, keeping
        // whatever the superclass set up.
        if (!(getActivity() instanceof AppCompatActivity)) {
            return;
        }

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.a(getString(R.string.music_source_name_soundcloud));
        actionBar.a(new ColorDrawable(getResources().getColor(R.color.transparent)));
    }

    private void openCreatorsPage() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://creators.soundcloud.com/dj"));
        startActivity(browserIntent);
    }

    private void connect() {
        // The click is recorded even when the method then returns early.
        SessionStore.getInstance().onConnectClicked();

        Context context = getContext().getApplicationContext();
        // When the network is up, openLibrary(source) from the superclass takes over. Otherwise a
        // dialog is shown, skipped if the fragment is detached.
        if (ConnectivityUtils.isNetworkAvailable(context)) {
            openLibrary(source);
            return;
        }

        FragmentActivity parentActivity = getActivity();
        if (parentActivity == null) {
            return;
        }

        FragmentManager fragmentManager = parentActivity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        NavigationUtils.showDialog(context, fragmentManager);
    }

    private void showConnectionFailed() {
        // The context is checked because this callback can arrive while the fragment is detached.
        Context context = getContext();
        if (context == null) {
            return;
        }

        Toast.makeText(context, R.string.fragment_authentification_connection_failed,
                Toast.LENGTH_SHORT).show();
    }

    private void openSourceLibrary() {
        final FragmentActivity parentActivity = getActivity();
        // Unlike onNewConnection, this throws when the host does not implement
        // OnFragmentInteractionListener.
        if (!(parentActivity instanceof OnFragmentInteractionListener)) {
            throw new IllegalStateException(
                    "Parent activity must implement OnFragmentInteractionListener interface");
        }

        ((OnFragmentInteractionListener) parentActivity).openMusicSourceLibrary(source);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The connection manager gets the result first; only results it does not claim reach the
        // superclass.
        boolean managed = connectionManager.handleActivityResult(requestCode, resultCode, data);
        if (!managed) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Notifying the host is optional and is skipped when it does not implement
        // OnAttachListener.
        if (activity instanceof OnAttachListener) {
            ((OnAttachListener) activity).onConnectionFragmentAttached();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast expects the locator entry to be a ConnectionProvider and throws
        // ClassCastException if it is not.
        connectionManager = ((ConnectionProvider) ServiceLocator.getInstance()
                .get(3)).getConnectionManager();

        connectionListener = createConnectionCallbacks();
        clickListener = createClickListener();

        // Registration here is paired with removal in onDestroy; the listener is live for the
        // whole fragment lifetime, including while the view is destroyed.
        connectionManager.addListener(connectionListener);

        SessionStore.getInstance().onScreenCreated();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.library_soundcloud_connection,
                container,
                false);

        // initViews runs before setupActionBar and before any views are wired.
        initViews();

        setupActionBar(rootView);

        rootView.findViewById(R.id.library_soundcloud_connection_page_btn_try_it)
                .setOnClickListener(clickListener);
        rootView.findViewById(R.id.library_soundcloud_connection_page_btn_sign_in)
                .setOnClickListener(clickListener);

        TextView learnMoreCta = (TextView) rootView.findViewById(R.id.library_soundcloud_connection_page_learn_more);
        String text = getResources().getString(R.string.fragment_connection_soundcloud_learn_more);
        SpannableString content = new SpannableString(text);
        // The underline covers the whole text, from 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        learnMoreCta.setText(content);
        learnMoreCta.setOnClickListener(clickListener);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so no callback reaches a fragment being torn down.
        connectionManager.removeListener(connectionListener);

        super.onDestroy();
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();

                // Try-it and sign-in do the same thing; any other id throws, so a view wired to
                // this listener without a branch fails at once.
                if (viewId == R.id.library_soundcloud_connection_page_btn_try_it
                        || viewId == R.id.library_soundcloud_connection_page_btn_sign_in) {
                    connect();
                } else if (viewId == R.id.library_soundcloud_connection_page_learn_more) {
                    openCreatorsPage();
                } else {
                    throw new IllegalStateException("The click on this view isn't managed... : " + viewId);
                }
            }
        };
    }

    private ConnectionManager.ConnectionListener createConnectionCallbacks() {
        return new ConnectionManager.ConnectionListener() {
            @Override
            public void onConnected() {
                openSourceLibrary();
            }

            @Override
            public void onNewConnection() {
                // The host is told about the new source only if it implements the interface.
                // openSourceLibrary then throws for a host that does not.
                FragmentActivity parentActivity = getActivity();
                if (parentActivity instanceof OnFragmentInteractionListener) {
                    ((OnFragmentInteractionListener) parentActivity).onMusicSourceConnected(source);
                }

                openSourceLibrary();
            }

            @Override
            public void onConnectionFailed() {
                showConnectionFailed();
            }

            @Override
            public void onLimitedContent() {
                showLimitedContentDialog();
            }
        };
    }

    /**
     * Arguments come from the superclass's createArguments, so padding is read the way
     * MusicSourceLibraryFragment expects.
     */
    public static SoundcloudConnectionLibraryFragment newInstance(int paddingTop) {
        SoundcloudConnectionLibraryFragment fragment = new SoundcloudConnectionLibraryFragment();
        fragment.setArguments(createArguments(paddingTop));

        return fragment;
    }
}
