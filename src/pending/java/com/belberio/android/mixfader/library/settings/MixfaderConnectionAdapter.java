/*
 * Keeps an ordered list of rows, each pairing a MixFaderControl with an optional MixFaderInfo job,
 * with at most one row per Bluetooth address. Each row shows the device name and, when set, the
 * job name. A signal icon is refreshed every 3000 ms while the row is attached. All holders share
 * one Handler. Clicking a row cancels every pending level update and passes the device to
 * OnRowClickListener.
 */
package com.belberio.android.mixfader.library.settings;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belberio.android.mixfader.library.R;
import com.belberio.android.mixfader.library.a.MixFaderDevice;
import com.belberio.android.mixfader.library.b.MixFaderInfo;
import com.belberio.android.mixfader.library.c.Preconditions;
import com.belberio.android.sdk.mixfader.library.control.MixFaderControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which allow the user to choose mixfader, and provide mixfader information.
 */
public class MixfaderConnectionAdapter extends RecyclerView.Adapter<MixfaderConnectionAdapter.MixfaderViewHolder> {
    private static final String TAG = "MF_CONNECT_ADAPTER";

    /**
     * Period in milliseconds between signal-level reads for each attached row.
     */
    public static final long REFRESH_LEVEL_TIME = 3000L;

    /**
     * Holds at most one row per address, because every insertion first looks the address up with
     * getLocationMixfader.
     */
    private final List<MixfaderRow> mMixfaderList = new ArrayList<>();
    private final OnRowClickListener mOnRowClickListener;
    /**
     * Shared by every holder; Handler() binds to the looper of the thread that builds the adapter.
     */
    private final Handler mHandler = new Handler();

    public MixfaderConnectionAdapter(OnRowClickListener onRowclickListener) {
        this.mOnRowClickListener = onRowclickListener;
    }

    //region public method
    public void addMixfader(MixFaderControl mixfader, MixFaderInfo taskInfo) {
        // A known address is replaced in place only when the new info is non-null and differs, so
        // null info never clears a job. For example, with [X(jobA)], adding (X, null) changes
        // nothing, while adding (X, jobB) replaces index 0. An unknown address is appended.
        if (mixfader != null) {
            final int mixFaderLocation = getLocationMixfader(mixfader);
            if (mixFaderLocation != -1) {
                MixfaderRow previousRow = mMixfaderList.get(mixFaderLocation);
                //Replace the row only when a new taskInfo differs from the previous one
                if (taskInfo != null && !taskInfo.isSameAs(previousRow.job)) {
                    mMixfaderList.remove(mixFaderLocation);
                    MixfaderRow row = new MixfaderRow(mixfader, taskInfo);
                    mMixfaderList.add(mixFaderLocation, row);
                    notifyItemChanged(mixFaderLocation);
                }
                return;
            }

            final MixfaderRow row = new MixfaderRow(mixfader, taskInfo);
            mMixfaderList.add(row);
            notifyItemInserted(mMixfaderList.size() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return mMixfaderList.size();
    }

    /**
     * Swaps a known device's row for one with no job, which hides its label; unknown addresses are
     * ignored.
     */
    public void refreshMixFaderToAdapter(MixFaderDevice mixfader) {

        final MixFaderControl mixfaderControl = mixfader.getDevice();

        if (mixfaderControl != null) {
            final int mixFaderLocation = getLocationMixfader(mixfaderControl);

            if (mixFaderLocation >= 0) {
                final MixfaderRow row = new MixfaderRow(mixfader.getDevice(), null);
                mMixfaderList.set(mixFaderLocation, row);
                notifyItemChanged(mixFaderLocation);
            }
        }
    }


    public void removeMixfader(MixFaderControl mixfader, MixFaderInfo info) {
        if (mixfader != null) {
            int mixfaderLocationInAdapter = getLocationMixfader(mixfader);
            if (mixfaderLocationInAdapter != -1) {
                MixfaderRow row = mMixfaderList.get(mixfaderLocationInAdapter);
                // Removes only when the info matches the row's job, either both null or isSameAs,
                // so removeMixfader(X, null) keeps a row that has a job.
                if ((info == null && row.job == null) || (info != null && info.isSameAs(row.job))) {
                    mMixfaderList.remove(mixfaderLocationInAdapter);
                    notifyItemRemoved(mixfaderLocationInAdapter);
                }
            }
        }
    }

    //endregion

    private int getLocationMixfader(MixFaderControl mixfader) {
        int location = -1;
        // Linear scan comparing address strings; returns the first matching index, or -1 if none
        // matches.
        Preconditions.checkNotNull(mixfader);
        for (int i = 0; i < mMixfaderList.size(); i++) {
            MixfaderRow row = mMixfaderList.get(i);
            //Check address is the same, case for multiple connection we collide only address
            if (row.mixfader.getAddress().equals(mixfader.getAddress())) {
                location = i;
                break;
            }
        }
        return location;
    }

    @Override
    public MixfaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View mixfaderView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.g, parent, false);

        return new MixfaderViewHolder(mixfaderView);
    }

    @Override
    public void onBindViewHolder(MixfaderViewHolder holder, int position) {

        MixfaderRow row = mMixfaderList.get(position);
        // The holder keeps the bound row so the level updater and the click read the device
        // currently shown.
        holder.setMixFaderInterface(row);

        holder.mMixFaderName.setText(row.mixfader.getName());

        if (row.job != null) {
            // replace job with another job type
            holder.mMixFaderJob.setText(row.job.getName());
            holder.mMixFaderJob.setVisibility(View.VISIBLE);
        } else {
            holder.mMixFaderJob.setVisibility(View.GONE);
        }

    }

    public interface OnRowClickListener {
        void onRowClickListenerClicked(MixFaderControl mixfader);
    }


    /**
     * Rows are never changed in place; an update replaces the whole row.
     */
    private class MixfaderRow {
        private final MixFaderControl mixfader;
        private final MixFaderInfo job;


        public MixfaderRow(MixFaderControl mixfader, MixFaderInfo job) {
            this.mixfader = mixfader;
            this.job = job;
        }

    }

    public class MixfaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * current instance of MixFaderModel
         */
        private MixfaderRow mMixFaderModel;

        /**
         * layout view component
         */
        View mRootView;
        TextView mMixFaderName;
        TextView mMixFaderJob;
        ImageView mBluetothLevel;


        /**
         * Every 3000 ms reads getChannel: levels 0 to 4 map to icons, other values leave the icon
         * as it is, and the image is only updated when the level changes. Reschedules itself
         * while the row is attached to a window.
         */
        private Runnable mBluetoothLevelUpdater = new Runnable() {
            int tickCount = 0;
            // Starts at -1 so the first valid reading always sets an image.
            int lastLevel = -1;

            @Override
            public void run() {
                tickCount++;
                // Relies on onBindViewHolder having set mMixFaderModel before the first tick,
                // which comes 3000 ms after construction.
                final int level = mMixFaderModel.mixfader.getChannel();
                int bluetoothImagResource = -1;
                if (level == 0) {
                    bluetoothImagResource = R.drawable.c;
                } else if (level == 1) {
                    bluetoothImagResource = R.drawable.d;
                } else if (level == 2) {
                    bluetoothImagResource = R.drawable.e;
                } else if (level == 3) {
                    bluetoothImagResource = R.drawable.f;
                } else if (level == 4) {
                    bluetoothImagResource = R.drawable.g;
                }

                // Readings outside 0–4 leave both the icon and lastLevel unchanged.
                if (bluetoothImagResource != -1) {
                    if (lastLevel != level) {
                        final int imageRes = bluetoothImagResource;
                        // Posting to the view runs setImageResource on the view's own thread.
                        mBluetothLevel.post(new Runnable() {
                            @Override
                            public void run() {
                                mBluetothLevel.setImageResource(imageRes);
                            }
                        });

                        lastLevel = level;
                    }
                }

                // Once detached, the window token is null, so the loop stops; reattaching starts
                // it again.
                if (mRootView.getWindowToken() != null) {
                    mHandler.postDelayed(this, REFRESH_LEVEL_TIME);
                }
            }
        };


        public MixfaderViewHolder(View itemView) {
            super(itemView);

            //region components initialization
            mRootView = itemView;
            mBluetothLevel = (ImageView) mRootView.findViewById(R.id.i);
            mMixFaderName = (TextView) mRootView.findViewById(R.id.k);
            mMixFaderJob = (TextView) mRootView.findViewById(R.id.j);

            mRootView.setOnClickListener(this);

            mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removing before reposting keeps a single update loop per holder across
                    // repeated attaches.
                    mHandler.removeCallbacks(mBluetoothLevelUpdater);
                    mHandler.postDelayed(mBluetoothLevelUpdater, REFRESH_LEVEL_TIME);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    mHandler.removeCallbacks(mBluetoothLevelUpdater);
                }
            });

            // Also scheduled at construction; a later attach removes this post and queues its own.
            mHandler.postDelayed(mBluetoothLevelUpdater, REFRESH_LEVEL_TIME);
            //endregion
        }


        /**
         * Sets the row shown by this holder
         *
         * @param mixFaderInterface current mixfader row
         */
        public void setMixFaderInterface(MixfaderRow mixFaderInterface) {

            mMixFaderModel = mixFaderInterface;
        }


        @Override
        public void onClick(View view) {
            // Clears the shared handler, which stops the level updates of every row, not just this
            // one.
            mHandler.removeCallbacksAndMessages(null);
            mOnRowClickListener.onRowClickListenerClicked(mMixFaderModel.mixfader);

        }


    }


}
