/*
 * Holds one genre row and opens a screen for its genre when the row is tapped, choosing the genre
 * screen or the top charts screen by the type fixed at construction. The public genre and
 * musicSource fields are read only at tap time, so the caller sets them before then.
 */
package com.renvoza.core.viewholders;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import app.source.MusicSource;

import com.belberio.android.sdk.multisource.datamodels.Genre;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.deezer.TopChartsActivity;
import com.renvoza.core.activities.library.soundcloud.GenreActivity;

public class GenreLibraryViewHolder implements View.OnClickListener {

    public TextView title;
    public Genre genre;
    protected final Context context;
    /**
     * Fixed per holder; openGenreScreen acts on 0 and 1 only, so any other value makes taps do
     * nothing.
     */
    protected final int type;
    public MusicSource musicSource;

    public GenreLibraryViewHolder(View view, int type) {
        context = view.getContext();
        this.type = type;
        title = (TextView) view.findViewById(R.id.j5);

        view.setOnClickListener(this);
    }

    protected void openGenreScreen() {
        // type 0 opens a genre, type 1 opens the top charts
        switch (type) {
            case 0:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    GenreActivity.startForGenre(context, genre, musicSource);
                } else {
                    GenreActivity.startForGenre(context, genre, musicSource);
                }
                break;
            case 1:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    TopChartsActivity.startForTopCharts(context, genre, musicSource);
                } else {
                    TopChartsActivity.startForTopCharts(context, genre, musicSource);
                }
                break;
        }
    }

    /**
     * The listener is set on the row view itself, so that view must carry id i5 or each tap
     * throws.
     */
    @Override
    public void onClick(View v) {

        // determine view clicked
        final int id = v.getId();

        // determine which view has been clicked
        if (id == R.id.i5) {
            openGenreScreen();
            // view clicked unsupported
        } else {
            throw new IllegalArgumentException("Unsupported view clicked: " + v);
        }
    }
}
