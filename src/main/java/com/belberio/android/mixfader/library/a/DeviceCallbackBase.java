/*
 * Declares an empty public class with no fields or methods.
 */
package com.belberio.android.mixfader.library.a;

public class DeviceCallbackBase {

}
