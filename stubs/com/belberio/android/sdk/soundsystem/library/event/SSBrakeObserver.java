/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

/**
 * Brake observer (the app only holds the type).
 */
public interface SSBrakeObserver {
}
