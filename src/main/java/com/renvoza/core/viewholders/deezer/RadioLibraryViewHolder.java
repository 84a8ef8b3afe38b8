/*
 * Binds a Deezer radio row to its views and opens that radio's screen when the row is clicked. The
 * constructor looks up the cover and title views and registers this object as the row's click
 * listener. Callers must set radio and deezerSource before a click, because openRadio passes both
 * straight to RadioActivity. The popup menu path inflates the radio_library menu and registers
 * this object as its item listener.
 */
package com.renvoza.core.viewholders.deezer;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;

import com.belberio.android.sdk.multisource.datamodels.Radio;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.RadioActivity;

public class RadioLibraryViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private static final String TAG = "RadioLibraryViewHolder";

    public DeezerProvider deezerSource;

    public Radio radio;

    public TextView title;
    public ImageView cover;

    private final Context mContext;

    public RadioLibraryViewHolder(@NonNull View itemView) {
        mContext = itemView.getContext();
        cover = (ImageView) itemView.findViewById(R.id.L5);
        title = (TextView) itemView.findViewById(R.id.M5);
        itemView.setOnClickListener(this);
    }

    /**
     * Below Lollipop the plain start is used. From Lollipop on, the cover view is also handed over
     * so the activity can animate a transition from it.
     */
    private void openRadio() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            RadioActivity.startForRadio(mContext, radio, deezerSource);
        } else {
            RadioActivity.startForRadioWithTransition(mContext, radio, deezerSource, cover);
        }
    }


    @Override
    public void onClick(View v) {
        // Only a view with id K5 is handled, and any other view reaching this listener throws
        // IllegalArgumentException.
        if (v.getId() == R.id.K5) {
            openRadio();
        } else {
            throw new IllegalArgumentException("Unsupported view clicked : " + v);
        }
    }

    private void showPopupMenu(@NonNull View view) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.radio_library, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

}
