/*
 * Wraps one EditFilterGroup for editing and gates each call on mIsInit. The constructor creates
 * the group and, when the lyric file exists, a LyricLoad. init creates the resource loader and
 * effect context, initialises the group, adds its filters and pushes the surface size into the
 * picture and screen params. The set methods hand caller parameters to UpdateParamTools with the
 * group and the stored surface size, and processData forwards frames. destroy releases the loader,
 * context and group; before init and after destroy, the setters and processData do nothing.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.EGLContext;

import com.zaltatro.shortvideo.media.ResourceLoad;
import com.zaltatro.shortvideo.media.api.effect.AnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.CurveAnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.GifBackParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.utils.FileUtils;
import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.UpdateParamTools;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.effect.lyric.LyricLoad;
import com.zaltatro.shortvideo.media.effect.pictureTemplate.PictureTemplateParam;

import java.util.List;

public class EditFilterGroupManager {
    private final String TAG = EditFilterGroupManager.class.getSimpleName();
    /**
     * Created in the constructor and never reassigned, so the null checks below only guard
     * construction.
     */
    private EditFilterGroup mEditFilterGroup = null;
    /**
     * Set only at the end of init and cleared by destroy; every setter and processData check it.
     */
    private boolean mIsInit = false;
    private ResourceLoad mResourceLoad = null;
    private LyricLoad mLyricLoad = null;
    private MediaEffectContext mMediaEffectContext = null;
    /**
     * Last surface size given to init or setSurfaceSize, which the setters that need it forward to
     * UpdateParamTools.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    public EditFilterGroupManager(String lyricFilePath) {
        mEditFilterGroup = new EditFilterGroup();
        // A null or empty path means no lyrics. A path to a missing file returns early and also
        // leaves mLyricLoad null, so setDynamicLyricParam later receives null.
        if (null != lyricFilePath && !lyricFilePath.equals("")) {
            //判断lyricFileName是否存在
            boolean bFlag = FileUtils.isFileExist(lyricFilePath);
            if (false == bFlag) {
                return;
            }
            mLyricLoad = new LyricLoad(lyricFilePath);
        }
    }

    public void init(EGLContext eglContext, int textureWidth, int textureHeight, int surfaceWidth, int surfaceHeight) {
        if (mEditFilterGroup != null) {
            mSurfaceWidth = surfaceWidth;
            mSurfaceHeight = surfaceHeight;
            // ResourceLoad and MediaEffectContext are rebuilt on each init and released in
            // destroy.
            mResourceLoad = new ResourceLoad(eglContext);
            if (mLyricLoad != null) {
                mLyricLoad.init(eglContext, surfaceWidth, surfaceHeight);
            }
            mMediaEffectContext = new MediaEffectContext();
            mMediaEffectContext.init();
            // The group's init runs before the filters are added, so its MediaEffectAPI and
            // private filters already exist.
            mEditFilterGroup.init(textureWidth, textureHeight);

            //加入各种滤镜
            mEditFilterGroup.addFilter(18);
            mEditFilterGroup.addFilter(102);
            mEditFilterGroup.addFilter(110);
            mEditFilterGroup.addFilter(32);
            mEditFilterGroup.addFilter(111);
            mEditFilterGroup.addFilter(107);
            mEditFilterGroup.addFilter(113);
            PictureFilter pictureFilter = new PictureFilter();
            mEditFilterGroup.addFilter(pictureFilter);
            mEditFilterGroup.addFilter(30);
            mEditFilterGroup.addFilter(31);
            mEditFilterGroup.addFilter(108);
            mEditFilterGroup.addFilter(105);

            // 100：图片参数，106：屏幕参数
            PictureParam pictureParam = new PictureParam();
            pictureParam.mSurfaceWidth = surfaceWidth;
            pictureParam.mSurfaceHeight = surfaceHeight;
            mEditFilterGroup.updateParam(100, pictureParam);

            ScreenParam screenParam = new ScreenParam();
            screenParam.mSurfaceWidth = surfaceWidth;
            screenParam.mSurfaceHeight = surfaceHeight;
            mEditFilterGroup.updateParam(106, screenParam);

            mIsInit = true;

            MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight + " surfaceWidth=" + surfaceWidth
                    + " surfaceHeight=" + surfaceHeight);
        }
    }

    /**
     * 设置纹理尺寸，转交给滤镜组
     * */
    public void setTextureSize(int width, int height) {
        if (mEditFilterGroup != null) {
            mEditFilterGroup.setTextureSize(width, height);
        }
    }

    public void destroy() {
        // The loader and context are released even when init never finished, but the group is
        // destroyed only if init completed. The group object itself is kept, and mIsInit then
        // blocks processData.
        if (mResourceLoad != null) {
            mResourceLoad.release();
            mResourceLoad = null;
        }
        if (mMediaEffectContext != null) {
            mMediaEffectContext.destroy();
            mMediaEffectContext = null;
        }

        if (mEditFilterGroup != null && true == mIsInit) {
            mEditFilterGroup.destory();
            mIsInit = false;
            MediaEffectLog.i(TAG, "destroy");
        }
    }

    public void setSurfaceSize(int width, int height) {
        // The size is stored even when it is not pushed, so setters called after init still use
        // it. For example, setSurfaceSize(0, 1080) updates the fields but skips every filter
        // update.
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mIsInit && mEditFilterGroup != null && width > 0 && height > 0) {
            // Existing params are fetched and modified so their other fields survive; a new one is
            // created only when the group has none for that type.
            GifBackParam gifBackParam = (GifBackParam) mEditFilterGroup.getParam(107);
            if (gifBackParam == null) {
                gifBackParam = new GifBackParam();
            }
            gifBackParam.mSurfaceWidth = width;
            gifBackParam.mSurfaceHeight = height;
            mEditFilterGroup.updateParam(107, gifBackParam);

            PictureParam pictureParam = (PictureParam) mEditFilterGroup.getParam(100);
            if (pictureParam == null) {
                pictureParam = new PictureParam();
            }
            pictureParam.mSurfaceWidth = width;
            pictureParam.mSurfaceHeight = height;
            mEditFilterGroup.updateParam(100, pictureParam);

            // The screen param is always rebuilt from scratch, with only the size set.
            ScreenParam screenParam = new ScreenParam();
            screenParam.mSurfaceWidth = width;
            screenParam.mSurfaceHeight = height;
            mEditFilterGroup.updateParam(106, screenParam);

            SplitScreenParam splitScreenParam = (SplitScreenParam) mEditFilterGroup.getParam(111);
            if (splitScreenParam == null) {
                splitScreenParam = new SplitScreenParam();
            }
            splitScreenParam.mSurfaceWidth = width;
            splitScreenParam.mSurfaceHeight = height;
            mEditFilterGroup.updateParam(111, splitScreenParam);

            // Lyrics are resized only when the constructor loaded a lyric file.
            if (mLyricLoad != null) {
                mLyricLoad.setSurfaceSize(width, height);
            }
            MediaEffectLog.i(TAG, "setSurfaceSize width=" + width + " height=" + height);
        }
    }

    public void setTimeEffectType(int nFlag) {
        if (true == mIsInit) {
            //根据flag设置视频的播放效果
            UpdateParamTools.setTimeEffectType(nFlag, mEditFilterGroup);
        }
    }

    public void filterSwitch(String oldFilter, float oldFilterStrength, String newFilter, float newFilterStrength, float xOffset) {
        if (true == mIsInit) {
            UpdateParamTools.filterSwitch(oldFilter, oldFilterStrength, newFilter, newFilterStrength, xOffset, mEditFilterGroup);
        }
    }

    public void setPictureParam(PictureParamNode pictureParamNode) {
        if (true == mIsInit) {
            // The picture, gif, animation, split-screen and template setters also pass the stored
            // surface size from the most recent init or setSurfaceSize call.
            UpdateParamTools.setPictureParam(pictureParamNode, mEditFilterGroup, mSurfaceWidth, mSurfaceHeight);
        }
    }

    public void setGifBackParam(List<GifBackParamNode> gifBackParamNodeList) {
        if (true == mIsInit) {
            UpdateParamTools.setGifBackParam(gifBackParamNodeList, mEditFilterGroup, mSurfaceWidth, mSurfaceHeight);
        }
    }

    public void setTranslateParam(List<TranslateParamNode> translateParamNodeList) {
        if (true == mIsInit) {
            UpdateParamTools.setTranslateParam(translateParamNodeList, mEditFilterGroup);
        }
    }

    public void setAnimationParam(List<AnimationParamNode> animationParamNodeList) {
        if (true == mIsInit) {
            UpdateParamTools.setAnimationParam(animationParamNodeList, mEditFilterGroup, mSurfaceWidth, mSurfaceHeight, mResourceLoad);
        }
    }

    public void setPictureDynamicParam(List<PictureDynamicParamNode> pictureDynamicParamNodeList) {
        if (true == mIsInit) {
            UpdateParamTools.setPictureDynamicParam(pictureDynamicParamNodeList, mEditFilterGroup);
        }
    }

    public void setSplitScreenParam(List<SplitScreenParamNode> splitScreenParamNodeList) {
        if (true == mIsInit) {
            UpdateParamTools.setSplitScreenParam(splitScreenParamNodeList, mEditFilterGroup, mSurfaceWidth, mSurfaceHeight);
        }
    }

    public void setCurveAnimationParam(List<CurveAnimationParamNode> curveAnimationParamNodeList) {
        if (true == mIsInit) {
            UpdateParamTools.setCurveAnimationParam(curveAnimationParamNodeList, mEditFilterGroup);
        }
    }

    public void setDynamicLyricParam(int nFlag, long jOffsetPTSMS, boolean showLyric) {
        if (true == mIsInit) {
            // mLyricLoad may be null here when no lyric file was given or found.
            UpdateParamTools.setDynamicLyricParam(nFlag, jOffsetPTSMS, showLyric, mMediaEffectContext, mLyricLoad, mEditFilterGroup);
        }
    }

    public void setPictureTemplateParam(PictureTemplateParam pictureTemplateParam) {
        if (true == mIsInit) {
            UpdateParamTools.setPictureTemplateParam(pictureTemplateParam, mEditFilterGroup, mSurfaceWidth, mSurfaceHeight);
        }
    }

    public void processData(MediaData mediaData) {
        if (mEditFilterGroup != null && true == mIsInit) {
            // The group's return value is dropped; filters report their results by updating
            // mediaData.
            mEditFilterGroup.processData(mediaData);
        }
    }
}
