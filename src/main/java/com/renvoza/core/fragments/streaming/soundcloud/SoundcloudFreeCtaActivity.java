/*
 * Sign-in screen for Soundcloud. Its two sign-in buttons hand this activity to the activity
 * handler of source 3 when the network is up, and its learn-more link opens a web page. onCreate
 * takes the Soundcloud connection from the source library, subscribes a connection listener and
 * wires one click listener to all three views; onDestroy removes the connection listener. A
 * successful connection or the toolbar's home button sets result code REQUEST_CODE_CONNECTION and
 * finishes, a limited account gets a dialog that can restart the login, and an error shows a
 * toast. startForConnection opens the screen, for a result only when given an Activity.
 */
package com.renvoza.core.fragments.streaming.soundcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.source.download.OfflineSource;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.soundcloud.SoundcloudConnection;
import com.belberio.android.sdk.multisource.soundcloud.SoundcloudSource;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.event.LibraryEventRouter;
import com.renvoza.core.listeners.ListOwnerCallback;
import com.renvoza.core.ui.dialog.ConfirmDialogs;
import com.renvoza.core.util.CoreUtils;
import com.renvoza.core.util.DialogUtils;

/**
 * Call-to-action screen inviting the user to sign in with a Soundcloud account.
 */
public class SoundcloudFreeCtaActivity extends AppCompatActivity {

    /**
     * Used as the request code in startForConnection and also as the result code this activity
     * sets before finishing, so a caller sees 100 in either place.
     */
    public static final int REQUEST_CODE_CONNECTION = 100;
    /**
     * Taken in onCreate from the SoundcloudSource with id 3; onActivityResult, onDestroy and the
     * limited-account dialog all rely on it being set.
     */
    private SoundcloudConnection soundcloudConnection;
    private SoundcloudConnection.ConnectionListener soundcloudConnexionListener;
    /**
     * Built in onCreate before initUi, which gives this single listener to all three clickable
     * views.
     */
    private View.OnClickListener onClickListener;

    private View.OnClickListener createOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();

                if (id == R.id.soundcloudFreeCtaSignInButton || id == R.id.soundcloudFreeCtaSoundcloudButton) {
                    manageClickSignIn();
                } else if (id == R.id.soundcloudFreeCtaLearnMore) {
                    manageClickLearnMore();
                } else {
                    // Only the three views wired in initUi use this listener, so any other id
                    // means the layout and this branch disagree, and the click throws.
                    throw new IllegalStateException("The click on this view isn't managed... : " + id);
                }
            }
        };
    }

    private SoundcloudConnection.ConnectionListener createSoundcloudConnectionListener() {
        return new SoundcloudConnection.ConnectionListener() {
            @Override
            public void onConnectionSucceeded() {
                // Reports success with REQUEST_CODE_CONNECTION as the result code, the same value
                // the home button sets.
                setResult(REQUEST_CODE_CONNECTION);
                finish();
            }

            @Override
            public void onConnectionCancelled() {
                // Stay on the Activity.
            }

            @Override
            public void onConnectionError() {
                // Shows a short toast and keeps the activity open, so the user can try again.
                displayErrorMessage();
            }

            @Override
            public void onLimitedAccount() {
                displayLimitedSoundcloudAccount();
            }
        };
    }

    private void displayErrorMessage() {
        Toast.makeText(this, R.string.error_msg_soundcloud_login, Toast.LENGTH_SHORT).show();
    }

    private void displayLimitedSoundcloudAccount() {
        String titleDialog = getString(R.string.soundcloud_limited_account_title);
        String messageDetail = getString(R.string.soundcloud_limited_account);
        // The format string receives the detail text and then the title as its two arguments.
        String messageDialog = getString(R.string.soundcloud_limited_account_message, messageDetail, titleDialog);

        ListOwnerCallback callback = new ListOwnerCallback() {
            @Override
            public void onReset() {
                // Starts the Soundcloud login again with this activity; the other callbacks do
                // nothing, and onQueryChanged returns false.
                soundcloudConnection.login(SoundcloudFreeCtaActivity.this);
            }

            @Override
            public void onFirstLoad() {
                // Nothing
            }

            @Override
            public void onClose() {
                // Nothing
            }

            @Override
            public void onTabSelected(int tabID) {
                // Nothing
            }

            @Override
            public boolean onQueryChanged(String query) {
                return false;
            }
        };
        // The dialog is shown at once, and the user's choice comes back only through callback.
        ConfirmDialogs.createConfirmDialog(
                this,
                R.string.soundcloud_limited_account_dialog_title,
                messageDialog,
                R.string.soundcloud_limited_account_to_upgrade,
                R.string.change_account,
                callback
        ).show();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.soundcloudFreeCtaToolbar);
        setSupportActionBar(toolbar);
        // Enables the up arrow, which onOptionsItemSelected handles by finishing with
        // REQUEST_CODE_CONNECTION.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void initUi() {
        initToolbar();

        findViewById(R.id.soundcloudFreeCtaSignInButton).setOnClickListener(onClickListener);
        findViewById(R.id.soundcloudFreeCtaSoundcloudButton).setOnClickListener(onClickListener);

        TextView learnMore = findViewById(R.id.soundcloudFreeCtaLearnMore);
        String learnMoreText = getResources().getString(R.string.soundcloud_learn_more);
        SpannableString content = new SpannableString(learnMoreText);
        // The underline covers the whole string, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, learnMoreText.length(), 0);
        learnMore.setText(content);

        learnMore.setOnClickListener(onClickListener);
    }

    private void manageClickLearnMore() {
        // Opens a fixed web page through ACTION_VIEW in whichever app handles it; startActivity
        // throws ActivityNotFoundException if no app does.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://creators.soundcloud.com/dj"));
        startActivity(intent);
    }

    private void manageClickSignIn() {
        // The click is logged before the network check, so taps made while offline are counted
        // too.
        LibraryEventRouter.getInstance()
                .logSoundcloudLoginClick();

        Context applicationContext = getApplicationContext();

        if (CoreUtils.isNetworkAvailable(applicationContext)) {
            // Source 3 is cast to OfflineSource here and its activity handler is given this
            // activity; what happens after the attach depends on that handler.
            @SuppressWarnings("all") OfflineSource offlineSource =
                    (OfflineSource) CoreState.getMultiSourceManager().getSource(3);
            offlineSource.getActivityHandler().onAttach(this);
        } else {
            // With no network, a simple dialog is shown instead, through the support fragment
            // manager.
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                DialogUtils.showSimpleDialog(applicationContext, fragmentManager);
            }
        }
    }

    /**
     * Start the activity for connection to Soundcloud Account.
     * The passed context can be an Activity or not.
     */
    public static void startForConnection(Context context) {
        Intent intent = new Intent(context, SoundcloudFreeCtaActivity.class);
        // A non-Activity context cannot start an activity for a result and needs
        // FLAG_ACTIVITY_NEW_TASK to start one at all, so in that case the caller gets no result
        // back.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_CONNECTION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The connection sees every result first; only results it does not claim go on to the
        // default handling.
        if (!soundcloudConnection.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_souncloud_free_cta);

        @SuppressWarnings("all")
        SoundcloudSource soundcloudSource = (SoundcloudSource)
                MultiSourceLibrary
                        .getInstance()
                        .getSource(3);

        soundcloudConnection = (SoundcloudConnection) soundcloudSource.getConnection();
        soundcloudConnexionListener = createSoundcloudConnectionListener();
        onClickListener = createOnClickListener();

        // The connection comes from the shared source library, so this subscription has to be
        // undone in onDestroy.
        soundcloudConnection.addListener(soundcloudConnexionListener);

        initUi();
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so a later connection event cannot call finish or show a
        // dialog or toast on a destroyed activity.
        soundcloudConnection.removeListener(soundcloudConnexionListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving through home sets the same result code as a successful connection, so a
            // caller cannot tell the two apart by result code.
            setResult(REQUEST_CODE_CONNECTION);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
