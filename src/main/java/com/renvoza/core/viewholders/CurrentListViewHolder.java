/*
 * Holds one row of the current track list and removes or loads its track: the delete button drops
 * the track at positionItem from both the adapter and the QueueManager queue, and a tap on the row
 * loads the track. Both the row view and the delete button report to onClick, so the row's id must
 * be A4 for a tap to be accepted.
 */
package com.renvoza.core.viewholders;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.AbstractLibraryActivity;
import com.renvoza.core.adapters.TrackListAdapter;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.session.TrackActions;

public class CurrentListViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    //fields
    public TextView title;
    public TextView artist;
    public ImageView reorder;
    public ImageButton delete;
    public TextView duration;
    public ImageView cover;
    public TextView bpm;
    /**
     * Stays -1 until the binding code assigns the row's position; removeTrack uses it as is for
     * both the adapter and the queue.
     */
    public int positionItem=-1;
    public Track track;
    public View parent;
    public ImageView soundCloudSourceIcon;

    private TrackListAdapter mAdapter;

    public CurrentListViewHolder(View parent, TrackListAdapter adapter) {

        mAdapter = adapter;
        this.parent = parent;
        cover = (ImageView) parent.findViewById(R.id.D4);
        title = (TextView) parent.findViewById(R.id.I4);
        artist = (TextView) parent.findViewById(R.id.B4);
        duration = (TextView) parent.findViewById(R.id.G4);
        delete = (ImageButton) parent.findViewById(R.id.E4);
        reorder = (ImageView) parent.findViewById(R.id.F4);
        bpm = (TextView) parent.findViewById(R.id.C4);
        soundCloudSourceIcon = (ImageView) parent.findViewById(R.id.H4);

        this.parent.setOnClickListener(this);
        delete.setOnClickListener(this);
    }

    /**
     * The same index is removed from adapter and queue, which keeps both lists aligned only if
     * they held the same tracks in the same order beforehand.
     */
    private void removeTrack(int position){
        //maj adapter datas
        mAdapter.remove(position);

        // maj queue datas
        QueueManager.getInstance().removeTrackAt(position);
    }

    private void showPopupMenu(final View anchor) {

        // create a new popup menu
        final PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        // get menu
        final Menu menu = popupMenu.getMenu();
        final MenuInflater menuInflater = popupMenu.getMenuInflater();
        // inflate menu
        menuInflater.inflate(R.menu.x, menu);
        // registering listener
        popupMenu.setOnMenuItemClickListener(this);

        // show it
        popupMenu.show();
    }

    @Override
    public void onClick(View v) {

        // determine which view has been clicked
        final int id = v.getId();

        // edit list
        if(id == R.id.E4){
            // After removal the adapter is told its data changed, so the list redraws with the
            // shortened data.
            removeTrack(positionItem);
            mAdapter.notifyDataSetChanged();
        // load the track
        }else if(id == R.id.A4){
            // The row's context is cast to AbstractLibraryActivity, so the list must be hosted in
            // that activity or a ClassCastException follows.
            TrackActions.loadTrack((AbstractLibraryActivity) v.getContext(), track);
        // unsupported view
        }else{
            throw new IllegalArgumentException("Unsupported view clicked : " + v);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // determine which menu item has been selected
        final int id = item.getItemId();
        // Starts true so a4 and b4 report handled; only unknown items clear it.
        boolean solvedIt = true;

        if (id == R.id.a4) {
            // handled without further action
        } else if(id == R.id.b4){
            removeTrack(positionItem);
        } else {
            solvedIt = false;
        }

        return solvedIt;
    }
}
