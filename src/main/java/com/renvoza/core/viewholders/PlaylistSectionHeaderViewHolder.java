/*
 * Holds a playlist section header whose info button opens a single-button explanatory dialog. The
 * header, title and info views are looked up once in the constructor, and only the info button is
 * wired to onClick.
 */
package com.renvoza.core.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvoza.core.R;
import com.renvoza.core.listeners.ListOwnerCallback;
import com.renvoza.core.ui.dialog.ConfirmDialogs;

public class PlaylistSectionHeaderViewHolder implements View.OnClickListener {
    public TextView title;
    public ImageView infoButton;
    public View header;

    public PlaylistSectionHeaderViewHolder(View view) {
        header = view.findViewById(R.id.S5);
        title = (TextView) view.findViewById(R.id.T5);
        infoButton = (ImageView) view.findViewById(R.id.R5);
        infoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The callback satisfies the dialog helper's signature: every method is empty, and
        // onQueryChanged returns true, so the dialog only shows text and closes.
        if (id == R.id.R5) {
            ConfirmDialogs.createSingleButtonDialog(v.getContext(),
                    R.string.b2,
                    v.getContext().getString(R.string.a2),
                    android.R.string.ok,
                    new ListOwnerCallback() {
                        @Override
                        public void onReset() {

                        }

                        @Override
                        public boolean onQueryChanged(String newText) {
                            return true;
                        }

                        @Override
                        public void onClose() {

                        }

                        @Override
                        public void onTabSelected(int typePosition) {

                        }

                        @Override
                        public void onFirstLoad() {

                        }
                    })
                    .show();
        }

    }
}
