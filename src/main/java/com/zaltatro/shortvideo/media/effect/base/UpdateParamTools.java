/*
 * Turns caller-supplied effect settings into per-effect param objects and pushes them into the
 * FilterGroup passed in, creating the matching filter the first time an effect becomes active.
 * Every setter follows one pattern: ask the group whether a filter of its type id is present,
 * build a fresh param from the arguments, then, if the input counts as active, add the filter when
 * absent and call updateParam; if the input counts as inactive, only update a filter that is
 * already there. No method here ever removes a filter, so switching an effect off sends a param
 * carrying the off values instead. The class keeps no state of its own besides TAG; all state
 * lives in the group, and every method returns at once when the group is null.
 * setDynamicLyricParam departs from the pattern by choosing between two filter ids from the show
 * mode.
 */
package com.zaltatro.shortvideo.media.effect.base;

import com.zaltatro.shortvideo.media.AnimationFilter;
import com.zaltatro.shortvideo.media.AnimationParam;
import com.zaltatro.shortvideo.media.ResourceLoad;
import com.zaltatro.shortvideo.media.api.effect.AnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.CurveAnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.GifBackParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.effect.BeautyFaceFilter;
import com.zaltatro.shortvideo.media.effect.BeautyFaceParam;
import com.zaltatro.shortvideo.media.effect.BigEyeFilter;
import com.zaltatro.shortvideo.media.effect.BigEyeParam;
import com.zaltatro.shortvideo.media.effect.CurveAnimationFilter;
import com.zaltatro.shortvideo.media.effect.CurveAnimationParam;
import com.zaltatro.shortvideo.media.effect.FilterGroup;
import com.zaltatro.shortvideo.media.effect.GifBackFilter;
import com.zaltatro.shortvideo.media.effect.GifBackParam;
import com.zaltatro.shortvideo.media.effect.LogoFilter;
import com.zaltatro.shortvideo.media.effect.LogoParam;
import com.zaltatro.shortvideo.media.effect.LookupFilter;
import com.zaltatro.shortvideo.media.effect.LookupParam;
import com.zaltatro.shortvideo.media.effect.LyricFilter;
import com.zaltatro.shortvideo.media.effect.LyricParam;
import com.zaltatro.shortvideo.media.effect.MediaEffectContext;
import com.zaltatro.shortvideo.media.effect.PictureFilter;
import com.zaltatro.shortvideo.media.effect.PictureParam;
import com.zaltatro.shortvideo.media.effect.SplitScreenFilter;
import com.zaltatro.shortvideo.media.effect.SplitScreenParam;
import com.zaltatro.shortvideo.media.effect.Sticker2DFilter;
import com.zaltatro.shortvideo.media.effect.Sticker2DParam;
import com.zaltatro.shortvideo.media.effect.Sticker3DFilter;
import com.zaltatro.shortvideo.media.effect.Sticker3DParam;
import com.zaltatro.shortvideo.media.effect.ThinFaceFilter;
import com.zaltatro.shortvideo.media.effect.ThinFaceParam;
import com.zaltatro.shortvideo.media.effect.TranslateFilter;
import com.zaltatro.shortvideo.media.effect.TranslateParam;
import com.zaltatro.shortvideo.media.effect.UnityPictureDynamicFilter;
import com.zaltatro.shortvideo.media.effect.UnityPictureDynamicParam;
import com.zaltatro.shortvideo.media.effect.UnityTimeEffectFilter;
import com.zaltatro.shortvideo.media.effect.UnityTimeEffectParam;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.effect.lyric.DynamicLyricFilter;
import com.zaltatro.shortvideo.media.effect.lyric.DynamicLyricParam;
import com.zaltatro.shortvideo.media.effect.lyric.DynamicLyricShakeFilter;
import com.zaltatro.shortvideo.media.effect.lyric.LyricLoad;
import com.zaltatro.shortvideo.media.effect.pictureTemplate.PictureTemplateFilter;
import com.zaltatro.shortvideo.media.effect.pictureTemplate.PictureTemplateParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Update Effect parameter tool class, in this class need to change the effect parameters passed down
 */
public class UpdateParamTools {
    /**
     * Log tag for every MediaEffectLog call in this class; it is public and not final, so any
     * caller can reassign it.
     */
    public static String TAG = UpdateParamTools.class.getSimpleName();

    /**
     * Set beauty parameters
     *
     * @param blur           Fuzzy degree
     * @param white          Whitening degree
     * @param lookupPath     Beauty specific lookup file path
     * @param filterGroup The preposition filter
     */
    public static void setBeautyFaceParam(
            float blur,
            float white,
            String lookupPath,
            FilterGroup filterGroup) {
        // A null group makes the call a silent no-op: nothing is built, added or logged.
        if (filterGroup == null) return;

        // Presence is read once, before the param is built, so both branches below can decide
        // between creating the filter and merely updating it; the same id 14 is used for this
        // lookup and for both updateParam calls.
        boolean bIsAdd = filterGroup.hasFilter(14);

        // The param is filled with the caller's raw values before the active check, so the on and
        // off branches both send exactly what was passed in.
        BeautyFaceParam mBeautyFaceParam = new BeautyFaceParam();
        mBeautyFaceParam.blur = blur;
        mBeautyFaceParam.white = white;
        mBeautyFaceParam.lookupImagePath = lookupPath;

        /**
		 * if blur or white parameter is greater than 0,and lookupImagePath isn't empty
		 * then beauty switch opened,else turn off the beauty switch
		 */
        if ((blur > 0.0f || white > 0.0f) &&
                (lookupPath != null && !lookupPath.equals(""))) {
            // The filter is created only when hasFilter reported none, so repeated active calls
            // reuse one filter and just refresh its param.
            if (false == bIsAdd) {
                BeautyFaceFilter mBeautyFaceFilter = new BeautyFaceFilter();
                filterGroup.addFilter(mBeautyFaceFilter);
                MediaEffectLog.i(TAG, "setBeautyFaceParam addFilter FILTER_TYPE_BEAUTY_FACEU");
            }
            filterGroup.updateParam(14,
                    mBeautyFaceParam);
            MediaEffectLog.i(TAG, "setBeautyFaceParam" + mBeautyFaceParam.toString());
        } else {
            // Inactive input never creates a filter; an existing one still gets the param, e.g.
            // blur 0 and white 0 with any path, or blur 0.5 with a null path, are both sent so the
            // filter picks up the off values.
            if (true == bIsAdd) {
                filterGroup.updateParam(14,
                        mBeautyFaceParam);
                MediaEffectLog.i(TAG, "setBeautyFaceParam" + mBeautyFaceParam.toString());
            }
        }
    }

    /**
     * Set the eye to shape the filter parameters
     */
    public static void setBigEyeParam(
            float bigEyeLevel,
            FilterGroup filterGroup) {
        if (filterGroup == null) return;

        // Id 19 is used for the lookup and both updates; the level is the only input and goes
        // straight into range.
        boolean bIsAdd = filterGroup.hasFilter(19);

        BigEyeParam mBigEyeParam = new BigEyeParam();
        mBigEyeParam.range = bigEyeLevel;

        // Any positive level activates; 0 or a negative level takes the else path, which forwards
        // the value unchanged, e.g. -0.2 reaches an existing filter as range -0.2.
        if (bigEyeLevel > 0.0f) {
            if (false == bIsAdd) {
                BigEyeFilter mBigEyeFilter = new BigEyeFilter();
                filterGroup.addFilter(mBigEyeFilter);
                MediaEffectLog.i(TAG, "setBigEyeParam addFilter FILTER_TYPE_BIGEYE");
            }
            filterGroup.updateParam(19,
                    mBigEyeParam);
            MediaEffectLog.i(TAG, "setBigEyeParam" + mBigEyeParam.toString());
        } else {
            if (true == bIsAdd) {
                filterGroup.updateParam(19,
                        mBigEyeParam);
                MediaEffectLog.i(TAG, "setBigEyeParam" + mBigEyeParam.toString());
            }
        }
    }

    /**
     * Set the thin face filter parameters
     */
    public static void setThinFaceParam(
            float thinFaceLevel,
            FilterGroup filterGroup) {
        if (filterGroup == null) return;

        // Same on/off pattern as the big-eye setter, keyed on id 20; a level of 0 leaves a missing
        // filter missing and sends 0 to an existing one.
        boolean bIsAdd = filterGroup.hasFilter(20);

        ThinFaceParam mThinFaceParam = new ThinFaceParam();
        mThinFaceParam.range = thinFaceLevel;

        if (thinFaceLevel > 0.0f) {
            if (false == bIsAdd) {
                ThinFaceFilter  mThinFaceFilter = new ThinFaceFilter();
                filterGroup.addFilter( mThinFaceFilter);
                MediaEffectLog.i(TAG, "setThinFaceParam addFilter FILTER_TYPE_THINFACE");
            }
            filterGroup.updateParam(20,
                    mThinFaceParam);
            MediaEffectLog.i(TAG, "setThinFaceParam" + mThinFaceParam.toString());
        } else {
            if (true == bIsAdd) {
                filterGroup.updateParam(20,
                        mThinFaceParam);
                MediaEffectLog.i(TAG, "setThinFaceParam" + mThinFaceParam.toString());
            }
        }
    }

    /**
     * Cutting tone of the filter parameter
     */
    public static void filterSwitch(
            String filter1Path,
            float filter1Range,
            String filter2Path,
            float filter2Range,
            float changeValue,
            FilterGroup filterGroup) {
        if (filterGroup == null) return;
        // One filter under id 18 carries both lookup tables, so switching between two tones is a
        // single param update rather than two filters.
        boolean bIsAdd = filterGroup.hasFilter(18);

        // Both paths, both ranges and the slide value are copied before the active check, so an
        // off update still carries every value the caller passed.
        LookupParam mLookupParam = new LookupParam();
        mLookupParam.path = filter1Path;
        mLookupParam.range = filter1Range;
        mLookupParam.path1 = filter2Path;
        mLookupParam.range1 = filter2Range;
        mLookupParam.slideValue = changeValue;

        // Active when either side has a non-empty path and a positive range, e.g. a null first
        // path with second path "b" at range 0.8 still activates; a non-empty path at range 0
        // counts as off for that side.
        if ((filter1Path != null && !filter1Path.equals("") && filter1Range > 0.0f) ||
                (filter2Path != null && !filter2Path.equals("") && filter2Range > 0.0f)) {
            if (false == bIsAdd) {
                LookupFilter mLookUpFilter = new LookupFilter();
                filterGroup.addFilter(mLookUpFilter);
                MediaEffectLog.i(TAG, "filterSwitch addFilter FILTER_TYPE_LOOKUP");
            }
            filterGroup.updateParam(18,
                    mLookupParam);
            MediaEffectLog.i(TAG, "filterSwitch" + mLookupParam.toString());
        } else {
            // With both sides off, an existing lookup filter receives the param holding the empty
            // paths or zero ranges.
            if (true == bIsAdd) {
                filterGroup.updateParam(18,
                        mLookupParam);
                MediaEffectLog.i(TAG, "filterSwitch" + mLookupParam.toString());
            }
        }

    }

    /**
     * Set two-dimensional paste type parameters
     *
     * @param jsonPath       Json
     * @param jsonParentPath Json parent path
     * @param filterGroup The preposition filter
     */
    public static void setSticker2DFilter(String jsonPath,
                                           String jsonParentPath,
                                           FilterGroup filterGroup) {
        if (filterGroup == null) return;
        // The 2D sticker uses id 21 for the lookup and both updates.
        boolean bIsAdd = filterGroup.hasFilter(21);

        Sticker2DParam mSticker2DParam = new Sticker2DParam();
        mSticker2DParam.jsonPath = jsonPath;
        mSticker2DParam.jsonParentPath = jsonParentPath;

        // Both paths must be non-null and non-empty; a single empty path is enough to treat the
        // sticker as off.
        if (jsonPath != null && !jsonPath.equals("") && jsonParentPath != null && !jsonParentPath.equals("")) {
            if (false == bIsAdd) {
                Sticker2DFilter mSticker2DFilter = new Sticker2DFilter();
                filterGroup.addFilter(mSticker2DFilter);
                MediaEffectLog.i(TAG, "setSticker2DFilter addFilter FILTER_TYPE_2DSTICKER");
            }
            filterGroup.updateParam(21,
                    mSticker2DParam);
            MediaEffectLog.i(TAG, "setSticker2DFilter" + mSticker2DParam.toString());
        } else {
            if (true == bIsAdd) {
                filterGroup.updateParam(21,
                        mSticker2DParam);
                MediaEffectLog.i(TAG, "setSticker2DFilter" + mSticker2DParam.toString());
            }
        }
    }

    /**
     * Setting Three Dimensional Parameter Setting Method
     *
     * @param jsonPath       Json path
     * @param jsonParentPath Json parent path
     * @param filterGroup Rear filter
     */
    public static void setSticker3DFilter(String jsonPath,
                                           String jsonParentPath,
                                           FilterGroup filterGroup) {
        if (filterGroup == null) return;
        // Same rule as the 2D sticker, but keyed on id 23 and backed by Sticker3DFilter.
        boolean bIsAdd = filterGroup.hasFilter(23);

        Sticker3DParam mSticker3DParam = new Sticker3DParam();
        mSticker3DParam.jsonPath = jsonPath;
        mSticker3DParam.jsonParentPath = jsonParentPath;

        // Either path null or empty sends the param only to a sticker filter that already exists.
        if (jsonPath != null && !jsonPath.equals("") && jsonParentPath != null && !jsonParentPath.equals("")) {
            if (false == bIsAdd) {
                Sticker3DFilter mSticker3DFilter = new Sticker3DFilter();
                filterGroup.addFilter(mSticker3DFilter);
                MediaEffectLog.i(TAG, "setSticker3DFilter addFilter FILTER_TYPE_3DSTICKER");
            }
            filterGroup.updateParam(23,
                    mSticker3DParam);
            MediaEffectLog.i(TAG, "setSticker3DFilter" + mSticker3DParam.toString());
        } else {
            if (true == bIsAdd) {
                filterGroup.updateParam(23,
                        mSticker3DParam);
                MediaEffectLog.i(TAG, "setSticker3DFilter" + mSticker3DParam.toString());
            }
        }
    }

    /**
     * Set the time effect filter parameters
     * @param effectType effect type
     */
    public static void setTimeEffectType(int effectType, FilterGroup filterGroup) {
        if (filterGroup == null) return;
        // Id 102 is shared with setTimeEffectParam, so both methods address the same filter and
        // each sends a complete entry list.
        boolean bIsAdd = filterGroup.hasFilter(102);

        UnityTimeEffectParam mUnityTimeEffectParam = new UnityTimeEffectParam();
        UnityTimeEffectParam.UnityTimeEffectInternalParam mUnityTimeEffectInternalParam =
                new UnityTimeEffectParam.UnityTimeEffectInternalParam();
        // Start and end are fixed at -1 here, while setTimeEffectParam copies explicit times per
        // entry.
        mUnityTimeEffectInternalParam.startTime = -1.0f;
        mUnityTimeEffectInternalParam.endTime = -1.0f;
        mUnityTimeEffectInternalParam.filterType = effectType;

        // The single entry is appended before the range check, so an out-of-range type such as 7
        // is still carried in the param sent to an existing filter.
        mUnityTimeEffectParam.mUnityTimeEffectInternalParams.add(mUnityTimeEffectInternalParam);

        // Valid time effect types are 0 to 5
        if (effectType >= 0 &&
                effectType <= 5) {
            // Within 0 to 5 a missing filter is created; outside that range no filter is ever
            // added by this method.
            if (false == bIsAdd) {
                UnityTimeEffectFilter mUnityTimeEffectFilter = new UnityTimeEffectFilter();
                filterGroup.addFilter(mUnityTimeEffectFilter);
                MediaEffectLog.i(TAG, "setTimeEffectType addFilter FILTER_TYPE_UNITY_TIMEEFFECT");
            }
            filterGroup.updateParam(102,
                    mUnityTimeEffectParam);
            MediaEffectLog.i(TAG, "setTimeEffectType" + mUnityTimeEffectParam.toString());
        } else {
            if (true == bIsAdd) {
                filterGroup.updateParam(102,
                        mUnityTimeEffectParam);
                MediaEffectLog.i(TAG, "setTimeEffectType" + mUnityTimeEffectParam.toString());
            }
        }
    }

    /**
     * Set the picture filter parameters
     *
     * @param mPictureParamNode Filter parameter node
     * @param filterGroup    The preposition filter
     */
    public static void setPictureParam(
            PictureParamNode mPictureParamNode,
            FilterGroup filterGroup,
            int mSurfaceWidth,
            int mSurfaceHeight) {
        if (filterGroup == null) return;

        // Picture filter presence is checked under id 100 before the node is inspected.
        boolean bIsAdd = filterGroup.hasFilter(100);

        PictureParam mPictureParam = new PictureParam();
        // Surface size is set on every call, so even the off update tells an existing filter the
        // current surface dimensions.
        mPictureParam.mSurfaceWidth = mSurfaceWidth;
        mPictureParam.mSurfaceHeight = mSurfaceHeight;

        // The node's presence alone decides on or off; a non-null node activates regardless of its
        // mode, path or other fields.
        if (mPictureParamNode != null) {
            mPictureParam.pictureEffectMode = mPictureParamNode.pictureEffectMode;
            mPictureParam.localPicPath = mPictureParamNode.localPicPath;
            mPictureParam.gaussParam = mPictureParamNode.gaussParam;
            // A null RGB leaves the param's RGB untouched; otherwise a new three-slot array is
            // filled, so the param does not share the node's array.
            if (mPictureParamNode.RGB != null) {
                mPictureParam.RGB = new float[3];
                // Exactly three floats are copied, so the node's RGB must hold at least three
                // values or arraycopy throws IndexOutOfBoundsException.
                System.arraycopy(mPictureParamNode.RGB, 0, mPictureParam.RGB, 0, mPictureParam.RGB.length);
            }

            if (false == bIsAdd) {
                PictureFilter mPictureFilter = new PictureFilter();
                filterGroup.addFilter(mPictureFilter);
                MediaEffectLog.i(TAG, "setPictureParam addFilter FILTER_TYPE_PICTURE");
            }
            filterGroup.updateParam(100,
                    mPictureParam);
            MediaEffectLog.i(TAG, "setPictureParam" + mPictureParam.toString());
        } else {
            // A null node sends a param with only the surface size set to an existing picture
            // filter.
            if (true == bIsAdd) {
                filterGroup.updateParam(100,
                        mPictureParam);
                MediaEffectLog.i(TAG, "setPictureParam" + mPictureParam.toString());
            }
        }
    }

    /**
     * Set the gif back to display the filter parameters
     * @param mGifBackParamNodeList Gif back filter parameter node
     * @param filterGroup The preposition filter
     */
    public static void setGifBackParam(
            List<GifBackParamNode> mGifBackParamNodeList,
            FilterGroup filterGroup,
            int mSurfaceWidth,
            int mSurfaceHeight)
    {
        if (filterGroup == null) return;

        // Gif back state lives under id 107; surface size is recorded below for both branches.
        boolean bIsAdd = filterGroup.hasFilter(107);

        GifBackParam mGifBackParam = new GifBackParam();
        mGifBackParam.mSurfaceWidth = mSurfaceWidth;
        mGifBackParam.mSurfaceHeight = mSurfaceHeight;

        // An empty list is treated like null: no filter is created and an existing one receives a
        // param with an empty entry list.
        if (mGifBackParamNodeList != null && mGifBackParamNodeList.size() > 0) {
            for(int i = 0; i < mGifBackParamNodeList.size(); i++) {//To get the current gif filter parameters, like a array
                GifBackParam.GifBackInternalParam mGifBackInternalParam = new GifBackParam.GifBackInternalParam();
                GifBackParamNode mGifBackParamNode = mGifBackParamNodeList.get(i);
                mGifBackInternalParam.imagePath = mGifBackParamNode.imagePath;
                // The node's full RGB length is copied into a three-slot array, so more than three
                // values make arraycopy throw, while fewer leave the remaining slots at 0.
                if (mGifBackParamNode.RGB != null) {
                    mGifBackInternalParam.RGB = new float[3];
                    System.arraycopy(mGifBackParamNode.RGB, 0, mGifBackInternalParam.RGB, 0, mGifBackParamNode.RGB.length);
                }
                // Each node becomes one entry in list order, keeping its image path and source
                // index together.
                mGifBackInternalParam.sourceIndex = mGifBackParamNode.sourceIndex;
                mGifBackParam.mGifBackInternalParamList.add(mGifBackInternalParam);
            }

            if (false == bIsAdd) {
                GifBackFilter mGifBackFilter = new GifBackFilter();
                filterGroup.addFilter(mGifBackFilter);
                MediaEffectLog.i(TAG, "setGifBackParam addFilter FILTER_TYPE_GIFBACK");
            }
            filterGroup.updateParam(107,
                    mGifBackParam);
            MediaEffectLog.i(TAG, "setGifBackParam" + mGifBackParam.toString());
        } else {
            // The off update carries only surface size and an empty list.
            if (true == bIsAdd) {
                filterGroup.updateParam(107,
                        mGifBackParam);
                MediaEffectLog.i(TAG, "setGifBackParam" + mGifBackParam.toString());
            }
        }
    }

    /**
     * Set the shift filter parameters.

     * @param mTranslateParamNodeList Shift filter parameter node
     * @param filterGroup The preposition filter
     */
    public static void setTranslateParam(
            List<TranslateParamNode> mTranslateParamNodeList,
            FilterGroup filterGroup) {
        if (filterGroup == null) return;

        // The translate filter is keyed on id 105 and has no surface size, unlike the
        // picture-based setters.
        boolean bIsAdd = filterGroup.hasFilter(105);

        TranslateParam mTranslateParam = new TranslateParam();

        // The entry list is cleared before any append, so the param holds only what this call's
        // nodes supply.
        mTranslateParam.mTranslateInternalParamList.clear();
        if (mTranslateParamNodeList != null && mTranslateParamNodeList.size() > 0) {
            // One internal entry per node, in node order, copying type, start and end; e.g. two
            // nodes give a two-entry list in the same order.
            for (int i = 0; i < mTranslateParamNodeList.size(); i++) {
                TranslateParam.TranslateInternalParam mTranslateInternalParam = new TranslateParam.TranslateInternalParam();
                TranslateParamNode mTranslateParamNode = mTranslateParamNodeList.get(i);
                mTranslateInternalParam.filterType = mTranslateParamNode.filterType;
                mTranslateInternalParam.startTime = mTranslateParamNode.startTime;
                mTranslateInternalParam.endTime = mTranslateParamNode.endTime;
                mTranslateParam.mTranslateInternalParamList.add(mTranslateInternalParam);
            }

            if (false == bIsAdd) {
                TranslateFilter mTranslateFilter = new TranslateFilter();
                filterGroup.addFilter(mTranslateFilter);
                MediaEffectLog.i(TAG, "setTranslateParam addFilter FILTER_TYPE_UNITY_TANSLATE");
            }
            filterGroup.updateParam(105,
                    mTranslateParam);
            MediaEffectLog.i(TAG, "setTranslateParam" + mTranslateParam.toString());
        } else {
            // A null or empty node list sends an empty entry list to an existing translate filter.
            if (true == bIsAdd) {
                filterGroup.updateParam(105,
                        mTranslateParam);
                MediaEffectLog.i(TAG, "setTranslateParam" + mTranslateParam.toString());
            }
        }
    }

    /**
     * Set animation filter parameters
     * @param mAnimationParamNodeList Animation filter parameter node
     * @param filterGroup The preposition filter
     */
    public static void setAnimationParam(
            List<AnimationParamNode> mAnimationParamNodeList,
            FilterGroup filterGroup,
            int mSurfaceWidth,
            int mSurfaceHeight,
            ResourceLoad mResourceLoad) {
        if (filterGroup == null) return;
        if (filterGroup == null) return;
        // A missing ResourceLoad aborts as well, since both the filter constructor and AddResource
        // below use it.
        if (mResourceLoad == null) return;

        // Animation state lives under id 108; surface size is set on both branches.
        boolean bIsAdd = filterGroup.hasFilter(108);

        AnimationParam mAnimationParam = new AnimationParam();
        mAnimationParam.mSurfaceWidth = mSurfaceWidth;
        mAnimationParam.mSurfaceHeight = mSurfaceHeight;

        // Cleared before appending so the list reflects only this call's nodes.
        mAnimationParam.mAnimationInternalParamList.clear();
        if (mAnimationParamNodeList != null && mAnimationParamNodeList.size() > 0) {
            for (int i = 0; i < mAnimationParamNodeList.size(); i++) {
                AnimationParam.AnimationInternalParam mAnimationInternalParam = new AnimationParam.AnimationInternalParam();
                AnimationParamNode mAnimationParamNode = mAnimationParamNodeList.get(i);
                // Each node's time window, path and source index are copied into one entry, in
                // node order.
                mAnimationInternalParam.startTime = mAnimationParamNode.startTime;
                mAnimationInternalParam.endTime = mAnimationParamNode.endTime;
                mAnimationInternalParam.path = mAnimationParamNode.path;
                mAnimationInternalParam.sourceIndex = mAnimationParamNode.sourceIndex;
                mAnimationParam.mAnimationInternalParamList.add(mAnimationInternalParam);
            }

            if (false == bIsAdd) {
                // The new filter is built around the same ResourceLoad that AddResource feeds
                // below.
                AnimationFilter mAnimationFilter = new AnimationFilter(mResourceLoad);
                filterGroup.addFilter(mAnimationFilter);
                MediaEffectLog.i(TAG, "setAnimationParam addFilter FILTER_TYPE_ANIMATION");
            }
            // AddResource runs before updateParam on both branches, so the loader is handed the
            // param before the filter is updated with it.
            mResourceLoad.AddResource(mAnimationParam);
            filterGroup.updateParam(108,
                    mAnimationParam);
            MediaEffectLog.i(TAG, "setAnimationParam" + mAnimationParam.toString());
        } else {
            if (true == bIsAdd) {
                // Even the empty off param goes through AddResource before reaching an existing
                // filter.
                mResourceLoad.AddResource(mAnimationParam);
                filterGroup.updateParam(108,
                        mAnimationParam);
                MediaEffectLog.i(TAG, "setAnimationParam" + mAnimationParam.toString());
            }
        }
    }

    /**
     * Set unity picture dynamic filter parameters
     *
     * @param mPictureDynamicParamNodeList Unity picture dynamic filter parameter node
     * @param filterGroup               The preposition filter
     */
    public static void setPictureDynamicParam(
            List<PictureDynamicParamNode> mPictureDynamicParamNodeList,
            FilterGroup filterGroup) {
        if (filterGroup == null) return;
        if (filterGroup == null) return;

        // Picture dynamic state is keyed on id 110.
        boolean bIsAdd = filterGroup.hasFilter(110);

        UnityPictureDynamicParam mUnityPictureDynamicParam = new UnityPictureDynamicParam();

        mUnityPictureDynamicParam.mUnityPictureDynamicInternalParamList.clear();
        // A null or empty list counts as off; any non-empty list activates, whatever its entries
        // hold.
        if (mPictureDynamicParamNodeList != null && mPictureDynamicParamNodeList.size() > 0) {
            for (int i = 0; i < mPictureDynamicParamNodeList.size(); i++) {
                UnityPictureDynamicParam.UnityPictureDynamicInternalParam mUnityPictureDynamicInternalParam =
                        new UnityPictureDynamicParam.UnityPictureDynamicInternalParam();
                PictureDynamicParamNode mPictureDynamicParamNode = mPictureDynamicParamNodeList.get(i);
                // Type, speed and duration are copied per node into one entry, keeping node order.
                mUnityPictureDynamicInternalParam.type = mPictureDynamicParamNode.type;
                mUnityPictureDynamicInternalParam.speed = mPictureDynamicParamNode.speed;
                mUnityPictureDynamicInternalParam.duration = mPictureDynamicParamNode.duration;
                mUnityPictureDynamicParam.mUnityPictureDynamicInternalParamList.add(mUnityPictureDynamicInternalParam);
            }

            if (false == bIsAdd) {
                UnityPictureDynamicFilter mUnityPictureDynamicFilter = new UnityPictureDynamicFilter();
                filterGroup.addFilter(mUnityPictureDynamicFilter);
                MediaEffectLog.i(TAG, "setPictureDynamicParam addFilter FILTER_TYPE_UNITY_PICTURE_DYNAMIC");
            }
            filterGroup.updateParam(110,
                    mUnityPictureDynamicParam);
            MediaEffectLog.i(TAG, "setPictureDynamicParam" + mUnityPictureDynamicParam.toString());
        } else {
            // The off branch forwards an empty entry list to an existing filter.
            if (true == bIsAdd) {
                filterGroup.updateParam(110,
                        mUnityPictureDynamicParam);
                MediaEffectLog.i(TAG, "setPictureDynamicParam" + mUnityPictureDynamicParam.toString());
            }
        }
    }

    /**
     * Set split screen filter parameters
     *
     * @param mSplitScreenParamNodeList Split screen filter parameter node
     * @param filterGroup            Anterior to the filter
     */
    public static void setSplitScreenParam(
            List<SplitScreenParamNode> mSplitScreenParamNodeList,
            FilterGroup filterGroup,
            int mSurfaceWidth,
            int mSurfaceHeight) {
        if (filterGroup == null) return;
        if (filterGroup == null) return;

        // Split screen state is keyed on id 111; surface size is set on both branches.
        boolean bIsAdd = filterGroup.hasFilter(111);

        SplitScreenParam mSplitScreenParam = new SplitScreenParam();
        mSplitScreenParam.mSurfaceWidth = mSurfaceWidth;
        mSplitScreenParam.mSurfaceHeight = mSurfaceHeight;

        mSplitScreenParam.mSplitScreenInternalParamList.clear();
        // A non-empty node list activates; each node becomes one entry below.
        if (mSplitScreenParamNodeList != null && mSplitScreenParamNodeList.size() > 0) {
            for (int i = 0; i < mSplitScreenParamNodeList.size(); i++) {
                SplitScreenParam.SplitScreenInternalParam mSplitScreenInternalParam = new SplitScreenParam.SplitScreenInternalParam();
                SplitScreenParamNode mSplitScreenParamNode = mSplitScreenParamNodeList.get(i);
                // Part count, anchor point and scale are copied per node, so each entry describes
                // one split layout in list order.
                mSplitScreenInternalParam.partCount = mSplitScreenParamNode.partCount;
                mSplitScreenInternalParam.anchorPointX = mSplitScreenParamNode.anchorPointX;
                mSplitScreenInternalParam.anchorPointY = mSplitScreenParamNode.anchorPointY;
                mSplitScreenInternalParam.scale = mSplitScreenParamNode.scale;
                mSplitScreenParam.mSplitScreenInternalParamList.add(mSplitScreenInternalParam);
            }

            if (false == bIsAdd) {
                SplitScreenFilter mSplitScreenFilter = new SplitScreenFilter();
                filterGroup.addFilter(mSplitScreenFilter);
                MediaEffectLog.i(TAG, "setSplitScreenParam addFilter FILTER_TYPE_SPLIT_SCREEN");
            }
            filterGroup.updateParam(111,
                    mSplitScreenParam);
            MediaEffectLog.i(TAG, "setSplitScreenParam" + mSplitScreenParam.toString());
        } else {
            // An empty list reaches an existing split screen filter as an entry list with no
            // layouts.
            if (true == bIsAdd) {
                filterGroup.updateParam(111,
                        mSplitScreenParam);
                MediaEffectLog.i(TAG, "setSplitScreenParam" + mSplitScreenParam.toString());
            }
        }
    }

    /**
     * Set time effect parameters
     *
     * @param mEffectParamList Time effect parameter node
     * @param filterGroup   Anterior to the filter
     */
    public static void setTimeEffectParam(
            ArrayList<EffectParam> mEffectParamList,
            FilterGroup filterGroup) {
        if (filterGroup == null) return;
        if (filterGroup == null) return;

        // Same id 102 as setTimeEffectType, so this list-based form and the single-type form feed
        // one filter.
        boolean bIsAdd = filterGroup.hasFilter(102);

        UnityTimeEffectParam mUnityTimeEffectParam = new UnityTimeEffectParam();
        // Unlike setTimeEffectType, entry types are not range-checked here; any non-empty list
        // activates.
        if (mEffectParamList != null && mEffectParamList.size() > 0) {
            for (int i = 0; i < mEffectParamList.size(); i++) {
                UnityTimeEffectParam.UnityTimeEffectInternalParam mUnityTimeEffectInternalParam =
                        new UnityTimeEffectParam.UnityTimeEffectInternalParam();
                // Each EffectParam yields one entry, e.g. two effects spanning 0 to 1000 with type
                // 2 and 2000 to 3000 with type 4 give a two-entry list in that order.
                mUnityTimeEffectInternalParam.startTime = mEffectParamList.get(i).getmStartTime();
                mUnityTimeEffectInternalParam.endTime = mEffectParamList.get(i).getmEndTime();
                mUnityTimeEffectInternalParam.filterType = mEffectParamList.get(i).getmEffectType();

                mUnityTimeEffectParam.mUnityTimeEffectInternalParams.add(mUnityTimeEffectInternalParam);
            }

            if (false == bIsAdd) {
                UnityTimeEffectFilter mUnityTimeEffectFilter = new UnityTimeEffectFilter();
                filterGroup.addFilter(mUnityTimeEffectFilter);
                MediaEffectLog.i(TAG, "setTimeEffectParam addFilter FILTER_TYPE_UNITY_TIMEEFFECT");
            }
            filterGroup.updateParam(102,
                    mUnityTimeEffectParam);
            MediaEffectLog.i(TAG, "setTimeEffectParam" + mUnityTimeEffectParam.toString());
        } else {
            // A null or empty list sends an entry list with nothing in it to an existing time
            // effect filter.
            if (true == bIsAdd) {
                filterGroup.updateParam(102,
                        mUnityTimeEffectParam);
                MediaEffectLog.i(TAG, "setTimeEffectParam" + mUnityTimeEffectParam.toString());
            }
        }
    }

    /**
     * Set lyric filter parameters
     *
     * @param isHasLyric          Lyric is valid or not, 1 is valid, 0 is invalid
     * @param lyricPath           Lyric path
     * @param offset              Lyrics displacement
     * @param filterGroup      The pre-filter
     * @param mSurfaceWidth       Surface Width
     * @param mSurfaceHeight      Surface Height
     */
    public static void setLyric(
            int isHasLyric,
            String lyricPath,
            int offset,
            FilterGroup filterGroup,
            int mSurfaceWidth,
            int mSurfaceHeight) {
        if (filterGroup == null) return;
        if (filterGroup == null) return;

        // Lyric state is keyed on id 8.
        boolean bIsAdd = filterGroup.hasFilter(8);

        LyricParam mLyricParam = new LyricParam();

        // Only exactly 1 activates; 0, 2 or -1 all take the off path.
        if (1 == isHasLyric) {
            mLyricParam.path = lyricPath;
            mLyricParam.offsettime = offset;
            mLyricParam.w = mSurfaceWidth;
            // The lyric strip spans the full surface width at a fixed height of 100 from the
            // origin, and the background is the whole surface, e.g. a 720 by 1280 surface gives w
            // 720, h 100, bgWidth 720, bgHeight 1280.
            mLyricParam.h = 100;
            mLyricParam.ox = 0;
            mLyricParam.oy = 0;
            mLyricParam.bgWidth = mSurfaceWidth;
            mLyricParam.bgHeight = mSurfaceHeight;

            if (false == bIsAdd) {
                LyricFilter mLyricFilter = new LyricFilter();
                filterGroup.addFilter(mLyricFilter);
                MediaEffectLog.i(TAG, "setLyric addFilter FILTER_TYPE_LYRIC");
            }
            filterGroup.updateParam(8,
                    mLyricParam);
            MediaEffectLog.i(TAG, "setLyric" + mLyricParam.toString());
        } else {
            // The off path sends a param with none of these fields assigned, so it carries
            // LyricParam's defaults.
            if (true == bIsAdd) {
                filterGroup.updateParam(8,
                        mLyricParam);
                MediaEffectLog.i(TAG, "setLyric" + mLyricParam.toString());
            }
        }
    }

    /**
     * Set logo filter parameters
     *
     * @param isHasWaterMark     logo id valid or not, 1 is valid, 0 is not valid
     * @param waterPath          Logo path
     * @param waterID            Logo id
     * @param filterGroup     The pre-filter
     */
    public static void setWaterParam(
            int isHasWaterMark,
            String waterPath,
            String waterID,
            FilterGroup filterGroup) {
        if (filterGroup == null) return;
        if (filterGroup == null) return;

        // Logo state is keyed on id 22.
        boolean bIsAdd = filterGroup.hasFilter(22);

        LogoParam mLogoParam = new LogoParam();

        // Only exactly 1 activates; path and id are assigned only on this branch.
        if (1 == isHasWaterMark) {
            mLogoParam.path = waterPath;
            mLogoParam.id = waterID;

            if (false == bIsAdd) {
                LogoFilter mLogoFilter = new LogoFilter();
                filterGroup.addFilter(mLogoFilter);
                MediaEffectLog.i(TAG, "setWaterParam addFilter FILTER_TYPE_LOGOSTICKER");
            }
            filterGroup.updateParam(22,
                    mLogoParam);
            MediaEffectLog.i(TAG, "setWaterParam" + mLogoParam.toString());
        } else {
            // The off update carries a LogoParam with path and id left at their defaults.
            if (true == bIsAdd) {
                filterGroup.updateParam(22,
                        mLogoParam);
                MediaEffectLog.i(TAG, "setWaterParam" + mLogoParam.toString());
            }
        }

    }

    /**
     * Set the curve animation filter parameter setting
     *
     * @param mCurveAnimationParamNodeList Curve animation filter parameter node
     * @param filterGroup               Anterior to the filter
     */
    public static void setCurveAnimationParam(
            List<CurveAnimationParamNode> mCurveAnimationParamNodeList,
            FilterGroup filterGroup) {
        if (filterGroup == null) return;
        if (filterGroup == null) return;

        // Curve animation state is keyed on id 32.
        boolean bIsAdd = filterGroup.hasFilter(32);

        CurveAnimationParam mCurveAnimationParam = new CurveAnimationParam();

        mCurveAnimationParam.mCurveAnimationInternalParamList.clear();
        // A non-empty list activates; each node contributes one entry.
        if (mCurveAnimationParamNodeList != null && mCurveAnimationParamNodeList.size() > 0) {
            for (int i = 0; i < mCurveAnimationParamNodeList.size(); i++) {
                CurveAnimationParam.CurveAnimationInternalParam mCurveAnimationInternalParam = new CurveAnimationParam.CurveAnimationInternalParam();
                CurveAnimationParamNode mCurveAnimationParamNode = mCurveAnimationParamNodeList.get(i);
                // Duration and the enable flag are copied per node, so an entry with isEnable
                // false still counts toward activating the filter.
                mCurveAnimationInternalParam.duration = mCurveAnimationParamNode.duration;
                mCurveAnimationInternalParam.isEnable = mCurveAnimationParamNode.isEnable;
                mCurveAnimationParam.mCurveAnimationInternalParamList.add(mCurveAnimationInternalParam);
            }

            if (false == bIsAdd) {
                CurveAnimationFilter mCurveAnimationFilter = new CurveAnimationFilter();
                filterGroup.addFilter(mCurveAnimationFilter);
                MediaEffectLog.i(TAG, "setCurveAnimationParam addFilter FILTER_TYPE_CURVE_ANIMATION");
            }
            filterGroup.updateParam(32,
                    mCurveAnimationParam);
            MediaEffectLog.i(TAG, "setCurveAnimationParam" + mCurveAnimationParam.toString());
        } else {
            // An empty list reaches an existing curve filter as a param with no entries.
            if (true == bIsAdd) {
                filterGroup.updateParam(32,
                        mCurveAnimationParam);
                MediaEffectLog.i(TAG, "setCurveAnimationParam" + mCurveAnimationParam.toString());
            }
        }
    }

    /**
     * Set dynamic lyrics filter parameters.
     * Show modes 0 to 2 use the dynamic lyric filter, mode 3 uses the shake lyric filter.
     *
     * @param mLyricShowMode         Lyric show mode
     * @param mLyricOffsetPts        Lyric pts offset
     * @param mLyricIsShow           Lyric is show or not
     * @param mMediaEffectContext    Media effect context
     * @param mLyricLoad             Media lyric resource load
     * @param filterGroup         The pre-filter
     */
    public static void setDynamicLyricParam(
            int mLyricShowMode,
            long mLyricOffsetPts,
            boolean mLyricIsShow,
            MediaEffectContext mMediaEffectContext,
            LyricLoad mLyricLoad,
            FilterGroup filterGroup) {
        if (filterGroup == null) return;
        if (filterGroup == null) return;
        // The loader's show mode is set before validation, so even an invalid mode or negative
        // offset is applied to the loader.
        if (mLyricLoad != null)
            mLyricLoad.setShowMode(mLyricShowMode);

        DynamicLyricParam mDynamicLyricParam = new DynamicLyricParam();
        // Both lyric ids receive this newly constructed param before any of its fields are
        // assigned below, whichever mode is chosen.
        filterGroup.updateParam(30, mDynamicLyricParam);
        filterGroup.updateParam(31, mDynamicLyricParam);
        // Valid only for modes 0 to 3 with a non-negative offset, e.g. mode 2 with offset -5 is
        // invalid, so nothing beyond the two updates above happens.
        boolean isParameEffective = (mLyricShowMode < 0 ||
                mLyricShowMode > 3 || mLyricOffsetPts < 0) ? false : true;

        // The fields are assigned after the two early updates and before the branch, so only the
        // branch update below is made after they are set.
        mDynamicLyricParam.mLyricShowMode = mLyricShowMode;
        mDynamicLyricParam.mLyricOffsetPts = mLyricOffsetPts;
        mDynamicLyricParam.mLyricIsShow = mLyricIsShow;

        // The mode picks the id: 0 to 2 use id 30 with DynamicLyricFilter, 3 uses id 31 with the
        // shake filter, anything else falls to default and does nothing more.
        switch (mLyricShowMode) {
            case 0:
            case 1:
            case 2:
                if (isParameEffective) {
                    // Presence is checked only for the chosen id, so switching from mode 1 to mode
                    // 3 adds the shake filter while the other lyric filter stays in the group.
                    boolean bIsAdd = filterGroup.hasFilter(30);
                    if (false == bIsAdd) {
                        // The context and loader are passed as given; mLyricLoad may be null here,
                        // since only setShowMode above is guarded.
                        DynamicLyricFilter mDynamicLyricFilter = new DynamicLyricFilter(mMediaEffectContext, mLyricLoad);
                        filterGroup.addFilter(mDynamicLyricFilter);
                        MediaEffectLog.i(TAG, "setDynamicLyricParam addFilter FILTER_TYPE_DYNAMIC_LYRIC");
                    }
                    filterGroup.updateParam(30, mDynamicLyricParam);
                    MediaEffectLog.i(TAG, "setDynamicLyricParam" + mDynamicLyricParam.toString());
                }
                break;
            case 3:
                if (isParameEffective) {
                    // Mode 3 has its own presence check under id 31, independent of whether id 30
                    // exists.
                    boolean bIsAdd = filterGroup.hasFilter(31);
                    if (false == bIsAdd) {
                        DynamicLyricShakeFilter mDynamicLyricShakeFilter = new DynamicLyricShakeFilter(
                                mMediaEffectContext, mLyricLoad);
                        filterGroup.addFilter(mDynamicLyricShakeFilter);
                        MediaEffectLog.i(TAG, "setDynamicLyricParam addFilter FILTER_TYPE_DYNAMIC_SHAKE_LYRIC");
                    }
                    filterGroup.updateParam(31, mDynamicLyricParam);
                    MediaEffectLog.i(TAG, "setDynamicLyricParam" + mDynamicLyricParam.toString());
                }

                break;
            // Modes below 0 or above 3 end here; no filter is added.
            default:
                break;
        }
    }

    /**
     * Set picture template filter parameters
     * @param mPictureTemplateParam Picture template parameter
     * @param mSurfaceWidth Texture width
     * @param mSurfaceHeight Texture height
     * @param filterGroup The pre-filter
     */
    public static void setPictureTemplateParam(PictureTemplateParam mPictureTemplateParam, FilterGroup filterGroup, int mSurfaceWidth, int mSurfaceHeight) {
        if (filterGroup == null) return;
        if (filterGroup == null) return;

        // Picture template state is keyed on id 113.
        boolean bIsAdd = filterGroup.hasFilter(113);

        PictureTemplateParam dstPictureTemplateParam = new PictureTemplateParam();
        if (mPictureTemplateParam != null) {
            // copyValueFrom fills a fresh param, so the group is handed a new object rather than
            // the caller's.
            dstPictureTemplateParam.copyValueFrom(mPictureTemplateParam);
            {
                // Surface size is written after the copy, overriding whatever the caller's param
                // held.
                dstPictureTemplateParam.mSurfaceWidth = mSurfaceWidth;
                dstPictureTemplateParam.mSurfaceHeight = mSurfaceHeight;
            }
            if (false == bIsAdd) {
                PictureTemplateFilter mPictureTemplateFilter = new PictureTemplateFilter();
                filterGroup.addFilter(mPictureTemplateFilter);
                MediaEffectLog.i(TAG, "setPictureTemplateParam addFilter FILTER_TYPE_PICTURE_TEMPLATE");
            }
            filterGroup.updateParam(113,
                    dstPictureTemplateParam);
            MediaEffectLog.i(TAG, "setPictureTemplateParam" + dstPictureTemplateParam.toString());
        } else {
            // A null template sends a default-constructed param to an existing template filter,
            // with no surface size set.
            if (true == bIsAdd) {
                filterGroup.updateParam(113,
                        dstPictureTemplateParam);
                MediaEffectLog.i(TAG, "setPictureTemplateParam" + dstPictureTemplateParam.toString());
            }
        }
    }
}
