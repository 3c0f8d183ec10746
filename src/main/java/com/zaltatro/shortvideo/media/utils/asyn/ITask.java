package com.zaltatro.shortvideo.media.utils.asyn;

/**
 * Work run on a pool thread. A null return leads to onEmpty instead of onResult.
 */
public interface ITask<T> {

    T produce();
}
