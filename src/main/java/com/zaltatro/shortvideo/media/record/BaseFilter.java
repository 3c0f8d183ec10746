/*
 * Draws a textured quad through a small GLES 2.0 shader program, sampling either a regular 2D
 * texture or an external OES texture. init() builds the program and caches its uniform and
 * attribute locations, and drawSquare() uses them to render. storeOldFBO() and recoverOldFBO() let
 * a caller save and restore the framebuffer binding around its own drawing. destroy() deletes the
 * program and clears the init flag, so init() must run again, on a thread with a current GL
 * context, before drawing resumes.
 */
package com.zaltatro.shortvideo.media.record;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class BaseFilter {
	private final String TAG = "BaseFilter";
	
	/**
	 * The numeric codes 0, 1 and 2 are exposed through value(); the enum itself carries no
	 * behavior.
	 */
	public static enum GPUFILTER_TYPE
	{		
		OF_BEAUTYFACE_FILTER(0),	
		OF_COLORTABLE_FILTER(1),		
		MAPPIONGS_FILTER(2);
		
		private int _value;
		GPUFILTER_TYPE(int value) {_value = value;};
		public int value() { return _value;};
	}
	
	/**
	 * The texture coordinate is multiplied by uSTMatrix before it reaches the fragment shader, so
	 * the caller's matrix can flip, rotate or crop the sampled region while positions pass through
	 * unchanged.
	 */
	public String VERTEX_SHADER_BASE = "uniform mat4 uSTMatrix;\n" +
    		"attribute vec4 aPosition; \n" +
    		"attribute vec4 aTextureCoord; \n" +
    		"varying vec2 vTextureCoord; \n" +
    		"void main() \n" +
    		"{ \n" +
    		"\tgl_Position = aPosition; \n" +
    		"\tvTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
    		"}";
    
		
    public String FRAGMENT_SHADER_BASE = "precision lowp float; \n" +    
    		"varying mediump vec2 vTextureCoord; \n" +
    		"uniform sampler2D sTexture; \n" +
    		"void main() \n" +
    		"{ \n" +
    		"\tgl_FragColor = texture2D(sTexture, vTextureCoord); \n" +
    		"}"; 
    		
    protected int mhProgram;
    protected int mhSTMatrixHandle;
    protected int mhTextureCoord;
    protected int mhVertexCoord;
    protected int mTextureTarget;
    protected int mhTexture;
    protected int mOutputWidth, mOutputHeight;
    protected boolean mIsInit = false;
    
    /**
     * Not assigned in this class, so getFilterType() returns null unless it is set elsewhere.
     */
    protected GPUFILTER_TYPE mFilterType;
    
    protected IntBuffer mOldFramebuffer = IntBuffer.allocate(1); 
    
    public BaseFilter()
    {
    	
    }
    
    public GPUFILTER_TYPE getFilterType()
    {
    	return mFilterType;
    }
        
    /**
     * Must run after mhProgram is linked; a name the linked shaders do not use yields a location
     * of -1.
     */
    protected void initHandle()
    {
    	mhSTMatrixHandle = GLES20.glGetUniformLocation(mhProgram, "uSTMatrix");    
        mhVertexCoord = GLES20.glGetAttribLocation(mhProgram, "aPosition");  
        mhTextureCoord = GLES20.glGetAttribLocation(mhProgram, "aTextureCoord");
    	mhTexture = GLES20.glGetUniformLocation(mhProgram, "sTexture");
    }
    
	public void init(int width, int height, boolean isOESTexture) {

		mOutputWidth = width;
		mOutputHeight = height;
		mTextureTarget = GLES20.GL_TEXTURE_2D;
		
		mIsInit = true;
		if(mOldFramebuffer == null) {
			mOldFramebuffer = IntBuffer.allocate(1);
		}
		if(isOESTexture) {
			// The extension directive is prepended so it precedes every shader statement, and the
			// sampler becomes samplerExternalOES, which a texture bound at GL_TEXTURE_EXTERNAL_OES
			// requires.
			FRAGMENT_SHADER_BASE = "#extension GL_OES_EGL_image_external : require\n" + FRAGMENT_SHADER_BASE.replace("uniform sampler2D sTexture;", "uniform samplerExternalOES sTexture;"); 
			mTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
			
		}
		mhProgram = OpenGlUtils.createProgram(VERTEX_SHADER_BASE, FRAGMENT_SHADER_BASE);
		initHandle();
		
        SVLog.i(TAG, "init outputWidth=" + width + " outputHeight=" + height + " isExtTexture" +isOESTexture);
	}
	
	/**
	 * Saves the currently bound framebuffer so a later recoverOldFBO() can restore it. The buffer
	 * is null after destroy(), so neither method may run until init() again.
	 */
	protected void storeOldFBO() {
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mOldFramebuffer);
	}
	
	protected void recoverOldFBO() {		
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOldFramebuffer.get(0));
	}

	protected void drawSquare(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, float[] matrix) {
		
		GLES20.glUseProgram(mhProgram);
		
		// Each vertex takes two floats from each buffer, and four vertices are drawn as a triangle
		// strip, so both buffers must hold at least eight floats.
		GLES20.glVertexAttribPointer(mhVertexCoord, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glEnableVertexAttribArray(mhVertexCoord);
		GLES20.glVertexAttribPointer(mhTextureCoord, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
		GLES20.glEnableVertexAttribArray(mhTextureCoord);
		
		// The sampler uniform is set to unit 0, the same unit the texture is bound to on the next
		// line.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);		
		GLES20.glBindTexture(mTextureTarget, texture);
		GLES20.glUniform1i(mhTexture, 0);
		
		GLES20.glUniformMatrix4fv(mhSTMatrixHandle, 1, false, matrix, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		
		// Attributes are disabled and the texture is unbound afterward, so later GL work does not
		// inherit this state.
		GLES20.glDisableVertexAttribArray(mhVertexCoord);
		GLES20.glDisableVertexAttribArray(mhTextureCoord);
		GLES20.glBindTexture(mTextureTarget, 0);

	}
	
	public boolean getIsInit()
	{
		return mIsInit;
	}
	
	public void destroy() {		
		GLES20.glDeleteProgram(mhProgram);
		if(mOldFramebuffer != null) {
			mOldFramebuffer.clear();
			mOldFramebuffer = null;
		}
		
		mIsInit = false;
		
        SVLog.i(TAG, "destroy");
	}	
}
