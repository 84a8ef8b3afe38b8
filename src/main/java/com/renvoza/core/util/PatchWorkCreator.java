/*
 * Builds a 2x2 cover collage for a named track list and reports the JPEG path to a listener.
 * createPatchWork, called on the UI thread, answers from an in-memory cache when the name was
 * built before. Otherwise it collects cover URLs and, if there are at least four, starts a
 * background PatchWorkTask. The task downloads covers with Glide, draws four into a 200x200 bitmap
 * and writes a temp file. It then posts the outcome to the main looper, where the cache is updated
 * and the listener called.
 */
package com.renvoza.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.UiThread;

import com.bumptech.glide.Glide;
import com.belberio.android.sdk.multisource.datamodels.Track;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class PatchWorkCreator {

    /*
     * Interface definition
     * */

    public interface PatchWorkCreatorListener {
        void onPatchWorkReady(String coverPath);

        void onPatchWorkFailed();
    }

    /*
     * Cache of cover paths, keyed by patchwork name.
     * */

    private static final HashMap<String, String> coverPaths = new HashMap<>();


    /*
     * Main method
     * */

    @UiThread
    public static void createPatchWork(
            Context context,
            List<Track> tracks,
            PatchWorkCreatorListener patchWorkCreatorListener,
            String patchWorkName
    ) {
        // The cache is read before the listener is validated, but a null listener still throws in
        // both branches. A cached name is reported synchronously, even if the tracks now differ.
        String currentPath = coverPaths.get(patchWorkName);
        if (patchWorkCreatorListener == null) {
            throw new IllegalArgumentException("PatchWorkCreatorListener should not be null");
        }
        if (currentPath != null) {
            patchWorkCreatorListener.onPatchWorkReady(currentPath);
        } else {
            List<String> tracksUrl = new ArrayList<>();
            for (Track track : tracks) {
                String trackCover = track.getCover(100, 100);
                if (trackCover != null) {
                    tracksUrl.add(trackCover);
                }
            }

            // Four covers fill the grid, so three or fewer URLs fail at once. Tracks whose
            // getCover returns null are skipped.
            if (tracksUrl.size() > 3) {
                // The Handler is bound to the main looper here, so the result callback runs on the
                // UI thread.
                Thread thread = new Thread(new PatchWorkTask(
                        context,
                        tracksUrl,
                        patchWorkCreatorListener,
                        patchWorkName,
                        new Handler(Looper.getMainLooper())
                ));
                thread.start();
            } else {
                patchWorkCreatorListener.onPatchWorkFailed();
            }
        }
    }

    /*
     * Runner class
     * */

    private static class PatchWorkTask implements Runnable {

        private Context appContext;
        private List<String> coverUrls;
        private WeakReference<PatchWorkCreatorListener> listenerRef;
        private String resultPath = null;
        private String patchName;
        private Handler handler;

        public PatchWorkTask(
                Context context,
                List<String> coverUrls,
                PatchWorkCreatorListener listener,
                String patchName,
                Handler handler
        ) {
            // Keeps the application Context and only a weak reference to the listener, so a
            // pending task does not hold them. A collected listener simply gets no callback.
            this.appContext = context.getApplicationContext();
            this.coverUrls = coverUrls;
            this.patchName = patchName;
            this.listenerRef = new WeakReference<>(listener);
            this.handler = handler;
        }

        @Override
        public void run() {
            List<Bitmap> bitmapList = new ArrayList<>();
            try {
                for (String url : coverUrls) {
                    // Loads covers one at a time, blocking on Glide's future, until four succeed.
                    // An ExecutionException skips that URL, so a later URL can take its place.
                    if (bitmapList.size() < 4) {
                        try {
                            Bitmap bitmap = Glide.with(appContext).asBitmap().load(url)
                                    .submit(100, 100).get();
                            if (bitmap != null) {
                                bitmapList.add(bitmap);
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }

                // With fewer than four loaded bitmaps resultPath stays null, and the posted
                // callback reports that as failure.
                if (bitmapList.size() >= 4) {
                    // The file goes in the default temporary directory, and the timestamp keeps
                    // repeated builds of one name apart.
                    File file = File.createTempFile(
                            patchName + System.currentTimeMillis(),
                            "jpg"
                    );
                    Bitmap outputBmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(outputBmp);
                    Rect src = new Rect();
                    Rect dest = new Rect();
                    // Draw the covers as a 2x2 grid of 100x100 tiles.
                    for (int i = 0; i < bitmapList.size(); i++) {
                        Bitmap bitmap = bitmapList.get(i);
                        src.left = 0;
                        src.top = 0;
                        src.right = bitmap.getWidth();
                        src.bottom = bitmap.getHeight();
                        // Tile i goes to column i % 2 and row i / 2: 0 at (0,0)-(100,100), 1 at
                        // (100,0)-(200,100), 2 at (0,100)-(100,200), 3 at (100,100)-(200,200).
                        // Each source is scaled to fill its tile.
                        dest.left = i % 2 == 0 ? 0 : 100;
                        dest.top = i < 2 ? 0 : 100;
                        dest.right = i % 2 == 0 ? 100 : 200;
                        dest.bottom = i < 2 ? 100 : 200;
                        canvas.drawBitmap(bitmap, src, dest, null);
                    }
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        outputBmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    }
                    resultPath = file.getAbsolutePath();
                }

            } catch (InterruptedException | IOException e) {
                // An interruption or a write error is only logged. resultPath stays null, so the
                // failure callback still runs.
                e.printStackTrace();
            }

            // Posting to the main looper keeps this cache write on the same thread that
            // createPatchWork reads the cache on.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (resultPath != null) {
                        coverPaths.put(patchName, resultPath);
                        if (listenerRef.get() != null) {
                            listenerRef.get().onPatchWorkReady(resultPath);
                        }
                    } else {
                        if (listenerRef.get() != null) {
                            listenerRef.get().onPatchWorkFailed();
                        }
                    }
                }

            });

        }
    }

    /**
     * Returns the live cache map itself, so changes made through it affect later createPatchWork
     * lookups.
     */
    public static HashMap<String, String> getCoverPaths() {
        return coverPaths;
    }

}
