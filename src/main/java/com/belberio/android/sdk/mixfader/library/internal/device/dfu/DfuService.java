package com.belberio.android.sdk.mixfader.library.internal.device.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Service used for internal DFU implementation for MixFader.
 * {@link DfuBaseService} provides the service implementation.
 */

public class DfuService extends DfuBaseService {
    /**
     * Notifications posted by this DFU service open MyActivity when tapped.
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return MyActivity.class;
    }
}
