/*
 * Draws a full-screen textured quad shifted by a horizontal offset that the shader receives in
 * normalized units. Each surface change converts the offset from a width fraction to pixels. It
 * also picks the raw texture when ETC1 is supported and the drawable otherwise, then derives the
 * position and texture ratios for the mode, and render uploads these as uniforms before the base
 * class draws.
 */
package com.belberio.android.sdk.soundsystem.library.ui.scratchvinyl;

import android.content.Context;
import android.opengl.ETC1Util;
import android.opengl.GLES20;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.RawRes;

public class BackgroundElement extends VinylElement
{
    @DrawableRes
    private int  mDrawableResId;
    @RawRes
    private int  mRawResId;
    /**
     * Only modes 1 and 2 change the offset and ratios; any other mode keeps the earlier values,
     * which are zero on the first call.
     */
    private int  mMode;
    private boolean mIsOnSurfaceChangedCalled;

    private float mLeftOffsetRatio;
    private float mDecalage;
    private float mRatioPos;
    private float mRatioTex;


    public BackgroundElement(Context context, int drawableResID, @RawRes int rawResourceId, int mode, float vinylLeftOffset, int textureUnitId)
    {
        super();
        this.mContext = context.getApplicationContext();
        this.mMode = mode;
        mIsOnSurfaceChangedCalled = false;
        mVertexShader = sSimpleVertexShader;
        mFragmentShader = sSimpleFragmentShader;
        uvs = new float[] {  0, 0,       0, 1,       1, 1,       1, 0 };
        mDrawableResId = drawableResID;
        mRawResId = rawResourceId;
        mTextureUnitIdInt = textureUnitId;
        // Kept both as a plain index and as the GL_TEXTUREn enum, which is GL_TEXTURE0 plus the
        // index; for example, 2 gives GL_TEXTURE2.
        mTextureUnitId = textureUnitId + GLES20.GL_TEXTURE0;
        mLeftOffset = vinylLeftOffset;

        // Corners at plus and minus one on both axes cover the whole viewport in normalized device
        // coordinates.
        vertices = new float[] {  1, 1, 0,
                1,-1, 0,
                -1,-1, 0,
                -1, 1, 0 };

    }

    @Override
    public void onSurfaceChanged(int width, int height)
    {

        // The left offset is given as a ratio of the width and converted to pixels on each size change
        if (!mIsOnSurfaceChangedCalled)
        {
            // The original ratio is kept so that later size changes use the current width.
            mLeftOffsetRatio = mLeftOffset;

            mIsOnSurfaceChangedCalled = true;
        }
        mLeftOffset = mLeftOffsetRatio * width;

        if (ETC1Util.isETC1Supported())
        {
            isTextureOptimized = true;
            mTextureResourceId = mRawResId;

        }
        else
        {
            isTextureOptimized = false;
            mTextureResourceId = mDrawableResId;
        }
        super.onSurfaceChanged(width, height);

        if (mMode == 1)
        {

            // Converts pixels to normalized units. The viewport spans 2 units, so a 250 px offset
            // on a 1000 px wide view gives 0.5 in mode 1 and 0.25 in mode 2.
            mDecalage = 2f * mLeftOffset / mViewWidth;

        }
        else if (mMode == 2)
        {
            mDecalage = mLeftOffset / mViewWidth;
        }

        if (mMode == 1)
        {
            mRatioPos = 1f;
        }
        else if (mMode == 2)
        {
            mRatioPos = 1f - mDecalage;
        }

        // Guards the division: mRatioPos is still zero when the mode is neither 1 nor 2, and
        // mRatioTex then keeps its previous value.
        if (mRatioPos != 0)
        {
            mRatioTex = mViewHeight / mViewWidth * 0.5f * (1f / mRatioPos);
        }



    }


    @Override
    protected void setDeckId(@IntRange(from = 0, to = 1) int deckId)
    {
        // The background is not tied to a deck, so deck changes are ignored.
        return;
    }

    @Override
    public void render()
    {
        GLES20.glUseProgram(mShaderProgram);
        int vinylLeftOffsetShaderVar = GLES20.glGetUniformLocation(mShaderProgram, VINYL_LEFT_OFFSET);
        GLES20.glUniform1f(vinylLeftOffsetShaderVar, mDecalage);

        int ratioPositionShaderVar = GLES20.glGetUniformLocation(mShaderProgram, RATIO_POSITION);
        GLES20.glUniform1f(ratioPositionShaderVar, mRatioPos);

        int ratioTextureShaderVar = GLES20.glGetUniformLocation(mShaderProgram, RATIO_TEXTURE_X);
        GLES20.glUniform1f(ratioTextureShaderVar, mRatioTex);

        super.render();

        GLES20.glUseProgram(0);
    }
}
