/*
 * Draws one picture as a sharp foreground layer over whatever is already in the bound render
 * target. The picture is scaled to the surface width with its aspect ratio kept, and it is cropped
 * if it would be taller than three quarters of the surface. The model matrix then scales, moves
 * and rotates it, and the pixels are blurred along one direction. The edges fade out through
 * alpha, and the result is alpha-blended. Call init once on a thread with a current GL context,
 * then blendRender per frame, then destroy.
 */
package com.zaltatro.shortvideo.media.effect.pictureTemplate;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zaltatro.shortvideo.media.utils.OpenGLUtils;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.nio.FloatBuffer;

public class BlendFilter {
    /**
     * Positions arrive in surface pixel units centred on the origin, as built by setCoord, and
     * MVPMatrix maps them into clip space.
     */
    public static final String VERTEX_SHADER =
             "uniform mat4 MVPMatrix;\n" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = MVPMatrix * position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * The shader sums 21 samples stepping back along (xStep, yStep) and 21 stepping forward. The
     * centre sample is counted twice, so the total is divided by 42. The 20 steps of radius/40
     * reach half the radius on each side. Within edgeNum (3) texels of an edge, alpha is replaced
     * by a smoothstep ramp that reaches 0 at the border. The else-if chain applies only the first
     * matching edge, so corners take the left or bottom ramp.
     */
    public static final String FRAGMENT_SHADER =
            "precision mediump float; \n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float horizontalBlurRadius;\n" +
            "uniform float verticalBlurRadius;\n" +
            "uniform float horizonTexel;\n" +
            "uniform float verticalTexel;\n" +
            "const float edgeNum = 3.0;\n" +
            "void main()\n" +
            "{\n" +
                 "     highp vec4 sum = vec4(0.0, 0.0, 0.0, 0.0);\n" +
                 "     highp float xStep = horizontalBlurRadius / 40.0;\n" +
                 "     highp float yStep = verticalBlurRadius / 40.0;\n" +
                 "     for (lowp float t = 0.0; t <= 20.0; t++) {\n" +
                 "         sum += texture2D(inputImageTexture, (textureCoordinate + vec2(-xStep * t, -yStep * t)));\n" +
                 "     }\n" +
                 "     for (lowp float t = 0.0; t <= 20.0; t++) {\n" +
                 "         sum += texture2D(inputImageTexture, (textureCoordinate + vec2(xStep * t, yStep * t)));\n" +
                 "     }\n" +
                 "     sum = sum / 42.0;\n" +
                 "     if (textureCoordinate.x < horizonTexel * edgeNum) { \n" +
                 "         sum.w = smoothstep(0.0, horizonTexel * edgeNum, textureCoordinate.x); \n" +
                 "     } \n" +
                 "     else if (textureCoordinate.y < verticalTexel * edgeNum) { \n" +
                 "         sum.w = smoothstep(0.0, verticalTexel * edgeNum, textureCoordinate.y); \n" +
                 "     } \n" +
                 "     else if (textureCoordinate.x > 1.0 - horizonTexel * edgeNum) { \n" +
                 "         sum.w = smoothstep(1.0, 1.0 - horizonTexel * edgeNum, textureCoordinate.x); \n" +
                 "     } \n" +
                 "     else if (textureCoordinate.y > 1.0 - verticalTexel * edgeNum) { \n" +
                 "         sum.w = smoothstep(1.0, 1.0 - verticalTexel * edgeNum, textureCoordinate.y); \n" +
                 "     } \n" +
                 "     gl_FragColor = sum; \n" +
            "}";

    private final String TAG = BlendFilter.class.getSimpleName();

    /**
     * These are GL handles, valid only after init and only within the GL context that created
     * them.
     */
    private int mGLProgId;
    private int mGLUniformTexture;
    private int mGLAttribPosition;
    private int mGLAttribTextureCoordinate;
    private int mGLHorizontalBlurRadius;
    private int mGLVerticalBlurRadius;
    private int mGLHorizonTexel;
    private int mGLVerticalTexel;
    private int mGLMVPMatrix;

    /**
     * The buffer is refilled from setCoord on every blendRender call, so its initial contents are
     * never drawn.
     */
    private FloatBuffer mVertexCoordBuffer = OpenGlUtils.createFloatBuffer(OpenGlUtils.VERTEX_COORD);

    private FloatBuffer mTextureCoordBuffer = OpenGlUtils.createFloatBuffer(OpenGlUtils.TEXTURE_COORD);

    public BlendFilter() {
    }

    /**
     * This must run before blendRender, because each location is looked up by the attribute or
     * uniform name used in the two shaders above.
     */
    public void init() {
        mGLProgId = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLHorizontalBlurRadius = GLES20.glGetUniformLocation(mGLProgId, "horizontalBlurRadius");
        mGLVerticalBlurRadius = GLES20.glGetUniformLocation(mGLProgId, "verticalBlurRadius");
        mGLHorizonTexel = GLES20.glGetUniformLocation(mGLProgId, "horizonTexel");
        mGLVerticalTexel = GLES20.glGetUniformLocation(mGLProgId, "verticalTexel");
        mGLMVPMatrix = GLES20.glGetUniformLocation(mGLProgId, "MVPMatrix");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
    }

    /**
     * Only the program is deleted; the two coordinate buffers are Java-side and need no GL
     * release.
     */
    public void destroy() {
        GLES20.glDeleteProgram(mGLProgId);
    }

    /**
     * The half width is backWidth/2, and the half height keeps the input aspect ratio. For a
     * 720x1280 input on a 720x1280 surface, vertexCoordY = 720/720*1280/2 = 640, against a limit
     * of 1280*0.375 = 480.
     */
    private void setCoord(float[] vertexCoord, float[] textureCoord, int inputWidth, int inputHeight, int backWidth, int backHeight) {
        float vertexCoordX = backWidth / 2.0f;
        float vertexCoordY = (float) backWidth / inputWidth * inputHeight / 2.0f;

        // Foreground height is limited to 3/4 of the surface height; crop the texture if it exceeds
        float maxVertexCoordY = backHeight * 0.75f * 0.5f;
        float dif = vertexCoordY - maxVertexCoordY;
        float bottom = 0.0f;
        float top = 1.0f;
        // Continuing the example, dif = 160 and difRatio = 160/1280 = 0.125. The texture range
        // becomes 0.125..0.875 and the half height becomes 480, so equal slices are cut from both
        // ends and the visible 75% keeps its proportions.
        if (dif > 0.0f) {
            float difRatio = dif / (2.0f * vertexCoordY);
            top -= difRatio;
            bottom += difRatio;
            vertexCoordY -= dif;
        }

        // Vertex order is bottom-left, bottom-right, top-left, top-right, which is the order
        // GL_TRIANGLE_STRIP needs to form the quad.
        vertexCoord[0] = -vertexCoordX;
        vertexCoord[1] = -vertexCoordY;
        vertexCoord[2] = vertexCoordX;
        vertexCoord[3] = -vertexCoordY;

        vertexCoord[4] = -vertexCoordX;
        vertexCoord[5] = vertexCoordY;
        vertexCoord[6] = vertexCoordX;
        vertexCoord[7] = vertexCoordY;

        // The bottom vertices take v = top and the top vertices take v = bottom, so texture v runs
        // opposite to screen y.
        textureCoord[0] = 0.0f;
        textureCoord[1] = top;

        textureCoord[2] = 1.0f;
        textureCoord[3] = top;

        textureCoord[4] = 0.0f;
        textureCoord[5] = bottom;

        textureCoord[6] = 1.0f;
        textureCoord[7] = bottom;
    }

    /**
     * This overwrites the viewport, current program, texture unit 0 binding and blend state. The
     * caller must have bound the target framebuffer first, and the blurRadius is in input pixels.
     */
    public void blendRender(int texture, int inputWidth, int inputHeight, int backWidth, int backHeight,
                            float gaussAngle, float blurRadius, float rotate, float scale, float translateX, float translateY) {
        GLES20.glViewport(0, 0, backWidth, backHeight);

        GLES20.glUseProgram(mGLProgId);

        float[] vertexCoord = new float[8];
        float[] textureCoord = new float[8];
        setCoord(vertexCoord, textureCoord, inputWidth, inputHeight, backWidth, backHeight);
        OpenGlUtils.updateFloatBuffer(mVertexCoordBuffer, vertexCoord);
        OpenGlUtils.updateFloatBuffer(mTextureCoordBuffer, textureCoord);

        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexCoordBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);

        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);

        // Matrix.scaleM, translateM and rotateM each multiply on the right, so a vertex is rotated
        // first, then translated, then scaled. That means the translation is scaled as well.
        // Negating rotate and translateY turns positive values into clockwise turns and downward
        // moves.
        float[] modelMatrix = OpenGlUtils.CreateIdentityMatrix();
        Matrix.scaleM(modelMatrix, 0, scale, scale, 1.0f);
        Matrix.translateM(modelMatrix, 0, translateX, -translateY, 0.0f);
        Matrix.rotateM(modelMatrix, 0, -rotate, 0.0f, 0.0f, 1.0f);

        float[] viewMatrix = OpenGlUtils.CreateIdentityMatrix();
        // The eye sits at z = 1 looking at the origin, which shifts the z = 0 quad to depth 1, the
        // far edge of the ortho range.
        Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);

        float[] projectionMatrix = OpenGlUtils.CreateIdentityMatrix();
        // The ortho box matches the surface in pixels with the origin at the centre, so setCoord's
        // pixel coordinates land directly on screen.
        Matrix.orthoM(projectionMatrix, 0, -backWidth / 2, backWidth / 2, -backHeight / 2, backHeight / 2, 0, 1);

        float[] modelViewMatrix = OpenGlUtils.CreateIdentityMatrix();
        Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        float[] MVPMatrix = OpenGlUtils.CreateIdentityMatrix();
        Matrix.multiplyMM(MVPMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);
        GLES20.glUniformMatrix4fv(mGLMVPMatrix, 1, false, MVPMatrix, 0);

        // The angle is in degrees and splits blurRadius into x and y parts. At 0 degrees, the
        // horizontal part is 0 and the vertical part is blurRadius. At 90 degrees, the horizontal
        // part is -blurRadius and the vertical part is 0.
        float horizontalBlurRadius = blurRadius * (float)Math.sin(-gaussAngle * 3.1415925f / 180);
        float verticalBlurRadius = blurRadius * (float)Math.cos(-gaussAngle * 3.1415925f / 180);

        // Dividing by inputWidth turns pixels into texture units. For blurRadius 40 and inputWidth
        // 800 at 0 degrees, the vertical uniform is 0.05, so each side reaches 0.025.
        GLES20.glUniform1f(mGLHorizontalBlurRadius, horizontalBlurRadius / inputWidth);
        GLES20.glUniform1f(mGLVerticalBlurRadius, verticalBlurRadius / inputWidth);
        GLES20.glUniform1f(mGLHorizonTexel, 1.0f / inputWidth);
        GLES20.glUniform1f(mGLVerticalTexel, 1.0f / inputHeight);

        // Bind texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(mGLUniformTexture, 0);

        // Source-over blending lets the faded edge alpha from the shader reveal the layer drawn
        // underneath.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Draw texture
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        // This leaves the default framebuffer bound, so the caller's offscreen target is no longer
        // bound when this method returns.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
