/*
 * Draws a small image over the vinyl centre as a square quad built around the point (1, 0), using
 * alpha blending. On each surface change, the quad size comes from the cover half width and the
 * left offset. The view matrix is moved one unit right and given a vertical scale of width over
 * height. Each frame copies that view, shifts the quad one unit left, and combines the result with
 * the projection before the base class draws.
 */
package com.belberio.android.sdk.soundsystem.library.ui.scratchvinyl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.IntRange;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

public class CenterElement extends VinylElement
{
    /**
     * Ratio that translate rad to deg
     * Calcul: 180 / Pi
     */
    private static float RAD_TO_DEG_RATIO = 57.29578f;

    /**
     * Ratio pochette:centerCover
     */
    private static float CENTER_TO_COVER_RATIO = 0.048f;

    //////////////////////////////////////////////////////////////////////////////
    //                                                                          //
    //                              ATTRIBUTES                                  //
    //                                                                          //
    //////////////////////////////////////////////////////////////////////////////


    private float[] mtrxScale = new float[16];
    /**
     * Scratch matrix rebuilt from mtrxView each frame, so per-frame translations never build up in
     * the view matrix.
     */
    private float[] mtrxModel = new float[16];
    private SSDeckController          mSSDeckController;
    private float mCoverHalfWidth;

    //////////////////////////////////////////////////////////////////////////////
    //                                                                          //
    //                              CONSTRUCTOR                                 //
    //                                                                          //
    //////////////////////////////////////////////////////////////////////////////

    /**
     * @param context associated context
     * @param deckId id of the deck whose controller is used
     * @param drawableResourceId drawable resource id of the image to display
     * @param coverHalfWidth texture half height
     * @param vinylLeftOffset window left offset to place the image accurate
     * @param textureUnitId associated openGl texture unit id, as integer (0 to GL_MAX_TEXTURE_UNIT)
     */
    public CenterElement(Context context, int deckId, int drawableResourceId, float coverHalfWidth, float vinylLeftOffset, int textureUnitId)
    {
        mContext = context.getApplicationContext();
        this.mCoverHalfWidth = coverHalfWidth;
        // Takes the first controller registered for the deck; an empty list makes get(0) throw
        // during construction.
        mSSDeckController = SSDeck.getInstance().getDeckControllersForId(deckId).get(0);
        mVertexShader = "uniform mat4   u_mvpMatrix;" +
                "attribute vec4 a_position;" +
                "attribute vec2 a_texCoord;" +
                "varying vec2   v_texCoord;" +
                "void main() {" +
                "   gl_Position = u_mvpMatrix * a_position;" +
                "   v_texCoord  = a_texCoord;" +
                "}";
        mFragmentShader = sSimpleFragmentShader;
        uvs = new float[]
                {    0, 0,    0, 1,    1, 1,    1, 0    };
        mTextureResourceId = drawableResourceId;
        mTextureUnitIdInt = textureUnitId;

        mTextureUnitId = textureUnitId + GLES20.GL_TEXTURE0;

        mLeftOffset = vinylLeftOffset;
    }
    //////////////////////////////////////////////////////////////////////////////
    //                                                                          //
    //                             INTERFACE OVERRIDES                          //
    //                                                                          //
    //////////////////////////////////////////////////////////////////////////////


    @Override
    public void onSurfaceChanged(int width, int height)
    {
        // Example: half width 1 and offset 0.25 give 1 * 0.75 * 2 * 0.048 = 0.072, so the quad
        // spans 0.928 to 1.072 in x and -0.072 to 0.072 in y. Here the offset is used as a
        // fraction and is not converted to pixels.
        float half = mCoverHalfWidth * (1 - mLeftOffset)*2*CENTER_TO_COVER_RATIO;
        vertices = new float[] {  1 + half, half, 0,
                1 + half,-half, 0,
                1 - half,-half, 0,
                1 - half, half, 0 };

        super.onSurfaceChanged(width, height);

        // Column-major 4x4 identity except for element 5, the y scale, which is width over height;
        // a 1000 by 500 view stretches y by 2.
        this.mtrxScale = new float[16];
        this.mtrxScale[0] = 1.0f;
        this.mtrxScale[1] = 0.0f;
        this.mtrxScale[2] = 0.0f;
        this.mtrxScale[3] = 0.0f;

        this.mtrxScale[4] = 0.0f;
        this.mtrxScale[5] = mViewWidth/mViewHeight;
        this.mtrxScale[6] = 0.0f;
        this.mtrxScale[7] = 0.0f;

        this.mtrxScale[8] = 0.0f;
        this.mtrxScale[9] = 0.0f;
        this.mtrxScale[10] = 1.0f;
        this.mtrxScale[11] = 0.0f;

        this.mtrxScale[12] = 0.0f;
        this.mtrxScale[13] = 0.0f;
        this.mtrxScale[14] = 0.0f;
        this.mtrxScale[15] = 1.0f;

        // The view becomes view * T(1, 0, 0) * S. Once render appends T(-1, 0, 0), the quad is
        // moved to the origin, scaled there and moved back, so its centre stays at x = 1 while its
        // height changes.
        Matrix.translateM(mtrxView, 0, 1, 0.0f, 0.0f);
        Matrix.multiplyMM(mtrxView, 0, mtrxView, 0, mtrxScale, 0);


    }

    @Override
    public void render()
    {
        System.arraycopy(mtrxView, 0, mtrxModel, 0, 16);

        Matrix.translateM(mtrxModel, 0, -1, 0, 0.0f);

        Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxModel, 0);
        GLES20.glUseProgram(mShaderProgram);
        // Alpha blending lets transparent texels leave whatever is already in the framebuffer
        // visible.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        super.render();


    }

    @Override
    protected void setDeckId(@IntRange(from = 0, to = 1) int deckId)
    {
        // Skips the lookup when no controller is held; otherwise the first controller of the new
        // deck replaces the current one.
        if(mSSDeckController == null)
            return;
        mSSDeckController = SSDeck.getInstance().getDeckControllersForId(deckId).get(0);
    }

}
