package com.zaltatro.shortvideo.media.effect;

/**
 * Base of every filter's parameter class. A filter keeps its own copy (BaseFilter.mBaseParam)
 * and each subclass copies values over with its copyValueFrom.
 */
public class BaseParam {

    public BaseParam() {
    }
}
