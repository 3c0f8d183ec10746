/*
 * Holds effect filters keyed by filter type in a LinkedHashMap, so iteration follows the order in
 * which types were first inserted. addFilter initializes a filter that is not yet initialized,
 * using the group's texture size and effect API, and then stores it. updateParam, getParam and
 * deleteFilter look the filter up by type and forward the call to it; deleteFilter releases the
 * filter's resources before removing it. The lifecycle and frame methods here do nothing, and
 * processData reports false.
 */
package com.zaltatro.shortvideo.media.effect;

import android.util.Log;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.util.LinkedHashMap;

public class FilterGroup {
    protected final String TAG = FilterGroup.class.getSimpleName();

    /**
     * Texture size and effect API handed to filters in addFilter; this class never assigns them
     * after construction, so filters receive whatever values these fields hold when addFilter
     * runs.
     */
    protected int mTextureWidth;
    protected int mTextureHeight;

    protected MediaEffectAPI mMediaEffectAPI = null;

    /**
     * Maps filter type to filter; a value may be null for types registered through addFilter(int).
     */
    protected LinkedHashMap<Integer, BaseFilter> mFilterList = null;

    public FilterGroup() {
        mMediaEffectAPI = null;

        mFilterList = new LinkedHashMap<Integer, BaseFilter>();

        MediaEffectLog.i(TAG , "FilterGroup()");
    }

    public void init(int width, int height) {

    }

    public void destory() {

    }

    public boolean processData(MediaData mediaFrame) { return false; }

    /**
     * Returns true only when a non-null filter is stored under filterType and has been given
     * param; a placeholder entry, an unknown type or a negative type logs an error and returns
     * false.
     */
    public boolean updateParam(int filterType, BaseParam param) {
        boolean ret = false;
        if (mFilterList != null && mFilterList.size() > 0 && filterType >= 0) {
            if (mFilterList.containsKey(filterType)) {
                BaseFilter baseFilter = mFilterList.get(filterType);
                if (baseFilter != null) {
                    baseFilter.updateParam(param);
                    ret = true;
                } else {
                    Log.e(TAG, "updateParam error baseFilter is null");
                }
            } else {
                Log.e(TAG, "updateParam error filter not find filterType=" + filterType);
            }
        } else {
            Log.e(TAG, "updateParam error mFilterList=" + mFilterList + " mFilterList.size()=" + mFilterList.size() + " filterType=" + filterType);
        }

        return ret;
    }

    public BaseParam getParam(int filterType) {
        BaseParam ret = null;
        if (mFilterList != null && mFilterList.size() > 0 && filterType >= 0) {
            if (mFilterList.containsKey(filterType)) {
                BaseFilter baseFilter = mFilterList.get(filterType);
                if (baseFilter != null) {
                    ret = baseFilter.getParam();
                } else {
                    Log.e(TAG, "getParam error baseFilter is null");
                }
            } else {
                Log.e(TAG, "getParam error filter not find filterType=" + filterType);
            }
        } else {
            Log.e(TAG, "getParam error mFilterList=" + mFilterList + " mFilterList.size()=" + mFilterList.size() + " filterType=" + filterType);
        }

        MediaEffectLog.i(TAG, "getParam filterType=" + filterType + " baseParam=" + (ret == null?"null" : ret.toString()));

        return ret;
    }

    /**
     * True when the type has an entry, including a null placeholder from addFilter(int).
     */
    public boolean checkIsAddFilter(int filterType) {
        boolean ret = false;
        if (mFilterList != null && mFilterList.size() > 0 && filterType >= 0) {
            if (mFilterList.containsKey(filterType)) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Unlike checkIsAddFilter, a placeholder entry counts as absent here because get returns null
     * for it.
     */
    public boolean hasFilter(int filterType) {
        boolean ret = false;

        if (mFilterList != null && mFilterList.size() > 0 && filterType >= 0) {
            BaseFilter baseFilter = mFilterList.get(filterType);
            if (baseFilter != null) {
                ret = true;
            }
        }

        return ret;
    }

    public boolean addFilter(BaseFilter baseFilter) {
        OpenGlUtils.checkGlError(TAG + " addFilter begin");

        boolean ret = false;
        if (mFilterList != null) {
            // A filter that is already initialized is stored as it is, keeping the dimensions it
            // was prepared with.
            if (baseFilter.getIsInit() == false) {
                baseFilter.init(mTextureWidth, mTextureHeight, mMediaEffectAPI);
            }

            // Putting a type that is already present replaces its filter but keeps the key's
            // original position in the iteration order.
            mFilterList.put(baseFilter.getFilterType(), baseFilter);
            ret = true;

            MediaEffectLog.i(TAG, "addFilter baseFilter=" + baseFilter.getFilterType());
        } else {
            Log.e(TAG, "addFilter error mFilterList is null");
        }

        OpenGlUtils.checkGlError(TAG + " addFilter end");

        return ret;
    }

    /**
     * Registers the type with a null filter and does no GL work or initialization; such an entry
     * makes checkIsAddFilter true and hasFilter false, and updateParam and getParam log an error
     * and fail for it.
     */
    public boolean addFilter(int filterType) {
        mFilterList.put(filterType, null);
        return true;
    }

    public boolean deleteFilter(int filterType) {
        OpenGlUtils.checkGlError(TAG + " deleteFilter begin");

        boolean ret = false;
        if (mFilterList != null && mFilterList.size() > 0 && filterType >= 0) {
            if (mFilterList.containsKey(filterType)) {
                BaseFilter baseFilter = mFilterList.get(filterType);
                // placeholder entries added by addFilter(int) hold no filter
                if (baseFilter != null) {
                    baseFilter.destroy();
                }

                // Removal happens for placeholders too, so deleteFilter returns true for any
                // registered type.
                mFilterList.remove(filterType);

                ret = true;
            } else {
                Log.e(TAG, "deleteFilter error filter not find filterType=" + filterType);
            }
        } else {
            Log.e(TAG, "deleteFilter error mFilterList=" + mFilterList + " mFilterList.size()=" + mFilterList.size() + " filterType=" + filterType);
        }

        OpenGlUtils.checkGlError(TAG + " deleteFilter end");

        return ret;
    }

    /**
     * Returns -1 only when the map is missing, which callers can tell apart from an empty group
     * (0).
     */
    public int getFilterListLen() {
        int ret = -1;
        if (mFilterList != null) {
            ret = mFilterList.size();
        } else {
            Log.e(TAG, "getFilterListLen error mFilterList is null");
        }

        return ret;
    }


}
