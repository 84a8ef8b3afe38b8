package com.renvoza.core.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.renvoza.core.R;
import com.renvoza.core.config.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter to display files on a list.
 */
public class FileBrowserAdapter extends BaseAdapter {

  private static final String TAG = FileBrowserAdapter.class.getSimpleName();
  private final Context context;
  private final List<File> directories;
  private final List<File> audioFiles;
  private final Drawable defaultCover;
  private Comparator<File> fileComparator;
  private MediaMetadataRetriever metadataRetriever;

  private OnDirectoryClickListener directoryClickListener;
  private OnAudioFileClickListener audioFileClickListener;
  private OnAudioFileOverflowClickListener overflowClickListener;

  private boolean showCovers;

  /**
   * Create a FileBrowserAdapter.
   *
   * @param context used to access to resources and services.
   */
  public FileBrowserAdapter(Context context) {
    // Fails at construction time, before the drawable lookup below can use a null context.
    if (context == null) {
      throw new IllegalArgumentException("Context can not be null.");
    }

    this.context = context;
    directories = new ArrayList<>();
    audioFiles = new ArrayList<>();
    // A single retriever is shared by every row and re-pointed at each file during binding. This
    // runs on the thread that calls getView.
    metadataRetriever = new MediaMetadataRetriever();
    showCovers = true;

    // Sorting ignores case by lowercasing names in the default locale. For example, "b.mp3" sorts
    // after "A.mp3". Collections.sort is stable, so names that compare equal keep their input
    // order.
    fileComparator = new Comparator<File>() {
      @Override
      public int compare(File lhs, File rhs) {
        return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
      }
    };

    defaultCover = ContextCompat.getDrawable(context, R.drawable.w);
  }

  @Override
  public int getCount() {
    // Directories come first, then audio files, in one flat index space.
    return directories.size() + audioFiles.size();
  }

  @Override
  public Object getItem(int position) {
    if (position < directories.size()) {
      return directories.get(position);
    }

    // Example: with 3 directories, position 5 maps to audioFiles index 2.
    int index = position - directories.size();
    return audioFiles.get(index);
  }

  @Override
  public long getItemId(int position) {
    // The id is the position itself, so ids are not stable across list changes.
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    // Type 0 is a directory row and type 1 an audio row. getViewTypeCount must stay 2 so a
    // recycled view always carries the matching holder type.
    if (position < directories.size()) {
      return 0;
    } else {
      return 1;
    }
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (position < directories.size()) {
      return getDirectoryView(position, convertView, parent);
    } else {
      return getAudioFileView(position - directories.size(), convertView, parent);
    }
  }

  private View getAudioFileView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      convertView = inflater.inflate(R.layout.r0, parent, false);
      convertView.setTag(new AudioFileViewHolder(this, convertView));
    }

    File file = audioFiles.get(position);
    bindAudioFile((AudioFileViewHolder) convertView.getTag(), file);

    return convertView;
  }

  private View getDirectoryView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      convertView = inflater.inflate(R.layout.w0, parent, false);
      convertView.setTag(new DirectoryViewHolder(this, convertView));
    }

    File file = directories.get(position);
    bindDirectory((DirectoryViewHolder) convertView.getTag(), file);

    return convertView;
  }

  /**
   * return true if the adapter is configured to show cover images.
   *
   * @return true if the adapter is configured to show cover images. Otherwise, false.
   */
  public boolean isShowingCovers() {
    return showCovers;
  }

  /**
   * Updates adapter's audio files.
   *
   * @param audioFiles of the adapter.
   */
  public void setAudioFiles(List<File> audioFiles) {
    // Sorts the caller's list in place, so its order changes. An unmodifiable list makes sort
    // throw. Neither setter calls notifyDataSetChanged.
    Collections.sort(audioFiles, fileComparator);

    this.audioFiles.clear();
    this.audioFiles.addAll(audioFiles);
  }

  /**
   * Updates adapter's directories.
   *
   * @param directories of the adapter.
   */
  public void setDirectories(List<File> directories) {
    Collections.sort(directories, fileComparator);

    this.directories.clear();
    this.directories.addAll(directories);
  }

  /**
   * Configure the adapter to show or not the covers.
   *
   * @param showCovers true to show cover images. Otherwise, false.
   */
  public void setShowCovers(boolean showCovers) {
    this.showCovers = showCovers;
  }


  private void bindAudioFile(FileBrowserAdapter.AudioFileViewHolder viewHolder, File file) {
    viewHolder.nameView.setText(file.getName());
    viewHolder.audioFile = file;

    String filePath = file.getAbsolutePath();
    // The name view's tag caches the path last used for a cover load on this row. If the path is
    // the same, the cover load is skipped.
    String lastFilePath = (String) viewHolder.nameView.getTag();

    // This branch clears the tag so covers load again once they are turned back on.
    if (!showCovers) {
      viewHolder.nameView.setTag(null);
      viewHolder.coverView.setImageResource(R.drawable.w);
    } else if (!filePath.equals(lastFilePath)) {
      // The tag is set before loading, so a failed load still counts as done for this path. The
      // load is not retried while the row keeps showing that file.
      viewHolder.nameView.setTag(filePath);

      try {
        metadataRetriever.setDataSource(filePath);

        byte[] coverData = metadataRetriever.getEmbeddedPicture();
        // Low devices get the default cover even when the file has an embedded picture.
        if (coverData != null && !BaseApplication.isLowDevice()) {
          Glide.with(context).load(coverData)
              .centerCrop().dontAnimate().placeholder(R.drawable.w)
              .error(R.drawable.w)
              .into(viewHolder.coverView);
        } else {
          Glide.with(context).clear(viewHolder.coverView);
          viewHolder.coverView.setImageDrawable(defaultCover);
        }
      } catch (RuntimeException e) {
        Log.e(TAG, "MediaMetadataRetriever#setDataSource() failed.", e);
        viewHolder.coverView.setImageResource(R.drawable.w);
      }
    }
  }

  private void bindDirectory(FileBrowserAdapter.DirectoryViewHolder viewHolder, File file) {
    viewHolder.nameView.setText(file.getName());
    viewHolder.directory = file;
  }

  /**
   * Sets the listener for click on an audio file.
   *
   * @param audioFileClickListener to call when a audio file is clicked.
   */
  public void setAudioFileClickListener(OnAudioFileClickListener audioFileClickListener) {
    this.audioFileClickListener = audioFileClickListener;
  }

  /**
   * Sets the listener for click on an audio file overflow menu.
   *
   * @param overflowClickListener to call when a audio file overflow is clicked.
   */
  public void setOverflowClickListener(
      OnAudioFileOverflowClickListener overflowClickListener) {
    this.overflowClickListener = overflowClickListener;
  }

  /**
   * Sets the listener for click on a Directory.
   *
   * @param directoryClickListener to call when a directory is clicked.
   */
  public void setDirectoryClickListener(OnDirectoryClickListener directoryClickListener) {
    this.directoryClickListener = directoryClickListener;
  }

  /**
   * ViewHolder for an audio file of the list.
   */
  private static class AudioFileViewHolder implements View.OnClickListener {
    public TextView nameView;
    public ImageView coverView;
    public File audioFile;
    private final FileBrowserAdapter owner;

    public AudioFileViewHolder(FileBrowserAdapter owner, View view) {
      super();
      this.owner = owner;

      nameView = (TextView) view.findViewById(R.id.y4);
      coverView = (ImageView) view.findViewById(R.id.x4);

      view.setOnClickListener(this);
      view.findViewById(R.id.z4).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // A tap on z4 with no overflow listener set falls through to the file click listener.
      if (view.getId() == R.id.z4 && owner.overflowClickListener != null) {
        owner.overflowClickListener.onAudioFileOverflowClick(audioFile, view);
      } else if (owner.audioFileClickListener != null) {
        owner.audioFileClickListener.onAudioFileClick(audioFile);
      }
    }
  }

  /**
   * ViewHolder for a directory item of the list.
   */
  private static class DirectoryViewHolder implements View.OnClickListener {
    public TextView nameView;
    public File directory;

    private final FileBrowserAdapter owner;

    public DirectoryViewHolder(FileBrowserAdapter owner, View view) {
      super();
      this.owner = owner;

      nameView = (TextView) view.findViewById(R.id.X4);

      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // Clicks are ignored until a listener is set.
      if (owner.directoryClickListener != null) {
        owner.directoryClickListener.onDirectoryClick(directory);
      }
    }
  }

  /**
   * Listener for clicked on files in the adapter's list.
   */
  public interface OnAudioFileClickListener {
    /**
     * Called when a audio file is clicked.
     *
     * @param file that was clicked.
     */
    void onAudioFileClick(File file);
  }

  /**
   * Listener for clicked on Files.
   */
  public interface OnAudioFileOverflowClickListener {
    /**
     * Called when the overflow menu of a audio file is clicked.
     *
     * @param file       that was clicked.
     * @param anchorView of the overflow menu.
     */
    void onAudioFileOverflowClick(File file, View anchorView);
  }

  /**
   * Listener for clicked on Directory.
   */
  public interface OnDirectoryClickListener {
    /**
     * called when a directory is clicked.
     *
     * @param directory that was clicked.
     */
    void onDirectoryClick(File directory);
  }

}
