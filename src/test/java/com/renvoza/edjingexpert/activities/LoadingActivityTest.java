/*
 * Launches the loading activity as the launcher would. It checks the splash logo, the storage
 * permission request, and what the screen shows once that request is refused.
 */
package com.renvoza.edjingexpert.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void splashAsksForStorageAndShowsWhyWhenRefused() {
        // The intent carries only ACTION_MAIN.
        LoadingActivity loading = Phone.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));

        assertEquals(View.VISIBLE, loading.findViewById(R.id.splash_logo_renvoza).getVisibility());
        // assertArrayEquals compares in order, so read storage must be requested before write
        // storage.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(loading).getLastRequestedPermission().requestedPermissions);

        // Refuses every requested permission; the screen then has to show the missing-permission
        // message and the access button.
        Phone.answerPermissions(loading, false);

        assertTrue(Phone.texts(loading).contains(loading.getString(R.string.missing_permission_message)));
        View access = loading.findViewById(R.id.permission_access_btn);
        assertEquals(View.VISIBLE, access.getVisibility());
    }
}
