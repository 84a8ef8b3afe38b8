/*
 * ServiceConnection whose connect and disconnect callbacks are both empty, so binding through it
 * ignores the returned IBinder.
 */
package com.belberio.android.sdk.multisource.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MultiSourceServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

}
