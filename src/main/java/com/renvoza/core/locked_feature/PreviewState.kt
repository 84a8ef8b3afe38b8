/*
 * Preview states a view can be set to: idle, loading and playing.
 */
package com.renvoza.core.locked_feature

enum class PreviewState {
    IDLE,
    LOADING,
    PLAYING
}
