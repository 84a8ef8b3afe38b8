package app.renridex.source;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Names this device on the mix server: the mixes of the device are listed and created under
 * /devices/{id}/mixes/. The id is made once and kept in the preferences.
 */
public class MixEndpoints {

    private static final String PREFERENCES_NAME = "preferencesRenriDex";
    private static final String KEY_DEVICE_ID = "deviceId";

    private final Context context;

    public MixEndpoints(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @return the id of this device on the mix server.
     */
    public String getDeviceId() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
