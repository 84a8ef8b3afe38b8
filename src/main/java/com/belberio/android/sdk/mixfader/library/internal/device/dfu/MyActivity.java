/*
 * Empty Activity subclass that DfuService returns as its notification target.
 */
package com.belberio.android.sdk.mixfader.library.internal.device.dfu;

import android.app.Activity;

public class MyActivity extends Activity {

}
