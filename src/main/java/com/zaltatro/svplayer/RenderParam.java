package com.zaltatro.svplayer;

import java.nio.FloatBuffer;

/**
 * What BaseFilter.draw needs for one frame: the input texture, the vertex and texture
 * coordinates, and the texture transform matrix.
 */
public class RenderParam {
    public int texture;
    public FloatBuffer vertexCoordBuffer;
    public FloatBuffer textureCoordBuffer;
    public float[] textureCoordMatrix;

    public RenderParam() {
    }

    public RenderParam(int texture, FloatBuffer vertexCoordBuffer, FloatBuffer textureCoordBuffer,
                       float[] textureCoordMatrix) {
        this.texture = texture;
        this.vertexCoordBuffer = vertexCoordBuffer;
        this.textureCoordBuffer = textureCoordBuffer;
        this.textureCoordMatrix = textureCoordMatrix;
    }
}
