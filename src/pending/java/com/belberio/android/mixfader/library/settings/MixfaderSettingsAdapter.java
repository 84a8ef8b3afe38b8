/*
 * Feeds the settings list from a list of MixFaderDevice objects, followed by one extra trailing
 * row that asks for a new connection. Each device row shows name, job and deck, direction switch
 * and cut point slider, and routes taps and slider moves to a MixfaderSettingsListener together
 * with the device of that row. The trailing row reports only connection requests. The cut point
 * slider works in percent, while devices use a scale whose top is SETTINGS_CUT_POINT_MAX_VALUE.
 * addMixfader and removeMixfader change the shared list and notify only the affected position, so
 * the trailing row keeps its place after the last device.
 */
package com.belberio.android.mixfader.library.settings;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belberio.android.mixfader.library.R;
import com.belberio.android.mixfader.library.a.MixFaderDevice;
import com.belberio.android.mixfader.library.b.MixFaderInfo;

import java.util.List;

public class MixfaderSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "MixfaderSettingsAdapter";

    /**
     * View types returned by getItemViewType: 0 for a device row, 1 for the trailing connect row.
     */
    private static final int SETTINGS_MIXFADER = 0;
    private static final int SETTINGS_CONNECT_NEW_MIXFADER = 1;
    /**
     * Top of the device cut-point scale. The adapter divides by it to get slider percent, and
     * MixfaderSettingsActivity multiplies by it to convert back.
     */
    public static final float SETTINGS_CUT_POINT_MAX_VALUE = 63.0F;

    private List<MixFaderDevice> mMixFaderList;
    private Context mContext;
    private Resources mResources;
    private MixfaderSettingsListener mMixfaderSettingsListener;

    /**
     * Listener used when user want to adapt the mixfader
     */
    public interface MixfaderSettingsListener {

        /**
         * Called when user want to connect a new mixfader
         */
        void onConnectRequested();

        /**
         * Called when user disconnect a mixfader
         */
        void onDisconnectRequested(MixFaderDevice mixFader);

        /**
         * Called when user calibrate a mixfader
         */
        void onCalibrationRequested(MixFaderDevice mixFader);

        /**
         * Called when user choose a job for mixfader
         */
        void onChooseJobRequested(MixFaderDevice mixFader);

        /**
         * Called when user change the cut point of a mixfader
         */
        void onCutPointChanged(MixFaderDevice mixfader, float cutPoint);

        /**
         * Called when the slide direction come change
         * @param currentSlideDirection direction (left or right)
         */
        void onDirectionChanged(MixFaderDevice mixFaderDevice, boolean currentSlideDirection);
    }

    /**
     * The given list is stored as a reference, not copied, so addMixfader and removeMixfader also
     * change the caller's list.
     */
    public MixfaderSettingsAdapter(Context context, List<MixFaderDevice> mixFaderList, MixfaderSettingsListener adaptationListener) {
        mContext = context;
        mMixFaderList = mixFaderList;
        mMixfaderSettingsListener = adaptationListener;
        mResources = context.getResources();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Any view type other than SETTINGS_MIXFADER inflates the connect row, so only the two
        // values from getItemViewType are expected.
        if (viewType == SETTINGS_MIXFADER) {
            View settingsMixfaderCell =
                    LayoutInflater.from(mContext).inflate(R.layout.view_mixfader_settings_cell, parent, false);
            holder = new MixfaderSettingsViewHolder(settingsMixfaderCell);
        } else {
            View settingsConnectNewMixfader =
                    LayoutInflater.from(mContext).inflate(R.layout.view_mixfader_connection, parent, false);
            holder = new MixfaderConnectionMixfader(settingsConnectNewMixfader);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // mixfader settings view holder
        if (holder instanceof MixfaderSettingsViewHolder) {
            // Safe to index with position because only positions below the list size are given the
            // device holder type.
            MixFaderDevice mixfaderDevice = mMixFaderList.get(position);
            MixfaderSettingsViewHolder settingsViewHolder = (MixfaderSettingsViewHolder) holder;

            // bind it
            settingsViewHolder.bind(mixfaderDevice, mMixfaderSettingsListener);

            // set state
            settingsViewHolder.tvMixfaderName.setText(mixfaderDevice.getName());
            MixFaderInfo mixfaderInfo = mixfaderDevice.getInfo();
            // The job name is followed by a deck suffix, for example "name - " plus the left deck
            // string when the type is non-zero and the position is 0.
            settingsViewHolder.tvMixfaderType.setText(mixfaderInfo.getName() + getMixfaderDeck(mixfaderInfo));
            // The direction switch is driven by isReady(), and toggling it is reported separately
            // through onDirectionChanged.
            settingsViewHolder.switchMixfaderDirection.setChecked(mixfaderDevice.isReady());
            // Converts the device scale to percent: a state of 63 shows 100, and 31 shows 49 after
            // truncation. Moving the slider back to 49 sends 0.49, which the activity maps to 30,
            // so repeated round trips can drift down by one.
            settingsViewHolder.seekBarCutPoint.setProgress((int) (mixfaderDevice.getState() / SETTINGS_CUT_POINT_MAX_VALUE * 100));
        } else if (holder instanceof MixfaderConnectionMixfader) {
            MixfaderConnectionMixfader connectionViewHolder = (MixfaderConnectionMixfader) holder;
            connectionViewHolder.bind();
        }
    }

    /**
     * Return the deck suffix to display for a mixfader
     *
     * @param mixfaderInfo info of the mixfader
     */
    private String getMixfaderDeck(MixFaderInfo mixfaderInfo) {
        // Type 0 shows no deck suffix at all; any other type shows left for position 0 and right
        // for every other position.
        if (mixfaderInfo.getType() == 0) {
            return "";
        } else {
            if (mixfaderInfo.getPosition() == 0) {
                return " - " + mResources.getString(R.string.activity_mixfader_deck_left_display_name);
            } else {
                return " - " + mResources.getString(R.string.activity_mixfader_deck_right_display_name);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the device count, for the trailing connect row; an empty list still shows
        // that row.
        return mMixFaderList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        // Positions 0..size-1 are devices, and position size is the connect row.
        if (position < mMixFaderList.size()) {
            viewType = SETTINGS_MIXFADER;
        } else {
            viewType = SETTINGS_CONNECT_NEW_MIXFADER;
        }

        return viewType;
    }

    /**
     * Add a mixfader to the settings list
     *
     * @param mixfaderDevice mixfader object
     */
    public void addMixfader(MixFaderDevice mixfaderDevice) {
        // add mixfader to list
        mMixFaderList.add(mixfaderDevice);
        // notify
        notifyItemInserted(mMixFaderList.indexOf(mixfaderDevice));
    }

    /**
     * Remove a mixfader to the settings list
     *
     * @param mixfaderDevice mixfader object
     */
    public void removeMixfader(MixFaderDevice mixfaderDevice) {
        // remove mixfader to list
        int indexMixfaderToDelete = mMixFaderList.lastIndexOf(mixfaderDevice);
        // The index has to be read before removal, because afterwards the device can no longer be
        // located to tell RecyclerView which row disappeared.
        mMixFaderList.remove(mixfaderDevice);
        // notify
        notifyItemRemoved(indexMixfaderToDelete);
    }

    public class MixfaderSettingsViewHolder extends RecyclerView.ViewHolder {

        public TextView tvMixfaderName;
        public TextView tvMixfaderType;
        public TextView tvMixfaderDisconnect;
        public TextView tvCalibration;
        public LinearLayout layoutAssociation;

        /**
         * Kept private; it is reached only from bind and from the outer adapter's
         * onBindViewHolder.
         */
        private SeekBar seekBarCutPoint;
        public Switch switchMixfaderDirection;
        private ViewGroup layoutMixfaderDirection;

        public MixfaderSettingsViewHolder(View itemView) {
            super(itemView);

            // bind all views
            tvMixfaderName = (TextView) itemView.findViewById(R.id.mixfader_name);
            tvMixfaderType = (TextView) itemView.findViewById(R.id.mixfader_type);
            tvMixfaderDisconnect = (TextView) itemView.findViewById(R.id.mixfader_disconnect);
            tvCalibration = (TextView) itemView.findViewById(R.id.mixfader_calibration);
            layoutAssociation = (LinearLayout) itemView.findViewById(R.id.mixfader_job_layout);
            seekBarCutPoint = (SeekBar) itemView.findViewById(R.id.activity_settings_seek_bar);
            layoutMixfaderDirection = (ViewGroup) itemView.findViewById(R.id.activity_settings_mixfader_direction);
            switchMixfaderDirection = (Switch) itemView.findViewById(R.id.activity_settings_mixfader_direction_switch);
        }

        /**
         * Called on every bind, replacing the listeners left from the holder's previous device so
         * callbacks always carry the device currently shown.
         */
        private void bind(final MixFaderDevice device, final MixfaderSettingsListener listener) {
            // on click listener
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, taps are ignored and the direction switch is not toggled.
                    if (listener == null) {
                        return;
                    }

                    int id = v.getId();
                    if (id == R.id.mixfader_disconnect) {
                        listener.onDisconnectRequested(device);
                    } else if (id == R.id.mixfader_job_layout) {
                        listener.onChooseJobRequested(device);
                    } else if (id == R.id.mixfader_calibration) {
                        listener.onCalibrationRequested(device);
                    } else if (id == R.id.activity_settings_mixfader_direction) {
                        // Tapping the direction area flips the switch itself and reports the new
                        // value, so the switch and the listener stay in agreement.
                        boolean newDirection = !switchMixfaderDirection.isChecked();
                        switchMixfaderDirection.setChecked(newDirection);
                        listener.onDirectionChanged(device, newDirection);
                    }
                }
            };

            // cut point change
            SeekBar.OnSeekBarChangeListener onCutPointChange = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (listener != null && fromUser) {
                        // fromUser is checked. Because bind runs before setProgress in
                        // onBindViewHolder, a programmatic change of the seek bar value while
                        // binding is not reported to the listener as a cut-point change.
                        listener.onCutPointChanged(device, (float) progress / 100f);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            };

            // add callbacks to views
            seekBarCutPoint.setOnSeekBarChangeListener(onCutPointChange);
            tvMixfaderDisconnect.setOnClickListener(onClickListener);
            tvCalibration.setOnClickListener(onClickListener);
            layoutAssociation.setOnClickListener(onClickListener);
            layoutMixfaderDirection.setOnClickListener(onClickListener);
        }
    }

    public class MixfaderConnectionMixfader extends RecyclerView.ViewHolder {

        public MixfaderConnectionMixfader(final View itemView) {
            super(itemView);
        }

        private void bind() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trailing row calls the adapter's own listener directly rather than one
                    // passed to bind.
                    mMixfaderSettingsListener.onConnectRequested();
                }
            });
        }
    }
}
