/*
 * Singleton that turns a recorded WAV mix into an MP3 with the SDK encoder and passes a mix to a
 * RenriDex source for upload. Both calls hand the caller's MixExportTask to the SDK or source
 * call. It also keeps a name-keyed map of export tasks that callers register, read and remove.
 */
package com.renvoza.core.automix;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;
import com.belberio.android.sdk.soundsystem.library.lame.EncodingParams;
import com.belberio.android.sdk.soundsystem.library.lame.SSEncodingUtils;
import com.belberio.android.sdk.soundsystem.library.utils.SSDeviceFeature;
import com.renvoza.core.session.MixExportTask;
import com.renvoza.core.util.CoreUtils;

import app.renridex.source.RenriDexSource;
import app.source.offline.Identifiable;

import java.io.File;
import java.util.HashMap;

public class MixExporter {
    private static MixExporter instance;
    /**
     * Keyed by name; adding under a name already present replaces the earlier task, as HashMap.put
     * does.
     */
    private HashMap<String, MixExportTask> listeners;

    private MixExporter() {
        listeners = new HashMap<String, MixExportTask>();
    }

    public static MixExporter getInstance() {
        if (instance == null) {
            instance = new MixExporter();
        }
        return instance;
    }

    public void addListener(MixExportTask listener, String name) {
        listeners.put(name, listener);
    }

    public void exportMix(RenriDex mix, MixExportTask mixExportTask) {
        File in = new File(mix.getDataUri());

        // Give the mix an id if it has none
        if (mix._id == null) {
            // System.nanoTime gives a value that changes between calls; it is not a wall-clock
            // time.
            mix._id = System.nanoTime();
        }


        // Every literal ".wav" in the name is replaced, not just a suffix: "set.wav" gives "set"
        // and "set.mp3", while a name without ".wav" stays unchanged in both.
        String name = in.getName().replace(".wav", "");
        String mp3Name = in.getName().replace(".wav", ".mp3");

        // Only the parent directory of this file is used below; the encoder gets that directory
        // plus mp3Name.
        File out = CoreUtils.createRecordingFile(name, "mp3");

        // The encoding parameters take their frame rate from the device feature singleton.
        EncodingParams encodingParams = new EncodingParams(SSDeviceFeature.getInstance().getFrameRate());
        SSEncodingUtils.exportToMp3(in.getAbsolutePath(), out.getParent(), mp3Name, encodingParams, mix.getDataId(), mixExportTask);
    }

    public HashMap<String, MixExportTask> getListeners() {
        return listeners;
    }

    public void removeListener(String name) {
        listeners.remove(name);
    }

    /**
     * Only data source id 1 is accepted; any other id, or a null lookup result, throws
     * IllegalArgumentException before the cast to RenriDexSource.
     */
    public void share(RenriDex mix, String mp3DataId, MixExportTask mixExportTask, int dataSourceId) {
        Identifiable source = MultiSourceLibrary.getInstance().findResult(dataSourceId);

        if (source == null || dataSourceId != 1) {
            throw new IllegalArgumentException("Share source is null");
        }

        RenriDexSource renriDexSource = (RenriDexSource) source;
        renriDexSource.uploadMix(mix, mp3DataId, mixExportTask);
    }
}
