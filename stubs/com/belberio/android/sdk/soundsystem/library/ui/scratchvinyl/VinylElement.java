/* Stand-in for the native audio engine's GL vinyl renderer (no rendering): base of the vinyl's drawn elements. */
package com.belberio.android.sdk.soundsystem.library.ui.scratchvinyl;

import android.content.Context;
import android.opengl.Matrix;

import androidx.annotation.IntRange;

/**
 * One element drawn on the scratch vinyl: its shaders, texture, quad and matrices. onSurfaceChanged
 * keeps the view size and sets an orthographic projection over x -1..1; render draws nothing.
 */
public abstract class VinylElement {

    protected static final String VINYL_LEFT_OFFSET = "u_leftOffset";
    protected static final String TEXTURE_OFFSET = "u_offset";
    protected static final String VIEW_WIDTH = "u_width";
    protected static final String VIEW_HEIGHT = "u_height";
    protected static final String VINYL_RADIUS = "u_radius";
    protected static final String PORTION_TEXTURE = "u_portionTexture";
    protected static final String RATIO_POSITION = "u_ratioPosition";
    protected static final String RATIO_TEXTURE_X = "u_ratioTextureX";

    protected static String sSimpleVertexShader = "uniform mat4 u_mvpMatrix;"
            + "attribute vec4 a_position;"
            + "attribute vec2 a_texCoord;"
            + "varying vec2 v_texCoord;"
            + "void main() {"
            + "   gl_Position = u_mvpMatrix * a_position;"
            + "   v_texCoord = a_texCoord;"
            + "}";
    protected static String sSimpleFragmentShader = "precision lowp float;"
            + "varying vec2 v_texCoord;"
            + "uniform sampler2D s_texture;"
            + "void main() {"
            + "   gl_FragColor = texture2D(s_texture, v_texCoord);"
            + "}";

    protected Context mContext;
    protected String mVertexShader;
    protected String mFragmentShader;
    protected int mShaderProgram;
    protected int mTextureResourceId;
    protected int mTextureUnitId;
    protected int mTextureUnitIdInt;
    protected boolean isTextureOptimized;
    protected float mLeftOffset;
    protected float mViewWidth;
    protected float mViewHeight;
    protected float[] vertices;
    protected float[] uvs;
    protected float[] mtrxProjection = new float[16];
    protected float[] mtrxView = new float[16];
    protected float[] mtrxProjectionAndView = new float[16];

    public void onSurfaceCreated() {
    }

    public void onSurfaceChanged(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
        float ratio = height == 0 ? 1 : (float) height / width;
        Matrix.orthoM(mtrxProjection, 0, -1, 1, -ratio, ratio, -1, 1);
        Matrix.setIdentityM(mtrxView, 0);
        Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0);
    }

    public void render() {
    }

    protected abstract void setDeckId(@IntRange(from = 0, to = 1) int deckId);
}
