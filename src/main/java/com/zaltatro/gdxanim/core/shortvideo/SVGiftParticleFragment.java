/*
 * Hosts a transparent libgdx surface that plays layered "like" particle effects over the screen.
 * playLikeAnim flips the touch y against the screen height and queues three effects under one
 * shared tap index. It switches the GL view to continuous rendering for each tap, and the effect
 * view's OnStopRender callback switches it back off. m_isStoping and m_isDestorying gate playback
 * across the fragment lifecycle. buildGDX needs the container from onCreateView and runs again on
 * configuration change. onDetach releases only the global Gdx references that still point at this
 * fragment.
 */
package com.zaltatro.gdxanim.core.shortvideo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureArray;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.zaltatro.gdxanim.R;

public class SVGiftParticleFragment extends AndroidFragmentApplication implements
		WeakInputProcessor.KeyEventLisenter{
	/**
	 * Null until buildGDX runs, and replaced by a new instance on every rebuild.
	 */
	private SVGiftParticleEffectView particleEffectView;

	private FrameLayout mLibgdxContainer = null;
	private static final String TAG = "SVGiftParticleFragment";
	/**
	 * Makes preDestory run its teardown only once.
	 */
	private boolean m_isDestorying = false;
	/**
	 * True from onStop until the next onStart, and permanently after preDestory; while set,
	 * playLikeAnim ignores taps.
	 */
	private boolean m_isStoping = false;

	private boolean m_isNeedBuild=true;

	/**
	 * Returns 0 when the context or its metrics are null.
	 */
	public static int getScreenHeight(Context ctx) {
		int screenHeight = 0;
		if (ctx != null) {
			DisplayMetrics dm = new DisplayMetrics();
			dm = ctx.getApplicationContext().getResources()
					.getDisplayMetrics();

			if (dm != null) {
				screenHeight = dm.heightPixels;
			}
		}
		return screenHeight;
	}
	
	/**
	 * Counts taps and is passed as the index of all three layers queued for one tap. It is reset
	 * on pause, by resetLikeCount, and when an ANIMATION_TYPE_NONE effect reports finishing.
	 */
	private int likeClickCount=0;
	public void resetLikeCount() {
		this.likeClickCount=0;
		if(null!=this.particleEffectView) {
			this.particleEffectView.setCanDraw(false);
		}
	}
	private PowerManager mPowerManager;
	/**
	 * Returns silently when the activity is gone or finishing, the fragment is stopped, or the
	 * screen is off. The y flip works like this: with a screen height of 1920 and pos.y of 300,
	 * the effect is placed at y = 1620.
	 */
	public void playLikeAnim(PointF pos)
	{
		if(getActivity()==null || getActivity().isFinishing() || m_isStoping || isScreenLock())
			return;
		// particleEffectView 可能尚未初始化
		if(null !=this.particleEffectView)
		{
			// The surface is created with RENDERMODE_WHEN_DIRTY, so continuous rendering must be
			// on for the animation to advance.
			if(getGraphics() != null && !getGraphics().isContinuousRendering()) {
				getGraphics().setContinuousRendering(true);
			}
			PlayAdd(0,6,1000,pos.x,getScreenHeight(getActivity())-pos.y);
		}
	}

	private WeakInputProcessor mInputProcessor = new WeakInputProcessor(this);
	private boolean isLand;

	/**
	 * Increments the counter first, so the three layers of one tap share the same new index. The
	 * particle type is applied only to the third layer; the two icon layers always use types 5 and
	 * 7.
	 */
	public  void PlayAdd(int pathtype,int paticletype,int dur,float x,float y)
	{
		this.likeClickCount++;

		// 点赞按钮 -- 无粒子
		PlayAdd(pathtype,"sv/particle/fx_svideo_like_empty_icon.png",5,dur,x,y,this.likeClickCount);

		// 点赞按钮 -- 动态点赞
		PlayAdd(pathtype,"sv/particle/fx_svideo_like_anim_icon.png",7,dur,x,y,this.likeClickCount);

		// 点赞按钮 -- 粒子
		PlayAdd(pathtype,"sv/particle",paticletype,dur,x,y,this.likeClickCount);
	}
	/**
	 * Maps a type code to a ParticleType and animation pair: 0 gives fire, 6 gives water, 5 gives
	 * a plain icon and 7 gives the STONE animation. Any other code adds nothing.
	 * particleEffectView must already be built; playLikeAnim checks this before calling.
	 */
	public  void PlayAdd(int pathtype, String pathstring,int paticletype,int dur,float x,float y,int indx)
	{
		switch (paticletype) {
			case 0: {
				this.particleEffectView.Add(pathstring, dur, SVGiftParticleEffectView.ParticleType.PARTICLE_TYPE_FIRE,
						SVGiftParticleEffectView.ParticleAnimationType.ANIMATION_TYPE_NULL, isLand, x, y,indx);
				break;
			}
			case 5: {
				this.particleEffectView.Add(pathstring, dur, SVGiftParticleEffectView.ParticleType.PARTICLE_TYPE_NONE,
						SVGiftParticleEffectView.ParticleAnimationType.ANIMATION_TYPE_NONE, isLand, x, y,indx);
				break;
			}
			case 6: {
				this.particleEffectView.Add(pathstring, dur, SVGiftParticleEffectView.ParticleType.PARTICLE_TYPE_WATER,
						SVGiftParticleEffectView.ParticleAnimationType.ANIMATION_TYPE_NULL, isLand, x, y,indx);
				break;
			}
			case 7: {
				this.particleEffectView.Add(pathstring, dur, SVGiftParticleEffectView.ParticleType.PARTICLE_TYPE_NONE,
						SVGiftParticleEffectView.ParticleAnimationType.ANIMATION_TYPE_STONE, isLand, x, y,indx);
				break;
			}
		}

	}
	//执行关闭操作，解除按键与输入监听
	public void preDestory() {
		// After the first call, later calls do nothing. Setting m_isStoping here also blocks any
		// further playLikeAnim calls.
		if(!m_isDestorying) {
			m_isDestorying = true;
			m_isStoping = true;
			setKeyEventLisenter(null);;
			if(input != null){
				input.cancelVibrate();
				input.setInputProcessor(null);
				input.setCatchBackKey(false);
			}
		}
	}

    /**
     * Drops the libgdx managed meshes, textures, cubemaps, texture arrays, shaders and frame
     * buffers registered for this application.
     */
    public void clearManagedCaches() {
        Mesh.clearAllMeshes(this);
        Texture.clearAllTextures(this);
        Cubemap.clearAllCubemaps(this);
        TextureArray.clearAllTextureArrays(this);
        ShaderProgram.clearAllShaderPrograms(this);
        GLFrameBuffer.clearAllFrameBuffers(this);
    }
	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Each global is nulled only if it still holds this fragment's instance, so a libgdx
			// application that has since taken over the globals keeps them.
			if (Gdx.input == getInput()) {
				Gdx.input = null;
			}
			if (Gdx.audio == getAudio()) {
				Gdx.audio = null;
			}
			if (Gdx.files == getFiles()) {
				Gdx.files = null;
			}
			if (Gdx.graphics == getGraphics()) {
				Gdx.graphics = null;
			}
			if (Gdx.net == getNet()) {
				Gdx.net = null;
			}
			if (Gdx.app == this) {
				Gdx.app = null;
			}
		} finally {
			// Runs in finally, so the caches and backend fields are cleared even if a comparison
			// above throws.
			clearManagedCaches();
			input = null;
			audio = null;
			files = null;
			graphics = null;
			net = null;
		}
	}

	@Override
	public void onDestroy() {
		// Detaches input before super.onDestroy tears the backend down.
		preDestory();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Level 0 is libgdx's LOG_NONE, which turns libgdx logging off.
		setLogLevel(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept so that buildGDX and cleanGDX can swap the GL view inside it.
		mLibgdxContainer = (FrameLayout) inflater.inflate(
				R.layout.fx_fragment_libgdx_anim, null);

		return mLibgdxContainer;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		buildGDX();
	
		// Computed after buildGDX; Add reads isLand only when an effect is queued, so it is set in
		// time for the first tap.
		isLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	
	}
	public void cleanGDX()
	{
		// Exceptions from disposing the effect view are swallowed so the container is still
		// emptied. mLibgdxContainer must be non-null, which means onCreateView has run.
		try {
			if(null!=this.particleEffectView) {
				this.particleEffectView.dispose();
				this.particleEffectView.setCanDraw(false);
				this.particleEffectView.setOnStateListener(null);
			}
		}catch (Exception e){
		}
		mLibgdxContainer.removeAllViews();
	}

	public  void buildGDX() {
		
		this.particleEffectView= new SVGiftParticleEffectView();
		particleEffectView.setOnStateListener(new SVGiftParticleEffectView.OnStateListener() {
			@Override
			public void OnBegin(SVGiftParticleEffectView.ParticleAnimationType particleAnimationType) {
			}

			@Override
			public void OnFinish(SVGiftParticleEffectView.ParticleAnimationType particleAnimationType) {
				// Only the empty-icon layer (type 5) uses ANIMATION_TYPE_NONE, so its finishing
				// ends the tap sequence and resets the counter.
				if(particleAnimationType== SVGiftParticleEffectView.ParticleAnimationType.ANIMATION_TYPE_NONE){
					likeClickCount = 0;
				}
			}

			@Override
			public void OnStopRender(boolean bStop) {
				setNoContinusRender(bStop);
			}
		});
		
		// Scales density relative to 3, so a density of 3.0 gives 1.0 and a density of 2.0 gives
		// about 0.667.
		float displayDensity = getResources().getDisplayMetrics().density/3;
		particleEffectView.setDisplayDensity(displayDensity);

		View effectview = CreateGLAlpha(particleEffectView);

		// Clearing first keeps exactly one GL view in the container across rebuilds.
		mLibgdxContainer.removeAllViews();
		mLibgdxContainer.addView(effectview);
		
		// input is created by initializeForView inside CreateGLAlpha, so these calls must come
		// after it. Catching the back key keeps it from going to the system.
		input.setInputProcessor(mInputProcessor);
		input.setCatchBackKey(true);
	}
	public void setNoContinusRender(boolean bstop){
		// Turns rendering off only while the fragment is not being removed, the activity is not
		// finishing and rendering is currently continuous; the argument is not read.
		if(!isRemoving() && !getActivity().isFinishing() && getGraphics() != null && getGraphics().isContinuousRendering()) {
			getGraphics().setContinuousRendering(false);
		}
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
		// The flag is cleared before super.onStart, so taps are accepted as soon as the fragment
		// restarts; drawing is switched off on both start and stop.
		m_isStoping = false;
		super.onStart();
		if(null!=this.particleEffectView)
		{
			this.particleEffectView.setCanDraw(false);
		}
	}

	@Override
	public void onStop() {
		m_isStoping=true;
		if(null!=this.particleEffectView)
		{
			this.particleEffectView.setCanDraw(false);
		}
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		

	}

	@Override
	public void onPause() {
		try {
            // Clears the like counter before pausing the backend. Exceptions are logged and not
            // rethrown.
            resetLikeCount();
			super.onPause();
			Log.d(TAG, "the pause is called");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Recomputed before the rebuild so that new effects use the new orientation.
		isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		
		mLibgdxContainer.removeAllViews();
		buildGDX();
	}
	
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	    private View CreateGLAlpha(ApplicationListener gl) {
	        // 8-bit channels including alpha give the surface the alpha it needs to show through.
	        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
	        cfg.a = 8;
	        cfg.b = 8;
	        cfg.g = 8;
	        cfg.r = 8;
	        View view =initializeForView(gl, cfg);
	        // The transparency settings apply only when the backend returned a SurfaceView. It is
	        // drawn on top of other content and renders only when requested or when continuous
	        // rendering is turned on.
	        if (view instanceof SurfaceView) {
	            GLSurfaceView glView = (GLSurfaceView) graphics.getView();
	            // set transparent
	            glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
	            glView.setZOrderMediaOverlay(true);
	            glView.setZOrderOnTop(true);
	            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	        }
	        return view;
	    }
	    
	/**
	 * The PowerManager is looked up once and cached. Returns true only when the screen is reported
	 * off; if anything throws it returns false, so playback is allowed.
	 */
	private boolean isScreenLock() {
		boolean result = false;

		try {
			if(mPowerManager == null){
				mPowerManager = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
			}
			
			boolean open = false;
			if(mPowerManager != null){
				open = mPowerManager.isScreenOn();
			}
			result = !open;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}
	
	public void remove() {
		// Acts only while the fragment is attached and its activity is alive.
		// commitAllowingStateLoss lets the removal go through even after state has been saved; any
		// Throwable is swallowed.
		if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
			try {
					getFragmentManager().beginTransaction().remove(this)
							.commitAllowingStateLoss();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Outside listener that onKeyBackDown forwards to; preDestory sets it to null.
	 */
	private KeyEventLisenter mKeyEventLisener;
	public void setKeyEventLisenter(KeyEventLisenter lisenter){
		mKeyEventLisener = lisenter;
	}
	public interface KeyEventLisenter{
		public void onKeyBackDown();
	};
	@Override
	public void onKeyBackDown() {
		if(mKeyEventLisener != null){
			mKeyEventLisener.onKeyBackDown();
		}
	}
}
