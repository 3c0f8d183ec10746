/*
 * Wraps a native effect engine behind Java methods, each of which passes its arguments unchanged
 * to a static native method and returns that method's result. The filter methods and
 * setGlobalFilePath pass the engine handle held in mEngine, so init must run before them and
 * destroy after them. The texture, framebuffer and pixel-format helpers take no handle and work
 * without init. The static getLyricPng runs the other way: native code calls it to have one shared
 * MVLyricPng draw lyric images.
 */
package com.zaltatro.shortvideo.media.effect.base;

import com.zaltatro.shortvideo.media.common.MVLyricPng;
import com.zaltatro.shortvideo.media.effect.annotations.CalledByNative;

public class MediaEffectAPI {
	/**
	 * Engine handle from createEngineNative; it is 0 from construction until init sets it, and it
	 * is the engine argument of every engine-bound native call.
	 */
	int mEngine;
	/**
	 * Static, so one instance serves every MediaEffectAPI object; it is created on the first
	 * getLyricPng call and reused after that.
	 */
	private static MVLyricPng mLyricTool = null;
	
	@CalledByNative
	public static void getLyricPng(int width, int height, byte[] content, byte[] fontsPath, int alpha){
		
		// The byte arrays from native code are decoded with the platform default charset.
		String content_param = new String(content);
		String fontsPath_param = new String(fontsPath);
		if(mLyricTool == null) {
			mLyricTool = new MVLyricPng();
		}
		mLyricTool.GetLyricPng(width, height, content_param, fontsPath_param, alpha);
	}
	
	public MediaEffectAPI(){
		mEngine = 0;
	}
	
	public void init(){
		// Must run before createFilter, destroyFilter, setFilterParam, renderFilter and
		// setGlobalFilePath, since until then they pass the constructor's 0 as the engine.
		mEngine = createEngineNative();
	}
	
	public void destroy(){
		destroyEngineNative(mEngine);
	}
	
	public int createFilter(int filterId, FilterInitParam param){
		return createFilterNative(mEngine, filterId, param);
	}
	
	public int destroyFilter(int filterId){
		return destroyFilterNative(mEngine, filterId);
	}
	
	public int setFilterParam(int filterId, FilterParam param){
		return setFilterParamNative(mEngine, filterId, param);
	}
	
	/**
	 * texturesIn and its count inputNum reach native code as given; nothing here checks that
	 * inputNum matches the array length.
	 */
	public int renderFilter(int filterId, TextureData[] texturesIn, int inputNum, TextureData textureOut, RenderParam param){
		return renderFilterNative(mEngine, filterId, texturesIn, inputNum, textureOut, param);
	}
	
	public int setGlobalFilePath(int type, String path){
		return setGlobalFilePathNative(mEngine, type, path);
	}
	
	/**
	 * Like the other texture, framebuffer and conversion helpers below, this needs no engine
	 * handle.
	 */
	public int creataTexture(int[] texture, int width, int height){
		return creataTextureNative(texture, width, height);
	}
	
	public int deleteTexture(int texture){
		return deleteTextureNative(texture);
	}
	
	public int updateTexture(int texture, int width, int height, byte[] data){
		return updateTextureNative(texture, width, height, data);
	}
	
	public int createFramebuffers(int[] framebuffers, int[] textures, int n, int width, int height){
		return createFramebuffersNative(framebuffers, textures, n, width, height);
	}
	
	public int deleteFramebuffers(int[] framebuffers, int[] textures, int n){
		return deleteFramebuffersNative(framebuffers, textures, n);
	}
	
	/**
	 * offset, the strides and outData go to native code unchanged; Java makes no size check on
	 * either buffer.
	 */
	public int i420ToNV21(byte[] data, int offset, int width, int height, int strideWidth, int strideHeight, byte[] outData){
		return i420ToNV21Native(data, offset, width, height, strideWidth, strideHeight, outData);
	}
	
	/**
	 * Static, so it can be called without an instance or init.
	 */
	public static void nv12DownSample(byte[] src, byte[] dst, int sourceWidth,
			int sourceHeight, int destWidth, int destHeight) {
		nv12DownSampleNative(src, dst, sourceWidth, sourceHeight, destWidth, destHeight);
	}

	private static native int createEngineNative();
	private static native void destroyEngineNative(int engine);

	private static native int createFilterNative(int engine, int filterId, FilterInitParam param);
	private static native int destroyFilterNative(int engine, int filterId);
	private static native int setFilterParamNative(int engine, int filterId, FilterParam param);
	private static native int renderFilterNative(int engine, int filterId, TextureData[] texturesIn, int inputNum, TextureData textureOut, RenderParam param);
	
	private static native int setGlobalFilePathNative(int engine, int type, String path);
	
	private static native int creataTextureNative(int[] texture, int width, int height);
	private static native int deleteTextureNative(int texture);
	private static native int updateTextureNative(int texture, int width, int height, byte[] data);
	private static native int createFramebuffersNative(int[] framebuffers, int[] textures, int n, int width, int height);
	private static native int deleteFramebuffersNative(int[] framebuffers, int[] textures, int n);
	private static native int i420ToNV21Native(byte[] data, int offset, int width, int height, int strideWidth, int strideHeight, byte[] outData);
	
	private static native void nv12DownSampleNative(byte[] src, byte[] dst, int sourceWidth, int sourceHeight, int destWidth, int destHeight);
}
