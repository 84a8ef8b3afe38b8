/*
 * Reads "username" from the "preferencesNetworkSource" preferences on every getUsername call,
 * falling back to Build.DISPLAY; the field only caches the last value read.
 */
package app.network.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class UsernameStore {

    private String username;

    private void loadUsername(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("preferencesNetworkSource", Context.MODE_PRIVATE);
        username = preferences.getString("username", Build.DISPLAY);
    }

    public String getUsername(Context context) {
        loadUsername(context);
        return username;
    }


}
