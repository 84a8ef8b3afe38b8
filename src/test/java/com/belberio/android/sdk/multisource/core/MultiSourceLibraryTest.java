package com.belberio.android.sdk.multisource.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.belberio.android.sdk.multisource.playlistmultisource.DjitPlaylistMultisource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.source.MusicSource;
import app.source.offline.Identifiable;

@RunWith(RobolectricTestRunner.class)
public class MultiSourceLibraryTest {

    /**
     * A source registered under a taken id replaces the old one, and each listener hears of it once,
     * however often it was added, until it is removed. A result is found under its source's id only.
     */
    @Test
    public void registryAndResultsAreKeptBySourceId() {
        MultiSourceLibrary library = MultiSourceLibrary.getInstance();
        List<String> heard = new ArrayList<>();
        SourceListener listener = (source, sourceId) -> heard.add(sourceId + " " + source.getClass().getSimpleName());
        library.addListener(listener);
        library.addListener(listener);

        library.addSource(new DjitPlaylistMultisource(10));
        library.removeListener(listener);
        MusicSource playlists = new DjitPlaylistMultisource(10);
        library.addSource(playlists);

        assertEquals("[10 DjitPlaylistMultisource]", heard.toString());
        assertSame(playlists, library.getSource(10));
        assertNull(library.getSource(4));

        Identifiable first = () -> 1;
        Identifiable second = () -> 1;
        library.putResult(first, 1);
        library.putResult(second, 1);
        assertSame(second, library.findResult(1));
        assertNull(library.findResult(0));
    }
}
