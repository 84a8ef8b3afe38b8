/*
 * Shows an array of job numbers as RecyclerView rows. The row equal to the current job gets a
 * check and, for any job except 0, a capitalised deck label coloured by deck. A tap on a row goes
 * through that holder's click listener to OnItemClickListener, carrying the row's job and the
 * adapter's selected deck. setSelectedDeck replaces both the current job and the deck, then
 * redraws all rows.
 */
package com.belberio.android.mixfader.library.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belberio.android.mixfader.library.R;
import com.belberio.android.mixfader.library.b.MixFaderInfo;

public class JobAdapter extends RecyclerView.Adapter<JobAdapter.JobViewHolder> {

    private static final String TAG = "JobAdapter";

    public class JobViewHolder extends RecyclerView.ViewHolder {
        public TextView tvJobName;
        public TextView tvDeck;
        public ImageView imgCheck;

        public JobViewHolder(View parent) {
            super(parent);
            imgCheck = (ImageView) parent.findViewById(R.id.h);
            tvJobName = (TextView) parent.findViewById(R.id.x);
            tvDeck = (TextView) parent.findViewById(R.id.v);
        }

        public void bind(int job) {
            // Holders are recycled, so the listener is replaced on every bind. The job is captured
            // now, but mSelectedDeck is read at click time, so it follows later setSelectedDeck
            // calls.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(job, mSelectedDeck);
                    }
                }
            });
        }
    }

    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private int[] mJobs;
    private int mCurrentJob;
    private int mSelectedDeck;

    public interface OnItemClickListener {
        public void onItemClick(int job, int deck);
    }

    public JobAdapter(Context context, int[] jobs, int currentJob, int selectedDeck, OnItemClickListener onItemClickListener) {
        mContext = context;
        mJobs = jobs;
        mCurrentJob = currentJob;
        mSelectedDeck = selectedDeck;
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Each array entry is one row, so duplicate jobs give duplicate rows, and every one equal
        // to mCurrentJob is checked.
        return mJobs.length;
    }

    public void setSelectedDeck(int job, int deck) {
        mSelectedDeck = deck;
        mCurrentJob = job;
        // A full refresh is needed because the previously checked row must be cleared as well as
        // the new one marked.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final JobViewHolder holder, int position) {
        final int job = mJobs[position];

        if (job == mCurrentJob) {
            holder.imgCheck.setVisibility(View.VISIBLE);
            // Job 0 has no deck attached
            if (job != 0) {
                // Deck 0 picks the first string and colour; any other deck value picks the second.
                int selectedDeckString = mSelectedDeck == 0 ? R.string.d : R.string.e;
                String selectedDeck = mContext.getResources().getString(selectedDeckString);
                // Upper-cases only the first character, so "abc" shows as "Abc".
                selectedDeck = selectedDeck.substring(0, 1).toUpperCase() + selectedDeck.substring(1);
                int colorId = mSelectedDeck == 0 ? R.color.b : R.color.c;
                holder.tvDeck.setVisibility(View.VISIBLE);
                holder.tvDeck.setText(selectedDeck);
                holder.tvDeck.setTextColor(ContextCompat.getColor(mContext, colorId));
            } else {
                holder.tvDeck.setVisibility(View.GONE);
            }
        } else {
            // Both views are hidden explicitly because a recycled holder may still show them from
            // a row that was current earlier.
            holder.imgCheck.setVisibility(View.GONE);
            holder.tvDeck.setVisibility(View.GONE);
        }

        holder.tvJobName.setText(MixFaderInfo.getLabel(mContext,job));
        holder.bind(job);
    }

    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.i, parent, false);
        JobViewHolder viewHolder = new JobViewHolder(v);
        return viewHolder;
    }
}
