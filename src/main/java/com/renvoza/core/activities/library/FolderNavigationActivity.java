/*
 * Browses device storage as a folder tree and lets the user play or queue the audio files it
 * finds. loadDirectory is the single way to change folder: it checks the target, stores its path
 * in shared preferences, rebuilds the breadcrumb list shown in the title popup, and refills the
 * file adapter with subfolders and audio files. Unless exactly one storage path exists, a fake
 * root lists the storage paths as its children, so back navigation and the breadcrumb can climb
 * above them. List scroll positions are pushed on a stack when entering a subfolder and popped
 * when returning. Clicked files are matched against the local library's tracks, or else turned
 * into a track built from the file's own metadata.
 */
package com.renvoza.core.activities.library;

import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.local.data.LocalTrack;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.adapters.FileBrowserAdapter;
import com.renvoza.core.adapters.PathAdapter;
import com.renvoza.core.automix.PlaylistAddingManager;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.list.AdapterBinder;
import com.renvoza.core.media.AudioFormat;
import com.renvoza.core.models.FakeLocalTrack;
import com.renvoza.core.ui.dialog.CreatePlaylistDialog;
import com.renvoza.core.ui.dialog.EditTextDialogFragment;
import com.renvoza.core.util.Preconditions;
import com.renvoza.core.util.StoragePaths;
import com.renvoza.core.session.TrackActions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import app.local.source.LocalMediaSource;

public class FolderNavigationActivity extends AbstractLibraryActivity
        implements FileBrowserAdapter.OnDirectoryClickListener,
        FileBrowserAdapter.OnAudioFileClickListener,
        FileBrowserAdapter.OnAudioFileOverflowClickListener,
        PopupMenu.OnMenuItemClickListener, EditTextDialogFragment.Callback {

    /**
     * Preference key under which loadDirectory stores the path of the folder shown, read back in
     * onCreateDelegate to reopen it.
     */
    private static final String KEY_LAST_DIRECTORY_LOADED_PATH = "FolderNavigationActivity.Keys.KEY_LAST_DIRECTORY_LOADED_PATH";
    /**
     * Fake root folder to be able to handle multiple storage paths.
     */
    private File mFakeRoot;
    /**
     * Storage paths
     */
    private List<File> mExternalDirs;
    /**
     * The current directory.
     */
    private File mCurrentDirectory;
    /**
     * The current directory parent.
     */
    private File mParent;
    /**
     * Shared Preferences to save last directory path.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * File browser adapter.
     */
    private FileBrowserAdapter mFolderAdapter;
    /**
     * Adapter used to display path hierarchy.
     */
    private PathAdapter mHierarchyAdapter;
    /**
     * Current title.
     */
    private TextView mTitle;
    /**
     * List View.
     */
    private ListView mListView;
    /**
     * The list view wrapper.
     */
    private AdapterBinder mListViewWrapper;
    /**
     * Stack for storing list view states.
     */
    private Stack<ListViewState> mListViewStates;
    /**
     * List of tracks in device.
     */
    private List<Track> mLocalTracks;
    /**
     * Media metadata retriever.
     */
    private MediaMetadataRetriever mMediaMetadataRetriever;
    /**
     * Current track chosen by overflow click.
     */
    private Track mOverflowTrack;

    /**
     * Views, adapters and listeners are all set up before the final loadDirectory call, because
     * that call writes to mTitle, the hierarchy adapter and the folder adapter.
     */
    @Override
    public void onCreateDelegate() {
        setContentView(R.layout.h);

        Toolbar toolbar = (Toolbar) findViewById(R.id.w);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("");

        mListViewStates = new Stack<>();
        mHierarchyAdapter = new PathAdapter(this);

        mTitle = (TextView) findViewById(R.id.v);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Source 0 is cast to LocalMediaSource, and its full track list is read once here and kept
        // in mLocalTracks, which getTrack searches by URL.
        LocalMediaSource source = (LocalMediaSource) MultiSourceLibrary.getInstance().getSource(0);
        mLocalTracks = source.getAllTracks(0).getResultList();
        // One retriever is shared by every createFakeLocalTrack call and is released in
        // onDestroyDelegate.
        mMediaMetadataRetriever = new MediaMetadataRetriever();

        final ListPopupWindow popupWindow = new ListPopupWindow(this);
        popupWindow.setAdapter(mHierarchyAdapter);
        popupWindow.setAnchorView(mTitle);
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // loadDirectory must run before restoreListViewState, which compares saved states
                // against the new mCurrentDirectory; picking a folder two levels up pops and
                // discards the deeper saved state on the way.
                File folder = mHierarchyAdapter.getItem(position);
                loadDirectory(folder);
                restoreListViewState();
                popupWindow.dismiss();
            }
        });
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.show();
            }
        });
        mListView = (ListView) findViewById(R.id.u);
        View emptyView = findViewById(R.id.t);
        mFolderAdapter = new FileBrowserAdapter(this);
        mFolderAdapter.setDirectoryClickListener(this);
        mFolderAdapter.setAudioFileClickListener(this);
        mFolderAdapter.setOverflowClickListener(this);
        mListViewWrapper = CoreState.getAdapterBinderFactory().wrapListView(this, mListView, mFolderAdapter);
        mListView.setEmptyView(emptyView);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollFab(firstVisibleItem);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Covers are switched off while the list is touched or flinging and switched back
                // on with a refresh only when it comes to rest; the check at idle avoids a
                // redundant refresh when covers are already on.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (!mFolderAdapter.isShowingCovers()) {
                            mFolderAdapter.setShowCovers(true);
                            mFolderAdapter.notifyDataSetChanged();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        mFolderAdapter.setShowCovers(false);
                        break;
                }
            }

        });

        //Fake root folder to be able to handle multiple storage paths
        mFakeRoot = new File("root");

        mExternalDirs = new ArrayList<>();

        // Only storage paths that exist and are directories are kept, so an absent mount never
        // shows up under the fake root.
        String[] storagePathNames = StoragePaths.getStoragePaths();
        for (String storagePathName : storagePathNames) {
            File storagePathDir = new File(storagePathName);
            if (storagePathDir.exists() && storagePathDir.isDirectory()) {
                mExternalDirs.add(storagePathDir);
            }
        }

        File lastDirectoryLoaded = null;
        String lastDirectoryLoadedPath = mSharedPreferences
                .getString(KEY_LAST_DIRECTORY_LOADED_PATH, null);
        if (lastDirectoryLoadedPath != null) {
            lastDirectoryLoaded = new File(lastDirectoryLoadedPath);
        }

        // If the last loaded directory is not valid, fall back to the storage path or the fake root.
        if (lastDirectoryLoaded == null || !lastDirectoryLoaded.exists()) {
            // With exactly one valid storage path it opens directly; with zero or several the fake
            // root opens instead, and its children are mExternalDirs, so with zero paths the list
            // is empty and the empty view shows.
            if (mExternalDirs.size() == 1) {
                //Loading it directly to the only one storage path.
                lastDirectoryLoaded = mExternalDirs.get(0);
            } else {
                lastDirectoryLoaded = mFakeRoot;
            }
        }
        // mCurrentDirectory is still null here, so the unchanged-folder check in loadDirectory
        // never skips this first load.
        loadDirectory(lastDirectoryLoaded);
    }

    @Override
    protected void onDestroyDelegate() {
        // Stops what wrapListView set up; onResume starts it again.
        mListViewWrapper.stop();
        // Any exception from release is only logged, so the rest of destruction carries on.
        try {
            mMediaMetadataRetriever.release();
        } catch (Exception e) {
            Log.e("FolderNavigation", "Error releasing metadata retriever", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mListViewWrapper.start();
    }

    /**
     * Set the current directory.
     *
     * @param directory File object of the target directory.
     */
    private void loadDirectory(File directory) {
        // Throws IllegalStateException for a null, missing or non-directory target other than the
        // fake root. Callers must pass an existing directory.
        if (directory == null || !directory.exists() && !directory.equals(mFakeRoot)) {
            // The fake root is let through both checks by identity with mFakeRoot, whether or not
            // a folder of that relative name exists on disk.
            if (directory != null) {
                throw new IllegalStateException("Directory does not exist : " + directory.getName());
            } else {
                throw new IllegalStateException("Directory does not exist.");
            }
        } else if (!directory.isDirectory() && !directory.equals(mFakeRoot)) {
            throw new IllegalStateException("Not a directory. " + directory.getPath());
        }

        // Loading the folder already shown returns early, skipping the preference write, hierarchy
        // rebuild and adapter refresh.
        if (mCurrentDirectory != null && mCurrentDirectory.equals(directory)) {
            return;
        }
        mCurrentDirectory = directory;
        mTitle.setText(directory.getName());

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_LAST_DIRECTORY_LOADED_PATH, mCurrentDirectory.getPath());
        editor.apply();

        // buildHierarchy also sets mParent, which onBackPressed reads to decide whether back
        // climbs a folder or leaves the activity.
        buildHierarchy(directory);
        populateFolderAdapter(directory);
        supportInvalidateOptionsMenu();
    }

    /**
     * Load a list of directories and a list of files.
     *
     * @param directory The directory to load.
     */
    private void populateFolderAdapter(File directory) {
        // Subfolders and audio files go into separate lists; files that are neither are dropped.
        List<File> directories = new ArrayList<>();
        List<File> files = new ArrayList<>();

        if (directory.equals(mFakeRoot)) {
            // The fake root has no real children, so it shows the storage paths as folders and no
            // files.
            directories.addAll(mExternalDirs);
        } else {
            File[] dirList = directory.listFiles();
            // listFiles returns null when the folder cannot be read or an I/O error occurs,
            // leaving both lists empty so the empty view appears.
            if (dirList != null) {
                for (File f : dirList) {
                    if (f.isDirectory()) {
                        directories.add(f);
                    } else if (AudioFormat.isAudioFile(f)) {
                        files.add(f);
                    }
                }
            }
        }

        mFolderAdapter.setDirectories(directories);
        mFolderAdapter.setAudioFiles(files);
        mFolderAdapter.notifyDataSetChanged();
    }

    /**
     * Build the hierarchy of the current directory.
     */
    private void buildHierarchy(File directory) {
        // Walks upward via getParentDirectory to the top, then adds to the adapter in reverse so
        // the top comes first. With storage paths /a and /b, loading /a/Music collects [/a/Music,
        // /a, root]; mParent becomes /a and the breadcrumb reads root, /a, /a/Music.
        List<File> folders = new ArrayList<>();
        folders.add(directory);

        directory = getParentDirectory(directory);
        while (directory != null) {
            folders.add(directory);
            directory = getParentDirectory(directory);
        }

        // A single entry means the folder is itself the top (the fake root or the only storage
        // path), so there is no parent and back leaves the activity.
        if (folders.size() <= 1) {
            mParent = null;
        } else {
            mParent = folders.get(1);
        }
        mHierarchyAdapter.clear();
        int count = folders.size();
        for (int i = count - 1; i >= 0; i--) {
            mHierarchyAdapter.add(folders.get(i));
        }
    }

    /**
     * Get parent directory of a specified directory.
     * Can handle multiple storage paths.
     *
     * @param directory The directory.
     * @return The parent directory of the given directory.
     */
    private File getParentDirectory(File directory) {
        if (directory == null) {
            return null;
        }

        if (directory.equals(mFakeRoot)) {
            return null;
        }

        // Storage paths are the top of their own tree: with one path nothing lies above it,
        // otherwise the fake root does, never the real filesystem parent. contains relies on
        // File.equals, which compares path strings, so the same folder spelled differently is not
        // recognised.
        if (mExternalDirs.contains(directory)) {
            return (mExternalDirs.size() == 1) ? null : mFakeRoot;
        }

        File parent = directory.getParentFile();

        // Reaching the filesystem root, where getParentFile returns null, ends the walk for
        // folders outside any storage path.
        if (parent == null || !parent.isDirectory()) {
            return null;
        }
        return parent;
    }

    @Override
    public void onDirectoryClick(File directory) {
        // The current folder's scroll state is saved under its path before moving down, so back or
        // the breadcrumb can restore it.
        if (mCurrentDirectory != null) {
            ListViewState state =
                    new ListViewState(mCurrentDirectory.getPath(), mListView.onSaveInstanceState());
            mListViewStates.push(state);
        }

        loadDirectory(directory);
    }

    /**
     * Restore a ListView state.
     */
    private void restoreListViewState() {
        String currentDirectoryPath = mCurrentDirectory.getPath();
        // States are popped until one matches the current path; those above it belong to deeper
        // folders and are discarded. If none matches, the stack ends empty and nothing is
        // restored.
        while (!mListViewStates.isEmpty()) {
            final ListViewState state = mListViewStates.pop();
            if (currentDirectoryPath.equals(state.getPath())) {
                // The restore is posted so it runs after the current pass on the UI thread, once
                // the new folder's contents are in place.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onRestoreInstanceState(state.getListState());
                    }
                });
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mParent != null) {
            loadDirectory(mParent);
            restoreListViewState();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Get the corresponding Track object corresponding to the given File.
     * This method will return a Track object only if the track is readable.
     *
     * @param audioFile The File object for which we are searching for a Track.
     */
    private Track getTrack(File audioFile) {
        // Returns null for an unreadable file, and also when canRead throws SecurityException,
        // which is reported to the crash reporter.
        Preconditions.checkNotNull(audioFile);
        try {
            if (!audioFile.canRead()) {
                return null;
            }
            // Matching needs the library URL in exactly this URI form, e.g. file:/storage/x/a.mp3;
            // each list entry is cast to LocalTrack, and the search is linear over every local
            // track.
            String path = audioFile.toURI().toString();
            int size = mLocalTracks.size();
            LocalTrack localTrack;
            for (int i = 0; i < size; i++) {
                localTrack = (LocalTrack) mLocalTracks.get(i);
                if (path.equals(localTrack.getMusicUrl())) {
                    return localTrack;
                }
            }
            return createFakeLocalTrack(audioFile);
        } catch (SecurityException e) {
            BaseApplication.getCoreComponent().getCrashReporter().recordException(
                    new IllegalArgumentException(
                            "An error occurred when trying to read audio File path:  " + audioFile
                                    .getAbsolutePath()));
            return null;
        }
    }

    @Nullable
    private FakeLocalTrack createFakeLocalTrack(File audioFile) {
        String path = audioFile.toURI().toString();
        try {
            mMediaMetadataRetriever.setDataSource(audioFile.getAbsolutePath());
            String title = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String artist = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String album = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String duration = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return new FakeLocalTrack(path, title == null ? audioFile.getName() : title, artist, album, duration);
        } catch (Exception e) {
            //Silent wrong metadata file
            Log.e("FolderNavigation", "Error during parse metadata of file : " + path, e);
            return new FakeLocalTrack(path, audioFile.getName(), null, null, null);
        }
    }

    @Override
    public void onAudioFileClick(File audioFile) {
        // A null track, meaning the file could not be read, produces a toast instead of playback.
        Track track = getTrack(audioFile);
        if (track != null) {
            TrackActions.loadTrack((AbstractLibraryActivity) mListView.getContext(), track);
        } else {
            Toast.makeText(this, com.renvoza.core.R.string.t0, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAudioFileOverflowClick(File audioFile, View anchorView) {
        // The track is kept in a field so onMenuItemClick knows which file the popup belongs to;
        // an unreadable file opens no menu.
        mOverflowTrack = getTrack(audioFile);
        if (mOverflowTrack == null) {
            return;
        }
        PopupMenu popupMenu = new PopupMenu(this, anchorView);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(com.renvoza.core.R.menu.y, popupMenu.getMenu());
        MenuItem addToPlaylistItem = popupMenu.getMenu().findItem(R.id.Z3);
        if (addToPlaylistItem != null) {
            addToPlaylistItem.setVisible(false);
        }
        // For local and metadata-built tracks exactly one queue item is made visible: the remove
        // item when the queue already holds the track, the add item otherwise, matching the
        // actions in onMenuItemClick.
        if (mOverflowTrack instanceof LocalTrack || mOverflowTrack instanceof FakeLocalTrack) {
            // Add menu
            MenuItem addItem;
            if (QueueManager.getInstance().containsTrack(mOverflowTrack)) {
                addItem = popupMenu.getMenu().findItem(R.id.d4);
            } else {
                addItem = popupMenu.getMenu().findItem(R.id.Y3);
            }
            if (addItem != null) {
                addItem.setVisible(true);
            }
        }
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public void onEditTextDialogFragmentPositiveButtonClick(int callbackCode, String query, Bundle bundle) {
        // Only callback code 10 is handled; it creates a playlist named by the entered text. Any
        // other code is ignored.
        if (callbackCode == 10 /* Create Playlist */) {
            MultiSourceLibrary.getInstance().getResult().createPlaylist(query);
            CreatePlaylistDialog.createPlaylist(this);
        }
    }

    @Override
    public void onEditTextDialogFragmentNegativeButtonClick(int callbackCode, Bundle bundle) {
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each action applies to mOverflowTrack from the last overflow click; ids not listed
        // return false so the click is not consumed.
        int itemId = item.getItemId();
        if (itemId == R.id.Y3) {
            QueueManager.getInstance().addTrack(mOverflowTrack);
            return true;
        } else if (itemId == R.id.d4) {
            QueueManager.getInstance().removeTrack(mOverflowTrack);
            return true;
        } else if (itemId == R.id.Z3) {
            // Only a LocalTrack can be added to a playlist here; any other track type raises
            // IllegalArgumentException.
            if (mOverflowTrack instanceof LocalTrack) {
                PlaylistAddingManager.getInstance().addTrack(this, mOverflowTrack);
            } else {
                throw new IllegalArgumentException("Only local track can be added to playlist. Found: " + mOverflowTrack);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it climbs one folder just like the
        // back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Store the current ListView state.
     */
    private static class ListViewState {
        /**
         * Compared with mCurrentDirectory.getPath() in restoreListViewState to find the state for
         * the folder being returned to.
         */
        private final String path;
        private final Parcelable listState;

        public ListViewState(String path, Parcelable listState) {
            this.path = path;
            this.listState = listState;
        }

        public String getPath() {
            return path;
        }

        public Parcelable getListState() {
            return listState;
        }
    }
}
