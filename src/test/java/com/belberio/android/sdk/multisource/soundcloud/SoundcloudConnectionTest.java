/*
 * Feeds the SoundCloud connection of source 3 the results the sign-in screen can send back, and
 * records what its listener is told. A result under another request code is declined, while
 * sign-in results are claimed whatever their outcome. Reports can arrive after
 * handleActivityResult returns, so the test polls for all three before it checks their order and
 * that the user is still signed out.
 */
package com.belberio.android.sdk.multisource.soundcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.soundcloud.oauth.ConnectionActivity;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundcloudConnectionTest {

    /**
     * The sign-in screen's result: a cancel is told as such, a failure as an error, and so is a
     * token the server refuses (no account behind it); none of them signs the user in. Another
     * screen's result is not the connection's.
     */
    @Test
    public void aSignInThatDoesNotReachAnAccountLeavesTheUserSignedOut() {
        // Source 3 is cast to SoundcloudSource to reach its connection, and the listener below
        // records each outcome as a word.
        SoundcloudConnection connection = ((SoundcloudSource) MultiSourceLibrary.getInstance().getSource(3))
                .getConnection();
        List<String> told = new ArrayList<>();
        connection.addListener(new SoundcloudConnection.ConnectionListener() {
            @Override
            public void onConnectionSucceeded() {
                told.add("succeeded");
            }

            @Override
            public void onConnectionCancelled() {
                told.add("cancelled");
            }

            @Override
            public void onConnectionError() {
                told.add("error");
            }

            @Override
            public void onLimitedAccount() {
                told.add("limited");
            }
        });

        // The checkout code is not the sign-in one, so the call returns false and adds no report.
        assertFalse(connection.handleActivityResult(ConnectionActivity.REQUEST_CODE_CHECKOUT, Activity.RESULT_OK, null));
        // A cancelled sign-in is still claimed with true, and it is reported as cancelled.
        assertTrue(connection.handleActivityResult(ConnectionActivity.REQUEST_CODE_SIGN_IN, Activity.RESULT_CANCELED, null));
        // The failure result code is reported as an error.
        connection.handleActivityResult(ConnectionActivity.REQUEST_CODE_SIGN_IN, ConnectionActivity.RESULT_CODE_FAILURE, null);
        Intent forged = new Intent().putExtra(ConnectionActivity.KEY_ACCESS_TOKEN, "forged");
        // A success code whose token the server refuses also ends as an error, not as a success.
        connection.handleActivityResult(ConnectionActivity.REQUEST_CODE_SIGN_IN, ConnectionActivity.RESULT_CODE_SUCCESS, forged);
        // Exactly three reports are expected, one for each sign-in result.
        assertTrue(Phone.waitFor(() -> told.size() == 3));

        assertEquals("[cancelled, error, error]", told.toString());
        // None of the three results leaves the connection signed in.
        assertFalse(connection.isConnected());
    }
}
