/*
 * Holds one lyric quad: where it sits on screen in normalized device coordinates, which part of
 * the lyric texture fills it, and the time window in which it is visible. The lyric filters read
 * these public fields directly and skip a quad whenever the current PTS falls outside its start
 * and end times.
 */
package com.zaltatro.shortvideo.media.effect.lyric;

public class CoordInfo {
	public float       mVertexCoordLeft;					                                    /* 顶点坐标左x[-1.0,1.0]*/
	public float       mVertexCoordRight;						    						    /* 顶点坐标右x[-1.0,1.0]*/
	public float       mVertexCoordTop;							    		                /* 顶点坐标上y[-1.0,1.0]*/
	public float       mVertexCoordDown;						    						    /* 顶点坐标下y[-1.0,1.0]*/
	public float       mTextureCoordLeft;						    						    /* 纹理坐标左u[0,1.0]*/
	public float       mTextureCoordRight;						    	                    /* 纹理坐标右u[0,1.0]*/
	public float	   mTextureCoordTop;							    		            /* 纹理坐标上v[0,1.0]*/
	public float	   mTextureCoordDown;					   						        /* 纹理坐标下v[0,1.0]*/
	public float	   mStartTime;				 	        	                                /* 开始时间戳,[0,max]*/
	public float	   mEndTime;					    				                    /* 结束时间戳,[0,max]*/
	/**
	 * The defaults give a full-screen quad that samples the whole texture. A start and end of -1
	 * put any PTS of 0 or more past the end, so the filters skip a quad left at its defaults.
	 */
	public CoordInfo(){
		mVertexCoordLeft   = -1.0f;
		mVertexCoordRight  = 1.0f;
		mVertexCoordTop    = 1.0f;
		mVertexCoordDown   = -1.0f;
		mTextureCoordLeft  = 0.0f;
		mTextureCoordRight = 1.0f;
		mTextureCoordTop   = 1.0f;
		mTextureCoordDown  = 0.0f;
		mStartTime         = -1.0f;
		mEndTime           = -1.0f;
	}

    /**
     * Copies all ten fields one by one, so info must not be null.
     */
    public void copyValueFrom(CoordInfo info){
        mVertexCoordLeft   = info.mVertexCoordLeft;
        mVertexCoordRight  = info.mVertexCoordRight;
        mVertexCoordTop    = info.mVertexCoordTop;
        mVertexCoordDown   = info.mVertexCoordDown;
        mTextureCoordLeft  = info.mTextureCoordLeft;
        mTextureCoordRight = info.mTextureCoordRight;
	    mTextureCoordTop   = info.mTextureCoordTop;
        mTextureCoordDown  = info.mTextureCoordDown;
        mStartTime         = info.mStartTime;
        mEndTime           = info.mEndTime;
    }
}
