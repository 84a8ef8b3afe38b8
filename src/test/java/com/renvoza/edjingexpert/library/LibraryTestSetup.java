package com.renvoza.edjingexpert.library;

import android.Manifest;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.soundsystem.SoundSystem;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableController;
import com.belberio.android.sdk.soundsystem.library.utils.initializer.SoundSystemInitializer;
import com.renvoza.start.HostMediaStore;
import com.renvoza.start.Phone;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

import app.local.source.LocalMediaSource;

class LibraryTestSetup {
    static LocalMediaSource start() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO);
        HostMediaStore.install(new File("src/test/resources/music").getAbsoluteFile());
        if (!SoundSystem.isSoundSystemStarted()) {
            SoundSystem.getInstance().init(SoundSystemInitializer.getDefaultSoundSystemInitializer(), false);
        }
        SSDeck.getInstance().subscribeController(new SSDeckController(app, 0));
        SSDeck.getInstance().subscribeController(new SSDeckController(app, 1));
        SSTurntable.getInstance().suscribeController(new SSTurntableController(app));
        LocalMediaSource local = (LocalMediaSource) MultiSourceLibrary.getInstance().getSource(0);
        local.sync(null);
        Phone.waitFor(() -> local.getSyncState() == 1);
        return local;
    }
}
