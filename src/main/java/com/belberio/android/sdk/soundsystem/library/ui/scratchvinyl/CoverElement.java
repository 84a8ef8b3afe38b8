/*
 * Draws the record cover as a square quad centred at (1, 0) that turns with the deck's vinyl
 * angle. Surface changes size the quad from the cover half width and left offset, and fold a
 * one-unit move right plus a vertical width-over-height scale into the view matrix. Each frame the
 * view is copied, rotated by the current angle, shifted one unit left, combined with the
 * projection and drawn with alpha blending, which is then switched off.
 */
package com.belberio.android.sdk.soundsystem.library.ui.scratchvinyl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.IntRange;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Cover for vinyl
 */
public class CoverElement extends VinylElement
{

    /**
     * Ratio that translate rad to deg
     * Calcul: 180 / Pi
     */
    private static final float RAD_TO_DEG_RATIO = 57.29578f;

    private float[] mMtrxScale = new float[16];
    /**
     * Per-frame copy of mtrxView, so one frame's rotation and shift never carry into the next.
     */
    private float[] mMtrxModel = new float[16];
    private SSDeckController mSSDeckController;
    private float mCoverHalfWidth;

    /**
     * @param context        associated context
     * @param deckId         id of the deck whose vinyl angle is used
     * @param drawableResId  drawable resource id of the image to display
     * @param coverHalfWidth texture half height
     * @param leftOffset     window left offset to place the image accurate
     * @param textureUnitId  associated openGl texture unit id, as integer (0 to GL_MAX_TEXTURE_UNIT)
     */
    public CoverElement(Context context, int deckId, int drawableResId, float coverHalfWidth, float leftOffset, int textureUnitId)
    {
        mContext = context.getApplicationContext();
        this.mCoverHalfWidth = coverHalfWidth;
        // First controller registered for the deck; its vinyl angle drives the rotation in render,
        // and an empty list makes get(0) throw.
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
                {   0, 0, 0, 1, 1, 1, 1, 0   };
        mTextureResourceId = drawableResId;
        mTextureUnitIdInt = textureUnitId;

        mTextureUnitId  = textureUnitId + GLES20.GL_TEXTURE0;

        mLeftOffset = leftOffset;
    }

    //////////////////////////////////////////////////////////////////////////////
    //                                                                          //
    //                             INTERFACE IMPLEMENTATION                     //
    //                                                                          //
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void onSurfaceChanged(int width, int height)
    {

        // Example: half width 0.5 and offset 0.25 give 0.5 * 0.75 * 2 = 0.75, a quad from 0.25 to
        // 1.75 in x and -0.75 to 0.75 in y. The offset is used as a fraction here.
        float half = mCoverHalfWidth * (1 - mLeftOffset) * 2;
        vertices = new float[]
                {   1 + half, half, 0,
                        1 + half, -half, 0,
                        1 - half, -half, 0,
                        1 - half, half, 0   };

        super.onSurfaceChanged(width, height);

        this.mMtrxScale = new float[16];
        this.mMtrxScale[0] = 1.0f;
        this.mMtrxScale[1] = 0.0f;
        this.mMtrxScale[2] = 0.0f;
        this.mMtrxScale[3] = 0.0f;

        this.mMtrxScale[4] = 0.0f;
        this.mMtrxScale[5] = mViewWidth / mViewHeight;
        this.mMtrxScale[6] = 0.0f;
        this.mMtrxScale[7] = 0.0f;

        this.mMtrxScale[8] = 0.0f;
        this.mMtrxScale[9] = 0.0f;
        this.mMtrxScale[10] = 1.0f;
        this.mMtrxScale[11] = 0.0f;

        this.mMtrxScale[12] = 0.0f;
        this.mMtrxScale[13] = 0.0f;
        this.mMtrxScale[14] = 0.0f;
        this.mMtrxScale[15] = 1.0f;


        // Appends T(1, 0, 0) and then the scale, so the view is view * T(1) * S and the y scale
        // applies after render's rotation.
        Matrix.translateM(mtrxView, 0, 1, 0.0f, 0.0f);
        Matrix.multiplyMM(mtrxView, 0, mtrxView, 0, mMtrxScale, 0);
    }

    @Override
    public void render()
    {
        System.arraycopy(mtrxView, 0, mMtrxModel, 0, 16);

        // The angle arrives in radians and rotateM takes degrees, so pi/2 becomes -90. The minus
        // sign reverses rotateM's counterclockwise sense for positive angles.
        float angle = -mSSDeckController.getVinylAngle() * RAD_TO_DEG_RATIO;

        // Order matters. The quad is first moved so its centre sits at the origin, then rotated
        // there, then y-scaled and moved back, so it spins in place about (1, 0). Swapping the
        // rotation and the translation would swing it around a different point.
        Matrix.rotateM(mMtrxModel, 0, angle, 0, 0, 1.0f);

        Matrix.translateM(mMtrxModel, 0, -1, 0, 0.0f);

        Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mMtrxModel, 0);
        GLES20.glUseProgram(mShaderProgram);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        super.render();
        // Blending is turned off once the quad is drawn, so later draws start without it.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    protected void setDeckId(@IntRange(from = 0, to = 1) int deckId)
    {
        if(mSSDeckController == null)
            return;
        mSSDeckController = SSDeck.getInstance().getDeckControllersForId(deckId).get(0);
    }
}
