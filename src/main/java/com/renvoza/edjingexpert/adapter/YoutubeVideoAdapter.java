/*
 * Binds an array of titles to a RecyclerView of text views, one item per title, each built in code
 * with the tutorial video icon drawn above its text; the item count and every binding read
 * straight from the array passed in.
 */
package com.renvoza.edjingexpert.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belberio.apps.renvoza.expert.le.R;

/**
 * Items of the tutorial video list: the video icon above each title.
 */
public class YoutubeVideoAdapter extends RecyclerView.Adapter<YoutubeVideoAdapter.VideoViewHolder> {

    private final Context context;
    private final String[] titles;

    public YoutubeVideoAdapter(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // No layout is inflated: a single TextView is the whole item, and the holder keeps a
        // reference to it so binding needs no view lookup.
        TextView titleView = new TextView(context);
        titleView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tuto_video_beatlist, 0, 0);
        // Sets a floor on the item height from a dimension resource, so one-line titles are no
        // shorter than that.
        titleView.setMinHeight(context.getResources().getDimensionPixelSize(R.dimen.height_title_tuto_item));
        return new VideoViewHolder(titleView);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        // The position indexes the array directly, so the array must not change length without the
        // adapter being notified.
        holder.titleView.setText(titles[position]);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        VideoViewHolder(TextView titleView) {
            super(titleView);
            this.titleView = titleView;
        }
    }
}
