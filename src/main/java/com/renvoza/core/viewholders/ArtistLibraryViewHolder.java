/*
 * Holds one artist row in the library: tapping the row opens the artist screen, and for source id
 * 0 an overflow button shows a popup whose item R3 also opens the artist. The holder listens on
 * the row view itself and on the overflow button, so the row's id must be t4 and the button's w4,
 * or onClick throws.
 */
package com.renvoza.core.viewholders;

import android.content.Context;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.source.MusicSource;

import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.ArtistActivity;

public class ArtistLibraryViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    public ImageView cover;
    public TextView name;
    public Artist artist;
    public View container;
    public ImageButton mOverFlowButton;
    protected final Context mContext;
    private MusicSource mMusicSource;

    /**
     * mOverFlowButton is looked up here, so setMusicSource can be called right after construction.
     */
    public ArtistLibraryViewHolder(View view) {
        mContext = view.getContext();
        cover = (ImageView) view.findViewById(R.id.u4);
        name = (TextView) view.findViewById(R.id.v4);
        container = view.findViewById(R.id.t4);
        view.setOnClickListener(this);
        mOverFlowButton = (ImageButton) view.findViewById(R.id.w4);
    }

    /**
     * Id 0 wires the overflow button to this holder; any other id makes it invisible while it
     * still takes up space, and no listener is set.
     */
    public void setMusicSource(MusicSource musicSource) {

        mMusicSource = musicSource;
        if (musicSource.getId() != 0) {
            mOverFlowButton.setVisibility(View.INVISIBLE);
        } else {
            mOverFlowButton.setOnClickListener(this);
        }
    }

    /**
     * Before Lollipop mContext starts the artist screen directly; later versions use cover's
     * context and pass cover for the transition.
     */
    private void openArtist() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ArtistActivity.startForArtist(mContext, artist, mMusicSource);
        } else {
            ArtistActivity.startForArtistWithTransition(cover.getContext(), artist, mMusicSource, cover);
        }
    }

    /**
     * display a popup menu above view.
     *
     * @param view the anchor of the PopupMenu.
     */
    private void showPopupMenu(final View view) {

        // instantiate a new PopupMenu
        final PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        // determine menu to inflate
        final Menu menu = popupMenu.getMenu();
        // Menu v is inflated into the popup's own menu, and its selections return to
        // onMenuItemClick.
        final MenuInflater menuInflater = popupMenu.getMenuInflater();
        // inflate menu
        menuInflater.inflate(R.menu.v,menu);
        // registering click listener on popup menu items
        popupMenu.setOnMenuItemClickListener(this);
        // display popup menu
        popupMenu.show();
    }

    @Override
    public void onClick(View v) {

        // determine which view clicked
        final int id = v.getId();

        // determine which view has been clicked
        if (id == R.id.t4) {
            openArtist();
        } else if (id == R.id.w4) {
            showPopupMenu(v);
        } else {
            // view clicked unsupported
            throw new IllegalArgumentException("Unsupported view clicked: " + v);
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // determine menu item selected
        final int id = item.getItemId();
        // Only R3 is handled, by opening the artist; any other item leaves the flag false so the
        // click is reported unhandled.
        boolean menuItemOptionSelected = false;

        if(id== R.id.R3){
            menuItemOptionSelected = true;
            openArtist();
        }
        return menuItemOptionSelected;
    }
}
