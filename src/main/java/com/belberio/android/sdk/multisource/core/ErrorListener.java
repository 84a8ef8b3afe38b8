/*
 * Single-method callback for a Throwable; MultiSourceLibrary registers it with ErrorReporter.
 */
package com.belberio.android.sdk.multisource.core;

public interface ErrorListener {
	public void onError(final Throwable error);
}
