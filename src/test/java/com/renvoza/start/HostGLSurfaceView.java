package com.renvoza.start;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * GLSurfaceViews hold a Surface object as other SurfaceViews do ({@link HostSurfaceView}); as under
 * Robolectric's own shadow, pausing and resuming their GL thread does nothing.
 */
@Implements(GLSurfaceView.class)
public class HostGLSurfaceView extends HostSurfaceView {

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }
}
