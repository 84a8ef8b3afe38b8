/*
 * Holds the views of one cover item in the Automix list and applies the per-track display state
 * that TrackAdapter asks for. The constructor wires a click on the whole item to the
 * CoverClickListener and looks up every child view once. TrackAdapter binds by calling setTrack
 * first, then showCover, the text setters, showError and showWaitting, and it animates the text
 * through setTranslationText and setBackgroundTextColor. showError reads the stored track, so
 * setTrack must come before it. isInsideCover lets a drag gesture hit-test the cover area.
 */
package com.renvoza.core.ui.automix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.R;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.ui.ProgressPoints;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * This class extends viewHolder class and initialize properties and features (OnClickListener)
 */
public class ViewHolderCover extends RecyclerView.ViewHolder {

    /**
     * The position passed in is an adapter position, which in TrackAdapter is one more than the
     * track's index in its list because of the leading empty view.
     */
    public static interface CoverClickListener {
        public void onCoverClick(int position);
    }

    
    public Track track;
    public ImageView cover;
    public TextView artist;
    public TextView title;
    public LinearLayout textContainer;
    public View root;
    public ProgressPoints mProgressPoints;
    private int backgroundTextColor;
    public FrameLayout errorTrackContainer;
    public RoundedImageView errorTrackBackground;
    public ImageView errorTrackSourceIcon;
    private CoverClickListener listener;
    public FrameLayout coverContainer;
    public boolean hasAnError;

    public ViewHolderCover(View itemView, CoverClickListener listener) {
        super(itemView);
        this.listener = listener;
        root = itemView;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ViewHolderCover.this.listener != null) {
                    // The position is read when the click happens, not when the holder is bound,
                    // so it follows later moves and removals; RecyclerView reports NO_POSITION
                    // (-1) while the holder has no valid position.
                    ViewHolderCover.this.listener.onCoverClick(getAdapterPosition());
                }
            }
        });
        coverContainer = (FrameLayout) itemView.findViewById(R.id.W5);
        cover = (ImageView) itemView.findViewById(R.id.V5);
        mProgressPoints = (ProgressPoints) itemView.findViewById(R.id.x6);
        textContainer = (LinearLayout) itemView.findViewById(R.id.z6);
        artist = (TextView) itemView.findViewById(R.id.U5);
        title = (TextView) itemView.findViewById(R.id.A6);
        // The color is read once here; setBackgroundTextColor keeps its RGB and only scales its
        // alpha.
        backgroundTextColor = itemView.getContext().getResources().getColor(R.color.l);
        errorTrackContainer = (FrameLayout) itemView.findViewById(R.id.l6);
        errorTrackBackground = (RoundedImageView) itemView.findViewById(R.id.k6);
        errorTrackSourceIcon = (ImageView) itemView.findViewById(R.id.m6);
    }

    /**
     * Check if a point is inside cover's area to make a direct reorganisation instead of
     * deleting a track when the drag gesture is launched from cover
     * @param x the x in the local coordinate
     * @param y the y in the local coordinate
     * @return true if the point is in the cover's area
     */
    public boolean isInsideCover(int x, int y) {
        // getHitRect gives coverContainer's bounds in its parent's coordinates, and the offsets by
        // root's left and top shift them into root's parent's space, so x and y must be in that
        // space. Example: a hit rect of (10, 10, 110, 110) with root at left 300 and top 0 becomes
        // (310, 10, 410, 110).
        Rect rect = new Rect();
        coverContainer.getHitRect(rect);
        rect.left += root.getLeft();
        rect.top += root.getTop();
        rect.right += root.getLeft();
        rect.bottom += root.getTop();
        return rect.contains(x, y);
    }

    public void setBackgroundTextColor(float coef) {
        // coef scales the base alpha and the cast truncates. Example: alpha 200 with coef 0.5
        // gives 100; coef 0 gives a transparent background and coef 1 the full color.
        int coloralpha = Color.argb((int) (((float)Color.alpha(backgroundTextColor)) * coef), Color.red(backgroundTextColor), Color.green(backgroundTextColor), Color.blue(backgroundTextColor));
        artist.setBackgroundColor(coloralpha);
        title.setBackgroundColor(coloralpha);
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    /**
     * Translate the text container
     */
    public void setTranslationText(int x, int y) {
        textContainer.setTranslationX(x);
        textContainer.setTranslationY(y);
    }

    public void showCover(Context context, String url) {
        // On a low device no image request is made and the ImageView is left as it was.
        if (BaseApplication.isLowDevice()) {
            return;
        }
        // Loading with the application context ties the request to the application lifecycle. The
        // image is decoded at 250 by 250 pixels whatever the view size, and the same drawable
        // serves as placeholder while loading and as the image on failure.
        RequestBuilder thumbnailRequest = (RequestBuilder) Glide.with(context.getApplicationContext())
                .load(url)
                .override(250, 250);
        RequestBuilder placeholderRequest = (RequestBuilder) thumbnailRequest
                .placeholder(R.drawable.x);
                ((RequestBuilder) placeholderRequest.error(R.drawable.x))
                .into(cover);
    }

    /**
     * Show an error on the current cover if the data source hadn't been available (URI, Streaming...)
     * @param status true to show an error, false for make this view invisible
     */
    public void showError(boolean status) {
        // The flag is stored before any view change so it matches the last status passed in.
        this.hasAnError = status;
        if (status) {
            // Each listed data type code picks its own background color and source icon, and any
            // other code takes the default pair.
            switch (track.getDataType()) {
                case 200 :
                    errorTrackBackground.setBackgroundResource(R.color.g);
                    errorTrackSourceIcon.setImageResource(R.drawable.a);
                    break;
                case 400 :
                    errorTrackBackground.setBackgroundResource(R.color.j);
                    errorTrackSourceIcon.setImageResource(R.drawable.ic_automix_error_soundcloud);
                    break;
                case 1200 :
                    errorTrackBackground.setBackgroundResource(R.color.i);
                    errorTrackSourceIcon.setImageResource(R.drawable.ic_automix_error_catalog);
                    break;
                case 1300 :
                    errorTrackBackground.setBackgroundResource(R.color.k);
                    errorTrackSourceIcon.setImageResource(R.drawable.ic_source_tidal);
                    break;
                default:
                    errorTrackBackground.setBackgroundResource(R.color.h);
                    errorTrackSourceIcon.setImageResource(R.drawable.b);
                    break;
            }
            errorTrackContainer.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's layout space, so hiding it does not
            // shift the other views.
            errorTrackContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void showWaitting(boolean need) {
        // TrackAdapter asks for the dots only on the last track while a download is running;
        // INVISIBLE keeps their space in the layout.
        mProgressPoints.setVisibility(need ? View.VISIBLE : View.INVISIBLE);
    }


}
