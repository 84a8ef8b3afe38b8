/*
 * Records a mix from the decks, opens its menu in the library's Mixes tab, and checks three
 * entries: sharing the file to a picked app, sharing a link whose target serves the same bytes,
 * and deleting the mix. fromMixMenu sets the mix and library fields that the tests and stored
 * read, so it must run first in each test; stored looks the mix up again in its source to see what
 * was kept.
 */
package com.renvoza.core.activities.library.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import app.renridex.source.RenriDexSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class MixActivityTest {

    /**
     * Set by fromMixMenu; JUnit makes a fresh instance per test, so these hold one test's mix and
     * library.
     */
    private RenriDex mix;
    private Activity library;

    @Test
    public void sharedFileGoesToTheAppPickedInTheListAndTheMixKeepsItsTitle() throws Exception {
        Activity share = fromMixMenu("Share file");
        ListView apps = share.findViewById(R.id.t2);
        // A positive height shows the list of apps was actually laid out, not just created.
        assertTrue(apps.getHeight() > 0);
        DeviceMusic.tap(share, "Mail");
        assertTrue(Phone.waitFor(share::isFinishing));
        Phone.idle();
        assertNull(share.getFragmentManager().findFragmentByTag(""));

        Intent sent = shadowOf(share).getNextStartedActivity();
        // The started intent targets the Mail activity registered in fromMixMenu.
        assertEquals("com.example.mail", sent.getComponent().getPackageName());
        Uri file = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("/external/Music/RenvozaRecords/mix_2026-12-17_10-00-00.mp3", file.getPath());
        // Sharing must not change the stored title or tags of the mix.
        RenriDex saved = stored();
        assertEquals("Night set", saved.getTrackName());
        assertEquals("house", saved.getTags());
    }

    @Test
    public void sharedLinkIsTheUploadedMixsOnTheServer() throws Exception {
        Activity share = fromMixMenu("Share link");
        DeviceMusic.tap(share, "Mail");
        assertTrue(Phone.waitFor(share::isFinishing));

        String text = shadowOf(share).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The link is taken as the text's last space-separated word, so the text must end with it.
        String link = text.substring(text.lastIndexOf(' ') + 1);
        assertEquals(link, stored().getServerShareUrl());
        try (InputStream uploaded = new URL(link).openStream()) {
            // The bytes served at the link must equal the local file the stored mix points to.
            assertArrayEquals(Files.readAllBytes(new File(Uri.parse(stored().getDataUri()).getPath()).toPath()),
                    uploaded.readAllBytes());
        }
    }

    @Test
    public void confirmedDeletionRemovesTheMixFromTheTabAndTheStorage() throws Exception {
        Activity edit = fromMixMenu("Edit");
        Phone.click(edit.findViewById(R.id.v1));
        DeviceMusic.tap(edit, "OK");
        assertTrue(edit.isFinishing());

        // The edit screen's result is handed to the library before the Mixes tab is checked, whose
        // list must no longer show the mix.
        Phone.result(library, edit);
        Phone.frames(library, 500);
        assertNull(DeviceMusic.find(library, "Night set"));
        // Deletion must remove both the file on disk and the source's entry.
        assertFalse(new File(mix.getDataUri()).exists());
        assertNull(stored());
    }

    /**
     * From the decks, with a recorded mix and an app on the phone that takes shared texts and audio:
     * the library's Mixes tab, the mix's menu, {@code entry}; returns the screen that opens.
     */
    private Activity fromMixMenu(String entry) throws Exception {
        // Registers an activity labeled Mail that accepts ACTION_SEND for plain text and any audio
        // type, so the chooser lists it for both the link share and the file share.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail)
                .nonLocalizedLabel = "Mail";
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        filter.addDataType("audio/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, filter);

        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        mix = DeviceMusic.recordMix(decks, "Night set");
        library = DeviceMusic.myMusic(decks);
        DeviceMusic.tap(library, "Mixes");
        Phone.frames(library, 500);
        // Opens the mix's row menu through a view found in its row, then picks the entry by its
        // text.
        Phone.click(DeviceMusic.inRow(library, "Night set", R.id.x5));
        DeviceMusic.tap(library, entry);
        Activity screen = Phone.follow(library);
        Phone.frames(screen, 500);
        return screen;
    }

    /** The mix as the mixes source holds it, or null. */
    private RenriDex stored() {
        // Source 1 is cast to the mixes' source type and asked for the recorded mix's data id; an
        // empty result list yields null, which the deletion test expects.
        List<Track> found = ((RenriDexSource) MultiSourceLibrary.getInstance().getSource(1))
                .getTrackForId(mix.getDataId()).getResultList();
        return found.isEmpty() ? null : (RenriDex) found.get(0);
    }
}
