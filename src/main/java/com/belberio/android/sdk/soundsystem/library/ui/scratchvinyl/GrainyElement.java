package com.belberio.android.sdk.soundsystem.library.ui.scratchvinyl;

import android.content.Context;
import android.opengl.GLES20;

import androidx.annotation.IntRange;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.utils.SSDeviceFeature;

/**
 * Grainy element of the vinyl, whose texture moves with the read position of the deck
 */
public class GrainyElement extends VinylElement
{
    private SSDeckController mSSDeckController;
    private float mFrameRateFactorForTour;

    /**
     * Left offset of the vinyl, first as a ratio of the width, then in pixels
     */
    private float mLeftOffset;
    private float mLeftOffsetRatio;

    /**
     * Visible part of texture visible on the vinyl disc (0 to 1)
     */
    private float mPortionTexture;
    private boolean mIsOnSurfaceChangedCalled;

    /**
     * Radius of the vinyl disc
     */
    private float mRadius;

    private int mMode;

    /**
     * @param context        associated context
     * @param rawResourceId  drawable resource id of the image to display
     * @param mode           mode of the image (vinyl or full screen display)
     * @param deckId         ordinal of the deck where the grainy element has to be attached
     * @param leftOffset     window left offset to place the image accurate
     * @param portionTexture portion of the texture of the vinyl to display (0 to 1)
     * @param textureUnitId  associated openGl texture unit id, as integer (0 to GL_MAX_TEXTURE_UNIT)
     */
    public GrainyElement(Context context, int rawResourceId, int mode, int deckId, float leftOffset, float portionTexture, int textureUnitId)
    {
        mContext = context.getApplicationContext();
        this.mLeftOffset = leftOffset;
        mPortionTexture = portionTexture;
        mMode = mode;
        mIsOnSurfaceChangedCalled = false;

        mSSDeckController = SSDeck.getInstance().getDeckControllersForId(deckId).get(0);
        // At 60 frames per second this is 33/3600 ≈ 0.009167 per unit of read position.
        mFrameRateFactorForTour = 33 / (SSDeviceFeature.getInstance().getFrameRate() * 60f);

        mVertexShader = "uniform mat4   u_mvpMatrix;\n" +
                "attribute vec4\ta_position;\n" +
                "attribute vec2 a_texCoord;" +
                "varying vec2   v_texCoord;" +
                "void main() {\n" +
                "   gl_Position = u_mvpMatrix * a_position;\n" +
                "   v_texCoord = a_texCoord;" +
                "}\n";
        // ceilFactor is 0 left of u_leftOffset and flipValue is 0 where r > 1, so only the disc
        // area is drawn. 0.31830988618 is 1/π and maps acos's 0..π range to 0..1.
        mFragmentShader = "precision lowp float;\n" +
                "uniform sampler2D s_texture;\n" +
                "uniform float u_leftOffset;\n" +
                "uniform float u_offset;\n" +
                "uniform float u_width;\n" +
                "uniform float u_height;\n" +
                "uniform float u_radius;\n" +
                "uniform float u_portionTexture;\n" +
                "void main() {\n" +
                "    float facteurZoomX = (u_width - u_leftOffset) / u_radius;\n" +
                "    float facteurZoomY = u_height / (2.0 * u_radius);\n" +
                "    float ceilFactor = 1.0;\n" +
                "    float yy = (gl_FragCoord.x - u_leftOffset) / ((u_width - u_leftOffset) * 1.0);\n" +
                "    ceilFactor = max(ceil(yy), 0.0);\n" +
                "    float xx = gl_FragCoord.y / (u_height * 1.0);\n" +
                "    yy = ((1.0 - yy) * facteurZoomX) + (1.0 - facteurZoomX);\n" +
                "    xx = ((xx - 0.5) * 2.0) * facteurZoomY;\n" +
                "    float r = sqrt((xx * xx) + (yy * yy));\n" +
                "    float alpha = 0.0;\n" +
                "    float lol = xx/r;\n" +
                "    lol = clamp(lol, -1.0, 1.0);\n" +
                "    alpha = acos(lol);" +
                "    xx = alpha * 0.31830988618;\n" +
                "    yy = r;\n" +
                "    float flipValue = (r * -1.0) + 1.0;\n" +
                "    flipValue = max(ceil(flipValue), 0.0);\n" +
                "    xx = xx * u_portionTexture;\n" +
                "    gl_FragColor = ceilFactor * flipValue * texture2D(s_texture, vec2(u_offset + xx, (1.0 - yy)));\n" +
                "}\n";

        uvs = new float[]
                {   0, 0, 0, 1, 1, 1, 1, 0   };
        mTextureResourceId = rawResourceId;
        mTextureUnitIdInt = textureUnitId;
        mTextureUnitId = textureUnitId + GLES20.GL_TEXTURE0;

        vertices = new float[]
                {   1, 1, 0,
                        1, -1, 0,
                        -1, -1, 0,
                        -1, 1, 0   };

    }


    @Override
    public void onSurfaceChanged(int width, int height)
    {
        // The offset is converted from a width ratio to pixels on each size change; the original
        // ratio is kept so that later size changes use the current width.
        if (!mIsOnSurfaceChangedCalled)
        {
            mLeftOffsetRatio = mLeftOffset;

            mIsOnSurfaceChangedCalled = true;
        }
        mLeftOffset = mLeftOffsetRatio * width;
        // Mode 1 uses the full width as the radius. Otherwise the radius is what remains right of
        // the offset: a width of 1000 with an offset of 0.25 gives a radius of 750.
        mRadius = (mMode == 1) ? width : width - mLeftOffset;
        super.onSurfaceChanged(width, height);

    }

    @Override
    public void render()
    {
        GLES20.glUseProgram(mShaderProgram);
        // Only the fractional part is kept, so position lies in [0, 1). A read position of 1000
        // gives 9.167, which becomes 0.167.
        double turns = (float) mSSDeckController.getReadPosition() * mFrameRateFactorForTour;
        float position = (float) (turns - Math.floor(turns));

        int textureOffsetShaderVar = GLES20.glGetUniformLocation(mShaderProgram, TEXTURE_OFFSET);
        // Scaling by (1 - portion) keeps u_offset + xx at or below 1, since xx never exceeds the
        // portion. With a portion of 0.25, 0.167 becomes 0.125.
        position = position * (1 - mPortionTexture);
        GLES20.glUniform1f(textureOffsetShaderVar, position);

        int viewWidthShaderVar = GLES20.glGetUniformLocation(mShaderProgram, VIEW_WIDTH);
        GLES20.glUniform1f(viewWidthShaderVar, mViewWidth);

        int viewHeightShaderVar = GLES20.glGetUniformLocation(mShaderProgram, VIEW_HEIGHT);
        GLES20.glUniform1f(viewHeightShaderVar, mViewHeight);

        int vinylLeftOffsetShaderVar = GLES20.glGetUniformLocation(mShaderProgram, VINYL_LEFT_OFFSET);
        GLES20.glUniform1f(vinylLeftOffsetShaderVar, mLeftOffset);

        int radiusShaderVar = GLES20.glGetUniformLocation(mShaderProgram, VINYL_RADIUS);
        GLES20.glUniform1f(radiusShaderVar, mRadius);

        int portionShaderVar = GLES20.glGetUniformLocation(mShaderProgram, PORTION_TEXTURE);
        GLES20.glUniform1f(portionShaderVar, mPortionTexture);

        GLES20.glEnable(GLES20.GL_BLEND);
        // Additive blending adds the grain's light on top of what is already drawn.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);

        super.render();

        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glUseProgram(0);
    }

    @Override
    protected void setDeckId(@IntRange(from = 0, to = 1) int deckId)
    {
        // While no controller is bound, deck changes do not rebind one.
        if(mSSDeckController == null)
            return;
        mSSDeckController = SSDeck.getInstance().getDeckControllersForId(deckId).get(0);
    }
}
