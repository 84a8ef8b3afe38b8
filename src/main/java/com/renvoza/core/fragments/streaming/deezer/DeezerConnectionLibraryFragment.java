/*
 * Shows a login screen for the music source that the multi-source manager returns for id 2, and
 * turns a successful sign-in into a login-succeeded callback to the host activity. onCreate
 * resolves the provider and its session and builds one session listener. onStart attaches that
 * listener and onStop detaches it, so session events reach the fragment only while it is started.
 * The login button starts login when the network is up. A session that opens, or one already
 * connected at start, leads to requestGetMe, which passes the current user to handleUser.
 * handleUser either reports success and refreshes, or shows a limited-account dialog and logs out.
 */
package com.renvoza.core.fragments.streaming.deezer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.source.MusicSource;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.User;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.belberio.android.sdk.multisource.deezer.DeezerSession;
import com.belberio.android.sdk.multisource.deezer.model.DeezerUser;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.fragments.MusicSourceLibraryFragment;
import com.renvoza.core.listeners.FabController;
import com.renvoza.core.listeners.FragmentListener;
import com.renvoza.core.ui.dialog.ConfirmDialogs;
import com.renvoza.core.util.CoreUtils;
import com.renvoza.core.util.DialogUtils;

public class DeezerConnectionLibraryFragment extends MusicSourceLibraryFragment implements View.OnClickListener {
    /**
     * Provider and session are resolved once in onCreate and reused afterwards, so every lifecycle
     * and click method assumes onCreate has already run.
     */
    private DeezerProvider deezerSource;
    private DeezerSession deezerConnection;
    /**
     * One listener instance is kept so that the object passed to addSessionListener in onStart is
     * the same one removed in onStop.
     */
    private DeezerSession.SessionListener deezerConnexionListener;

    @NonNull
    public static DeezerConnectionLibraryFragment newInstance(int sourceId) {
        DeezerConnectionLibraryFragment fragment = new DeezerConnectionLibraryFragment();
        Bundle args = MusicSourceLibraryFragment.newBundleInstance(sourceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Source id 2 is cast to DeezerProvider. The cast throws ClassCastException if the
        // multi-source returns another type.
        deezerSource = (DeezerProvider) CoreState.getMultiSourceManager().getSource(2);
        deezerConnection = deezerSource.getSession();
        // The listener is built here rather than in onStart, so repeated start and stop cycles
        // keep adding and removing the same instance instead of piling up new ones.
        deezerConnexionListener = createDeezerConnectionListener();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_deezer_connection, container, false);

        initSourceId();

        initToolbar(rootView);

        View btLogin = rootView.findViewById(R.id.deezer_login_button);
        btLogin.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The connection screen hides the floating action button at once; DeezerLibraryFragment
        // shows it again when it is attached.
        if (activity instanceof FabController) {
            ((FabController) activity).hideFABInstant();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The listener is added before the connection check. A session that is already connected
        // loads the user right away, and one that opens later arrives through onSessionOpened.
        deezerConnection.addSessionListener(deezerConnexionListener);

        if (deezerConnection.isConnected()) {
            requestGetMe();
        }
    }

    @Override
    public void onStop() {
        // The listener is removed before super.onStop, so no session callback reaches the fragment
        // once it is stopped.
        deezerConnection.removeSessionListener(deezerConnexionListener);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext().getApplicationContext();
        int viewId = v.getId();

        if (viewId == R.id.deezer_login_button) {
            // When offline, the dialog appears only if the fragment still has an activity and a
            // fragment manager; otherwise the click does nothing.
            if (CoreUtils.isNetworkAvailable(context)) {
                login(mSourceId);
            } else {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    if (fragmentManager != null) {
                        DialogUtils.showSimpleDialog(context, fragmentManager);
                    }
                }
            }
        } else {
            // Only the login button gets this fragment as its click listener, so any other id
            // throws; a new clickable view needs its own branch here.
            throw new IllegalStateException("The click on this view isn't managed... : " + viewId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The session gets the first chance to consume the result, and only results it does not
        // handle fall through to super.
        if (!deezerConnection.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void initToolbar(View rootView) {
        super.initToolbar(rootView);
        Activity activity = getActivity();
        // Title and colour are applied only under an AppCompatActivity that has a support action
        // bar; otherwise only the base toolbar setup runs.
        if (!(activity instanceof AppCompatActivity)) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(getString(R.string.deezer_title));
        int colorResId = R.color.deezer_connection_background;
        int backgroundColor = ContextCompat.getColor(rootView.getContext(), colorResId);
        Drawable backgroundDrawable = new ColorDrawable(backgroundColor);
        actionBar.setBackgroundDrawable(backgroundDrawable);
    }

    private DeezerSession.SessionListener createDeezerConnectionListener() {
        // A changed session refreshes the fragment, an error shows a toast, and an opened session
        // loads the current user.
        return new DeezerSession.SessionListener() {
            @Override
            public void onSessionChanged() {
                refreshFragment();
            }

            @Override
            public void onSessionError() {
                displayErrorMessage();
            }

            @Override
            public void onSessionOpened() {
                requestGetMe();
            }
        };
    }

    private void displayErrorMessage() {
        // A null context means the fragment is detached, so the toast is skipped.
        Context context = getContext();
        if (context == null) {
            return;
        }
        int resId = R.string.deezer_connection_error;
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The one-shot listener is registered before the fetch, so a result delivered through the
     * callback during the fetch is not lost. A non-empty synchronous result is handled directly,
     * and the listener is dropped. A null or empty result leaves the listener registered until
     * onUsersLoaded fires.
     */
    private void requestGetMe() {
        final SourceListener listenerSource = new SourceListener() {
            @Override
            public void onUsersLoaded(MusicSource.SourceResult<User> sourceResult) {
                // The listener unregisters itself before handling the result, so later user loads
                // do not run handleUser again through this stale listener.
                deezerSource.unregister(this);
                handleUser(sourceResult);
            }
        };

        deezerSource.register(listenerSource);
        MusicSource.SourceResult<User> sourceResult = deezerSource.fetchCurrentUser();
        if (sourceResult == null || sourceResult.getResultList().isEmpty()) {
            return;
        }
        deezerSource.unregister(listenerSource);
        handleUser(sourceResult);
    }

    /**
     * A null or empty result does nothing, and only the first user is looked at. Its status is
     * compared case-insensitively with "2". A match reports success and refreshes; any other
     * status, including null, shows the limited-account dialog and logs out. The cast throws if
     * the first entry is not a DeezerUser.
     */
    private void handleUser(MusicSource.SourceResult<User> resultGetMe) {
        if (resultGetMe == null || resultGetMe.getResultList().isEmpty()) {
            return;
        }
        DeezerUser user;
        if ("2".equalsIgnoreCase((user = (DeezerUser) resultGetMe.getResultList().get(0)).getStatus())) {
            FragmentActivity activity = getActivity();
            if (activity instanceof FragmentListener) {
                ((FragmentListener) activity).onSourceLoginSucceeded(mSourceId);
            }
            refreshFragment();
        } else {
            displayLimitedDeezerAccount();
            logout(mSourceId);
        }
    }

    private void displayLimitedDeezerAccount() {
        if (getActivity() == null) {
            return;
        }
        String lookLimitedProduct = getString(R.string.deezer_limited_account_product);
        String limitedDeezerAccount = getString(R.string.deezer_limited_account);
        // The message is a format string that takes the limited-account text and the product text
        // as its two arguments.
        String titleAndMessage = getString(R.string.deezer_limited_account_message, limitedDeezerAccount, lookLimitedProduct);
        ConfirmDialogs.createSingleButtonDialog(getActivity(), R.string.deezer_limited_account_title, titleAndMessage,
                android.R.string.ok, null).show();
    }
}
